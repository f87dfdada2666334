/*
 * The MIDlet entry point. It builds the GameCanvas on the first start, shows it on every start,
 * clears the display on destroy, and lets the game exit or ask the platform to open a web page.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMid extends MIDlet {

        /** game view */
        private GameCanvas game;
        
        /** firstRun flag */
        private boolean firstRun;
        
        /**
        * Constructor
        */
        public MainMid() {
                firstRun = true;
        }
        
        /*
         *
         * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
         */
        public void destroyApp(boolean unconditional) {
                Display.getDisplay(this).setCurrent(null);
        }
        
        /*
         *
         * @see javax.microedition.midlet.MIDlet#pauseApp()
         */
        public void pauseApp() {
                
        }
        
        /*
         *
         * @see javax.microedition.midlet.MIDlet#startApp()
         */
        public void startApp() {
                // The Game view is built once, on the first start, and shown again on each resume.
                if (firstRun){
                        game = new GameCanvas(this);
                        firstRun = false;
                }
                Display.getDisplay(this).setCurrent(game);
        }
        
    /**
     * destroyApp is called here because notifyDestroyed only tells the platform the MIDlet has
     * ended; the platform then does not call destroyApp itself.
     */
    public void exitGame(){
        destroyApp(true);
        this.notifyDestroyed();
    }
    public void openDownloadPage()
    {
        // Any failure of platformRequest, such as an unsupported request, is ignored, so the game
        // keeps running.
        try {
            this.platformRequest("http://xdown.monternet.com/portalapp/ms?ContentID=0101386700"); 
        } catch (Exception ex) {
        }
    }
}
