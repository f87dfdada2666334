import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds at most one player at a time, because every start closes the previous player and stream
 * first.
 */
public class Downloader {
        /** Media player for the MIDI file */
        private Player player = null;

        /** MIDI data */
        private InputStream stream = null;

        /** MIME type of MIDI */
        private String mimeType = "audio/midi";

        /** Sound setting */
        private boolean enabled = true;

        /**
         * enable sound
         *
         * @param enabled
         */
        public void setEnabled(boolean enabled) {
                this.enabled = enabled;
        }

        /**
         * is enabled sound
         *
         * @return
         */
        public boolean isEnabled() {
                return enabled;
        }

        /**
         * play MIDI file
         *
         * @param resource
         */
        public void start(int resource){
                // Runs even when sound is disabled, so calling start after setEnabled(false)
                // silences the current tune.
                stop();
                try {
                        if (enabled) {
                                // For example, resource 3 loads /sound/3.mid.
                                stream = getClass().getResourceAsStream("/sound/"+resource+".mid");
                                player = Manager.createPlayer(stream, mimeType);
                                player.realize();
                                player.setLoopCount(-1); // for endless loop
                                // A device without a VolumeControl returns null; the tune then plays
                                // at the device's own level.
                                VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                                if (volumeControl != null) volumeControl.setLevel(100);
                                player.start();
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * stop playing MIDI file
         */
        public void stop() {
                try {
                        if (player != null) {
                                // The player is closed before the stream that feeds it.
                                player.stop();
                                player.close();
                                player = null;
                        }
                        if (stream != null) {
                                stream.close();
                                stream = null;
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                System.gc();
                Thread.yield();
        }

}
