import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Walk: turn, then 12 px per action; the camera; map edges and blocking scenery stop the hero. */
public class WalkTest {

    @Test
    public void turnWalkAndStopAtEdgesAndVisibleScenery() throws Exception {
        GameCanvas game = Handset.newGame();
        Handset.act(-6);
        assertEquals("a turn does not move", 752, game.hero.posY);
        assertEquals("facing down", 2, game.hero.facing);
        Handset.act(-6);
        assertEquals("a walk is 12 px", 764, game.hero.posY);
        for (int i = 0; i < 4; i++) Handset.act(-6);
        assertEquals("the map's bottom edge stops him", 791, game.hero.posY);

        // On the town's large map the camera follows him past the view's centre.
        for (int i = 0; i < 8; i++) Handset.act(-5);
        assertEquals(88, game.hero.posX - game.cameraX);

        // In the bar the camera scrolls up and down with him, and every frame is drawn whole: no
        // error reaches the run loop.
        Handset.walkTo(4, 29);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        assertEquals(1, game.mapId);
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors, true));
        try {
            assertEquals(32, game.cameraY);
            Handset.walkTo(4, 1);
            assertEquals(0, game.cameraY);
            Handset.walkTo(4, 9);
            assertEquals(32, game.cameraY);
        } finally {
            System.setErr(err);
        }
        assertFalse(errors.toString(), errors.toString().contains("GameCanvas.run("));
        for (int i = 0; i < 3 && game.mapId == 1; i++) Handset.act(-6);

        // Into the church, up to its second floor, and through the mended stairs (flag 10).
        Handset.walkTo(15, 11);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        Handset.walkTo(4, 18);
        for (int i = 0; i < 3 && game.floor == 0; i++) Handset.act(-2);
        game.storyFlags.flags[10] = true;
        for (int i = 0; i < 6 && game.floor == 1; i++) Handset.act(-2);
        assertEquals(5, game.floor);

        // The pew in tiles (1..2, 3..4) shows until flag 13 and blocks while it shows.
        Handset.walkTo(3, 4);
        Handset.act(-2);
        Handset.act(-2);
        Handset.act(-2);
        assertEquals("stopped by the pew", 54, game.hero.posX);
        game.storyFlags.flags[13] = true;
        Handset.act(-2);
        assertEquals("hidden, it lets him pass", 42, game.hero.posX);
    }
}
