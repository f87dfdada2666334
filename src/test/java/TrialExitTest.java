import static org.junit.Assert.*;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** Trial limit: 退出 on the 下载正式版？ prompt exits. */
public class TrialExitTest {

    @Test
    public void afterFiveMinutesExitEndsTheMidlet() throws Exception {
        Handset.title();
        Trial.waitForPrompt();
        Handset.command("退出");
        assertNull("the MIDlet ended", MIDletBridge.getMIDletContext(Handset.midlet));
    }
}
