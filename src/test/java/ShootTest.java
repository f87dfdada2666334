import static org.junit.Assert.*;

import org.junit.Test;

/** J5 shoot: bullets hit monsters, kills lower the count, and the doors open again. */
public class ShootTest {

    @Test
    public void bulletsTakeTheLevelsDamageAndTheLastKillOpensTheDoors() throws Exception {
        GameCanvas game = Handset.newGame();
        Handset.walkTo(2, 49);
        Handset.act(-5);
        // A monster in the bullet's path, off the view's bottom edge, so it keeps still.
        game.addMonster(90, 795);
        game.setMonsterCount((byte) 1);
        Enemy monster = game.enemies[0];

        Handset.act(53);
        Thread.sleep(300);
        assertEquals("level 0 takes 1", 5, monster.health);

        game.hero.setLevel((byte) 2);
        Handset.act(53);
        Thread.sleep(300);
        assertEquals("level 2 takes 3", 2, monster.health);
        Handset.act(53);
        Thread.sleep(300);
        assertFalse("killed", monster.active);
        assertEquals("none left", 0, ((Byte) Handset.get("remainingEnemies")).byteValue());
        if (Handset.state() == 7) Handset.pageCaptions();

        // The bar's door opens again.
        Handset.walkTo(4, 29);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        assertEquals(1, game.mapId);
        assertEquals(72, game.hero.posX);
        assertEquals(152, game.hero.posY);
    }
}
