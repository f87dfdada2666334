import static org.junit.Assert.*;

import org.junit.Test;

/** Shoot: bullets hit monsters, kills lower the count, and the doors open again. */
public class ShootTest {

    @Test
    public void bulletsTakeTheLevelsDamageAndTheLastKillOpensTheDoors() throws Exception {
        GameCanvas game = Handset.newGame();
        Handset.walkTo(2, 49);
        Handset.act(-5);
        // A level 0 bullet keeps its 40 px range while a level 2 bullet flies beside it: 5 is held
        // from frame to frame, so the second shot leaves as soon as the firing pose ends.
        final Sprite first = game.hero.bullets[0];
        final Sprite second = game.hero.bullets[1];
        Handset.eachFrame(new Handset.Condition() {
            public boolean holds() {
                if (!first.active) Handset.game.keyPressed(53);
                else Handset.game.hero.setLevel((byte) 2);
                if (!second.active) return false;
                Handset.game.keyReleased(53);
                return true;
            }
        });
        Handset.waitFor("the first bullet ends", new Handset.Condition() {
            public boolean holds() {
                return !first.active;
            }
        });
        assertEquals("level 0 range", 44, first.x - first.startX);
        Handset.waitFor("the second bullet ends", new Handset.Condition() {
            public boolean holds() {
                return !second.active;
            }
        });
        game.hero.setLevel((byte) 0);

        // A monster in the bullet's path, off the view's bottom edge, so it keeps still.
        game.addMonster(90, 795);
        game.setMonsterCount((byte) 1);
        Enemy monster = game.enemies[0];

        Handset.act(53);
        waitForHit(monster, 6);
        assertEquals("level 0 takes 1", 5, monster.health);

        game.hero.setLevel((byte) 2);
        Handset.act(53);
        waitForHit(monster, 5);
        assertEquals("level 2 takes 3", 2, monster.health);
        Handset.act(53);
        // The kill may queue story 43; the count drops in the first play frame after its captions.
        Handset.waitFor("the kill's story or count", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.state() == 7 || remaining() == 0;
            }
        });
        assertFalse("killed", monster.active);
        if (Handset.state() == 7) Handset.pageCaptions();
        Handset.waitFor("none left", new Handset.Condition() {
            public boolean holds() throws Exception {
                return remaining() == 0;
            }
        });
        assertEquals("none left", 0, remaining());

        // The bar's door opens again.
        Handset.walkTo(4, 29);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        assertEquals(1, game.mapId);
        assertEquals(72, game.hero.posX);
        assertEquals(152, game.hero.posY);
    }

    private static void waitForHit(final Enemy monster, final int healthBefore) throws Exception {
        Handset.waitFor("the hit", new Handset.Condition() {
            public boolean holds() {
                return monster.health < healthBefore;
            }
        });
    }

    private static int remaining() throws Exception {
        return ((Byte) Handset.get("remainingEnemies")).byteValue();
    }
}
