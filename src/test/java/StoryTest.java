import static org.junit.Assert.*;

import org.junit.Test;

/** Examine and the story: the OK key on a story spot. */
public class StoryTest {

    @Test
    public void okOnTheHaystackFindsTheShotgun() throws Exception {
        GameCanvas game = Handset.newGame();
        Handset.walkTo(5, 48);
        Handset.act(-5);
        assertEquals("facing right", 1, game.hero.facing);
        Handset.act(-20);
        Handset.waitState(7);
        assertEquals("在草堆中找到双管", StoryFlags.captions[((Short) Handset.get("cursor")).shortValue()]);
        Handset.pageCaptions();
        assertArrayEquals("shotgun in the weapons tab", new byte[] {0, 1}, game.inventory.slots[0]);
        assertEquals("journal entry 1", 1, game.inventory.journal[1]);
        assertEquals(2, game.inventory.journalCount);
        assertTrue(game.storyFlags.flags[1]);
        // The spot's blocking flag is now set: OK there again plays nothing.
        Handset.act(-20);
        Thread.sleep(100);
        assertEquals(5, Handset.state());
    }
}
