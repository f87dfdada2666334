/*
 * Opens help from the title by key 8 and key 5, checks that keys 4 and 6 stop at the first and
 * sixth pages, and leaves by 返回 to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Help: six pages paged by 4/6, stopping at both ends; back returns to the title. */
public class HelpTest {

    @Test
    public void helpPagesStopAtBothEndsAndBackReturns() throws Exception {
        Handset.title();
        Handset.key(56);
        Handset.key(53);
        Handset.waitState(3);
        Handset.key(52);
        assertEquals("stops at the first page", 0, page());
        for (int i = 0; i < 7; i++) Handset.key(54);
        assertEquals("stops at the sixth page", 5, page());
        Handset.key(52);
        assertEquals(4, page());
        Handset.command("返回");
        Handset.waitState(1);
    }

    /**
     * Help stores its page index in the canvas's cursor field.
     */
    private static int page() throws Exception {
        return ((Short) Handset.get("cursor")).shortValue();
    }
}
