/*
 * Checks the first screens of a fresh MIDlet: state 0 for the logos, then the title menu with its
 * picture and 选择 soft key, and a new game's captions leading to play in town with the starting
 * inventory and only flag 0 set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Start, and a new game with its opening story. */
public class StartTest {

    @Test
    public void startShowsLogosLoadingAndTheTitleMenu() throws Exception {
        Handset.start();
        Handset.waitFor("the logos", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.state() == 0;
            }
        });
        Handset.waitState(1);
        // The top-left pixel of the composed back buffer identifies the title picture.
        assertEquals("title menu picture", 0x3c1e28, Handset.pixel(0, 0));
        assertEquals("选择", ((javax.microedition.lcdui.Command) Handset.commands().elementAt(0)).getLabel());
        // No save yet: Continue is hidden, so four entries wrap from the first to the last.
        assertFalse((Boolean) Handset.get("hasSave"));
        // Key 2 from entry 0 wraps to entry 3, and key 8 from there wraps back to 0.
        Handset.key(50);
        assertEquals(3, ((Short) Handset.get("cursor")).shortValue());
        Handset.key(56);
        assertEquals(0, ((Short) Handset.get("cursor")).shortValue());
    }

    @Test
    public void newGamePlaysTheOpeningCaptionsThenPlayBeginsInTown() throws Exception {
        GameCanvas game = Handset.title();
        Handset.key(53);
        Handset.waitState(7);
        assertEquals("first caption", 0, ((Short) Handset.get("cursor")).shortValue());
        Handset.key(53);
        assertEquals("any key pages", 1, ((Short) Handset.get("cursor")).shortValue());
        Handset.pageCaptions();
        assertEquals(0, game.mapId);
        assertEquals(0, game.floor);
        // The hero starts at (40, 752), tile (2, 47) at 16 px a tile.
        assertEquals(40, game.hero.posX);
        assertEquals(752, game.hero.posY);
        assertArrayEquals(new byte[][] {{0}, {5}, {3, 4}, {20}}, game.inventory.slots);
        assertTrue("opening story seen", game.storyFlags.flags[0]);
        for (int i = 1; i < game.storyFlags.flags.length; i++)
            assertFalse("flag " + i, game.storyFlags.flags[i]);
    }
}
