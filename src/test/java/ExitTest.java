/*
 * Moves the title cursor up with key 2, which wraps it to the last entry, selects with key 5, then
 * waits until MIDletBridge no longer holds the MIDlet's context.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** Exit on the title ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitOnTheTitleEndsTheMidlet() throws Exception {
        Handset.title();
        Handset.key(50);
        Handset.key(53);
        Handset.waitFor("the MIDlet ends", new Handset.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(Handset.midlet) == null;
            }
        });
    }
}
