import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies and dying: shots and touch lower the life bar; at zero the game ends. */
public class EnemyTest {

    @Test
    public void shotsAndTouchLowerLifeUntilGameOverReturnsTheTitle() throws Exception {
        GameCanvas game = Handset.newGame();
        // Through the town's east door into the master's room (map 5), whose monsters shoot.
        Handset.walkTo(48, 40);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        assertEquals(5, game.mapId);
        Handset.walkTo(5, 4);
        assertEquals(68, game.hero.posY);

        // A monster below the view's edge keeps still; its shot up flies the full 50 px range.
        game.addMonster(88, 170);
        game.setMonsterCount((byte) 2);
        game.enemies[0].setState((byte) 5);
        Handset.waitFor("the shot hits", new Handset.Condition() {
            public boolean holds() {
                return Handset.game.hero.life < 30;
            }
        });
        assertEquals("the shot takes 5", 25, game.hero.life);

        game.addMonster(88, 68);
        Handset.waitFor("the hero dies", new Handset.Condition() {
            public boolean holds() {
                return !Handset.game.hero.alive;
            }
        });
        Handset.waitFor("the game-over screen drops the soft keys", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.commands().isEmpty();
            }
        });
        Handset.waitState(1);
    }
}
