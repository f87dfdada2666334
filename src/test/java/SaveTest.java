/*
 * Plays to a save point, records the hero's place and the monster, leaves through the game menu's
 * title entry, wipes the in-memory inventory, flags and monster type, and checks that Continue
 * brings every saved value back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Save and continue: doors and the way to the title save; Continue restores the game. */
public class SaveTest {

    @Test
    public void continueRestoresWhatTheLastSaveHeld() throws Exception {
        GameCanvas game = Handset.newGame();
        Handset.walkTo(5, 48);
        Handset.act(-5);
        Handset.act(-20);
        Handset.pageCaptions();
        // Finding the shotgun alone writes no record; entering the bar's door is what writes
        // record 1 of the save store.
        assertNull("no save yet", game.readRecord("save", 1));
        Handset.walkTo(4, 29);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        assertNotNull("a door saves", game.readRecord("save", 1));
        for (int i = 0; i < 3 && game.mapId == 1; i++) Handset.act(-6);
        // The master's room, whose monsters are type 4.
        Handset.walkTo(48, 40);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);

        game.hero.life = 17;
        game.hero.setLevel((byte) 1);
        game.addMonster(136, 40);
        game.setMonsterCount((byte) 1);
        // Acting right leaves the hero facing 1, which the save must carry.
        Handset.act(-5);
        Handset.command("菜单");
        Handset.waitState(2);
        int x = game.hero.posX, y = game.hero.posY;
        Enemy monster = game.enemies[0];
        int monsterX = monster.posX, monsterY = monster.posY;
        // Four presses of key 8 reach the menu's fifth entry, which returns to the title and
        // saves.
        for (int i = 0; i < 4; i++) Handset.key(56);
        Handset.key(53);
        Handset.waitState(1);
        // Clearing these means the checks below pass only if Continue reads them from the record.
        game.inventory.reset();
        game.storyFlags.reset();
        Handset.set("enemyType", (byte) 0);  // as a freshly started MIDlet holds it
        assertEquals("Continue is shown first", 0, ((Short) Handset.get("cursor")).shortValue());
        Handset.key(53);
        Handset.waitState(5);

        assertEquals(5, game.mapId);
        assertEquals(0, game.floor);
        assertEquals(x, game.hero.posX);
        assertEquals(y, game.hero.posY);
        assertEquals(1, game.hero.facing);
        assertEquals(17, game.hero.life);
        assertEquals(1, game.hero.level);
        assertTrue(monster.active);
        // enemyType was zeroed, so type 4 here comes from the saved map, not from the field left
        // over.
        assertEquals("the saved map's type", 4, monster.type);
        assertEquals(monsterX, monster.posX);
        assertEquals(monsterY, monster.posY);
        assertEquals(1, ((Byte) Handset.get("remainingEnemies")).byteValue());
        assertArrayEquals(new byte[][] {{0, 1}, {5}, {3, 4}, {20}}, game.inventory.slots);
        assertEquals(2, game.inventory.journalCount);
        assertEquals(1, game.inventory.journal[1]);
        assertTrue(game.storyFlags.flags[0]);
        assertTrue(game.storyFlags.flags[1]);
        assertFalse(game.storyFlags.flags[2]);
    }
}
