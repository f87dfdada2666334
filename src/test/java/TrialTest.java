/*
 * Plays past the trial limit with MicroEmulator's host wrapped in a proxy, then chooses 下载 and
 * checks that the page was requested and the MIDlet ended.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Trial limit: after five minutes the 下载正式版？ prompt; 下载 asks for the page and exits. */
public class TrialTest {

    @Test
    public void afterFiveMinutesDownloadOpensThePageAndExits() throws Exception {
        Handset.newGame();
        final String[] requested = new String[1];
        // Every call but platformRequest goes on to the saved host; platformRequest only stores
        // its URL and returns false.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The platform's browser is not started: the request is only written down.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            requested[0] = (String) args[0];
                            return Boolean.FALSE;
                        }
                        return method.invoke(host, args);
                    }
                }));
        // 240000 ms is four minutes: play must still be running then, one minute before the limit.
        Thread.sleep(240000);
        assertEquals("still playing after four minutes", 5, Handset.state());
        Trial.waitForPrompt();
        Handset.command("下载");
        assertNotNull("the download page was asked for", requested[0]);
        // 下载 ends the MIDlet right after the request, so its context is already gone when this
        // runs.
        assertNull("the MIDlet ended", MIDletBridge.getMIDletContext(Handset.midlet));
    }
}
