import static org.junit.Assert.*;

import org.junit.Test;

/** Game menu: continue, items, help, settings, and back to the title. */
public class MenuTest {

    @Test
    public void theGameMenuLeadsToEachScreenAndBack() throws Exception {
        Handset.newGame();
        choose(0);
        Handset.waitState(5);
        choose(1);
        Handset.waitState(6);
        Handset.command("返回");
        Handset.waitState(5);
        choose(2);
        Handset.waitState(3);
        Handset.command("返回");
        Handset.waitState(2);
        choose(3);
        Handset.waitState(4);
        Handset.key(56);
        Handset.key(53);
        Handset.waitState(2);
        choose(4);
        Handset.waitState(1);
        assertTrue("leaving to the title saves", (Boolean) Handset.get("hasSave"));
    }

    /** Opens the game menu (菜单) and selects one of its entries. */
    private static void choose(int entry) throws Exception {
        if (Handset.state() != 2) Handset.command("菜单");
        Handset.waitState(2);
        for (int i = 0; i < entry; i++) Handset.key(56);
        assertEquals(entry, ((Short) Handset.get("cursor")).shortValue());
        Handset.key(53);
    }
}
