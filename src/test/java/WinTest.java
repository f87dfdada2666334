/*
 * Drives a fresh game through its last fight: the hero is placed beside one added monster with
 * story flag 76 set, the first action 53 must not win, and the second must lead, possibly through
 * a state-7 story, to the win screen and then the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Winning: after the final story, killing the last monster shows the win screen. */
public class WinTest {

    @Test
    public void theLastKillAfterTheFinalStoryWinsTheGame() throws Exception {
        final GameCanvas game = Handset.newGame();
        Handset.walkTo(2, 49);
        Handset.act(-5);
        game.addMonster(90, 795);
        game.setMonsterCount((byte) 1);
        game.storyFlags.flags[76] = true;
        game.hero.setLevel((byte) 2);
        Handset.act(53);
        // The pause gives the game thread time to handle the first action before gameWon is read.
        Thread.sleep(300);
        assertFalse("not won while a monster lives", (Boolean) Handset.get("gameWon"));
        Handset.act(53);
        Handset.waitFor("the win or the potion's story", new Handset.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) Handset.get("gameWon") || Handset.state() == 7;
            }
        });
        while (Handset.state() == 7) {
            // Key 53 is sent only while nextState is also 7, so each story page is advanced until
            // the state leaves 7.
            if (((Byte) Handset.get("nextState")).byteValue() == 7) Handset.key(53);
            Thread.sleep(30);
        }
        Handset.waitFor("the win screen", new Handset.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) Handset.get("gameWon") && Handset.state() == 1;
            }
        });
        // gameWon turning false marks the end of the win screen, after which the title's top-left
        // pixel is checked.
        Handset.waitFor("the title after the blinking", new Handset.Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) Handset.get("gameWon");
            }
        });
        Handset.waitState(1);
        assertEquals("title menu picture", 0x3c1e28, Handset.pixel(0, 0));
    }
}
