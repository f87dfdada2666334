import static org.junit.Assert.*;

import org.junit.Test;

/** Items: tabs, weapons, paged text, potions, the journal, and a key item used on its spot. */
public class ItemTest {

    @Test
    public void theItemScreenPagesTabsAndUsesEachKindOfItem() throws Exception {
        GameCanvas game = Handset.newGame();
        Handset.walkTo(5, 48);
        Handset.act(-5);
        Handset.act(-20);
        Handset.pageCaptions();

        // Four tabs, paged by 4/6; 8 goes down to the items, 2 back up.
        open();
        Handset.key(54);
        assertEquals(1, tab());
        Handset.key(52);
        Handset.key(52);
        assertEquals("wraps", 3, tab());
        Handset.key(54);
        assertEquals(0, tab());
        Handset.key(56);
        Handset.key(54);
        assertEquals("the shotgun", 1, ((Byte) Handset.get("menuItem")).byteValue());
        Handset.command("使用");
        Handset.waitState(5);
        assertEquals("a weapon sets the level", 1, game.hero.level);

        // The letter opens as paged text: 5 lines, 2 pages.
        open();
        Handset.key(54);
        Handset.key(56);
        Handset.command("使用");
        Handset.waitState(8);
        Handset.key(54);
        Handset.key(54);
        assertEquals("stops at the last page", 1, ((Short) Handset.get("cursor")).shortValue());
        Handset.command("返回");
        Handset.waitState(6);

        // A potion restores life up to its cap and is used up.
        game.hero.life = 27;
        Handset.key(50);
        Handset.key(54);
        Handset.command("使用");
        Handset.waitState(5);
        assertEquals(30, game.hero.life);
        assertArrayEquals(new byte[] {4}, game.inventory.slots[2]);

        // The journal joins its entries: the opening (6 lines) and the haystack (3).
        open();
        Handset.key(52);
        Handset.command("使用");
        Handset.waitState(8);
        String[] journal = (String[]) Handset.get("messages");
        assertEquals(9, journal.length);
        assertEquals("在镇口的草堆里找", journal[6]);
        Handset.command("返回");
        Handset.waitState(6);
        Handset.command("返回");
        Handset.waitState(5);

        // The floorboard (item 18) used on the church's broken stairs plays story 10.
        game.inventory.addItem(1, 18);
        Handset.walkTo(15, 11);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        Handset.walkTo(4, 18);
        for (int i = 0; i < 3 && game.floor == 0; i++) Handset.act(-2);
        Handset.walkTo(4, 8);
        open();
        Handset.key(54);
        Handset.key(56);
        Handset.key(54);
        Handset.command("使用");
        Handset.waitState(7);
        assertEquals("补上楼梯上的破洞", StoryFlags.captions[((Short) Handset.get("cursor")).shortValue()]);
        assertArrayEquals("used up", new byte[] {5}, game.inventory.slots[1]);
    }

    private static void open() throws Exception {
        Handset.act(42);
        Handset.waitState(6);
    }

    private static int tab() throws Exception {
        return ((Byte) Handset.get("menuTab")).byteValue();
    }
}
