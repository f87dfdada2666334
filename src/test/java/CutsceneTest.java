import static org.junit.Assert.*;

import org.junit.Test;

/** A story's scenery flag, a door rule's cutscene and the story it chains to. */
public class CutsceneTest {

    @Test
    public void sceneryFlagsCutscenesAndChainedStories() throws Exception {
        GameCanvas game = Handset.newGame();
        Handset.walkTo(4, 29);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        // The key on the bar's counter: story 4 hides the counter's key (scenery 0).
        Handset.walkTo(2, 3);
        assertTrue(game.scene.visible[0]);
        Handset.act(-20);
        Handset.pageCaptions();
        assertTrue(game.storyFlags.flags[4]);
        assertEquals(6, game.inventory.slots[1][1]);
        assertFalse(game.scene.visible[0]);

        // Past the town's monsters (story 2 seen), to the hospital once flag 33 is set: the door
        // rule plays cutscene 64, which chains to story 65 and its eight monsters.
        game.storyFlags.flags[2] = true;
        game.storyFlags.flags[33] = true;
        Handset.walkTo(4, 9);
        for (int i = 0; i < 3 && game.mapId == 1; i++) Handset.act(-6);
        Handset.walkTo(31, 32);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        Handset.waitState(9);
        assertEquals(4, game.mapId);
        Handset.waitState(7);
        assertEquals("story 65: 怪物出现了！", 148, ((Short) Handset.get("cursor")).shortValue());
        Handset.pageCaptions();
        assertTrue(game.storyFlags.flags[64]);
        assertTrue(game.storyFlags.flags[65]);
        assertEquals(8, ((Byte) Handset.get("remainingEnemies")).byteValue());
    }
}
