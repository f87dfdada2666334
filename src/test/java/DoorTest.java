import static org.junit.Assert.*;

import org.junit.Test;

/** Doors: new places, flag-gated doors, locked doors while monsters remain, door stories once. */
public class DoorTest {

    @Test
    public void doorsLoadTheirPlaceUnlessShutOrLocked() throws Exception {
        GameCanvas game = Handset.newGame();
        // While a monster remains, the bar's door plays story 42 and the hero stays.
        game.addMonster(700, 100);
        game.setMonsterCount((byte) 1);
        Handset.walkTo(4, 29);
        Handset.act(-1);
        Handset.waitState(7);
        assertEquals(42, ((Byte) Handset.get("storyId")).byteValue());
        Handset.pageCaptions();
        assertEquals(0, game.mapId);
        game.enemies[0].active = false;
        waitForNoneLeft();

        // Into the bar: its place, at the door's target.
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        assertEquals(1, game.mapId);
        assertEquals(72, game.hero.posX);
        assertEquals(152, game.hero.posY);
        assertEquals("酒吧", place());

        // With the bar's key found (flag 4), leaving plays story 2 once: monsters appear in town.
        game.storyFlags.flags[4] = true;
        for (int i = 0; i < 3 && game.mapId == 1; i++) Handset.act(-6);
        Handset.pageCaptions();
        assertEquals(0, game.mapId);
        assertEquals("小镇", place());
        assertTrue(game.storyFlags.flags[2]);
        for (int i = 0; i < game.enemies.length; i++) game.enemies[i].active = false;
        waitForNoneLeft();
        Handset.act(-6);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        for (int i = 0; i < 3 && game.mapId == 1; i++) Handset.act(-6);
        Thread.sleep(100);
        assertEquals("no second story 2", 5, Handset.state());
        assertEquals(0, ((Byte) Handset.get("remainingEnemies")).byteValue());

        // The church's stairs up to the second floor's hall stay shut until flag 10.
        Handset.walkTo(15, 11);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        Handset.walkTo(4, 18);
        for (int i = 0; i < 3 && game.floor == 0; i++) Handset.act(-2);
        assertEquals("教堂2层", place());
        for (int i = 0; i < 6; i++) Handset.act(-2);
        assertEquals("shut", 1, game.floor);
        game.storyFlags.flags[10] = true;
        Handset.act(-6);
        Handset.act(-2);
        Handset.act(-2);
        assertEquals("open", 5, game.floor);
    }

    private static void waitForNoneLeft() throws Exception {
        Handset.waitFor("none left", new Handset.Condition() {
            public boolean holds() throws Exception {
                return ((Byte) Handset.get("remainingEnemies")).byteValue() == 0;
            }
        });
    }

    private static String place() throws Exception {
        GameCanvas game = Handset.game;
        return ((String[][]) Handset.get("locationNames"))[game.mapId][game.floor];
    }
}
