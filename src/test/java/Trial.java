/*
 * Polls every half second for state 10 for up to 330 s, five minutes of trial plus a margin, then
 * checks the prompt's 下载 and 退出 soft keys and its black top-left pixel.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

/** Waits out the trial's five minutes and checks the prompt that follows. */
public class Trial {

    public static void waitForPrompt() throws Exception {
        long end = System.currentTimeMillis() + 330000;
        while (Handset.state() != 10 && System.currentTimeMillis() < end) Thread.sleep(500);
        Handset.waitState(10);
        Thread.sleep(200);
        assertEquals("下载", ((Command) Handset.commands().elementAt(0)).getLabel());
        assertEquals("退出", ((Command) Handset.commands().elementAt(1)).getLabel());
        assertEquals("the prompt covers the screen", 0x000000, Handset.pixel(0, 0));
    }
}
