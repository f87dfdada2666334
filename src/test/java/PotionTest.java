/*
 * From life 10, # (key code 35) drinks the potions tab's first item: +6 leaves only item 4 in the
 * tab, that one gives +2, and with none left life and play stay.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Quick potion: # drinks the first potion of the potions tab. */
public class PotionTest {

    @Test
    public void poundDrinksTheFirstPotionUntilNoneIsLeft() throws Exception {
        GameCanvas game = Handset.newGame();
        game.hero.life = 10;
        Handset.act(35);
        assertEquals("+6", 16, game.hero.life);
        assertArrayEquals(new byte[] {4}, game.inventory.slots[2]);
        Handset.act(35);
        assertEquals("+2", 18, game.hero.life);
        Handset.act(35);
        assertEquals("none left: nothing changes", 18, game.hero.life);
        assertEquals(5, Handset.state());
    }
}
