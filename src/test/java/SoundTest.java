/*
 * Toggles sound twice from the title's settings, then in play checks that each map's tune plays,
 * that turning sound off starts none, and that turning it back on restarts the bar's tune.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Settings and music: option 0 toggles sound; in play it starts or stops the map's tune. */
public class SoundTest {

    @Test
    public void soundSettingTogglesAndPlaysTheMapsTune() throws Exception {
        GameCanvas game = Handset.title();
        Handset.key(56);
        Handset.key(56);
        Handset.key(53);
        Handset.waitState(4);
        // Key 5 on settings entry 0 flips the downloader's enabled state; the second press
        // restores it before a game starts.
        Handset.key(53);
        assertFalse("off", game.downloader.isEnabled());
        Handset.key(53);
        assertTrue("on", game.downloader.isEnabled());
        Handset.key(56);
        Handset.key(53);
        Handset.waitState(1);

        Handset.newGame();
        assertEquals("the town's tune", 0, tune());
        Handset.walkTo(4, 29);
        for (int i = 0; i < 3 && game.mapId == 0; i++) Handset.act(-1);
        assertEquals("the bar's tune", 1, tune());

        Handset.command("菜单");
        Handset.waitState(2);
        for (int i = 0; i < 3; i++) Handset.key(56);
        Handset.key(53);
        Handset.waitState(4);
        // Clearing musicId lets the checks below tell whether turning sound off or on starts a
        // tune.
        Handset.set("musicId", 0);
        Handset.key(53);
        assertFalse("off stops it", game.downloader.isEnabled());
        Thread.sleep(100);
        assertEquals("no tune starts", 0, tune());
        Handset.key(53);
        assertTrue(game.downloader.isEnabled());
        // The tune may start only after the key press returns, so this polls rather than reading
        // once.
        Handset.waitFor("a tune starts", new Handset.Condition() {
            public boolean holds() throws Exception {
                return tune() != 0;
            }
        });
        assertEquals("on starts the bar's tune again", 1, tune());
    }

    private static int tune() throws Exception {
        return ((Integer) Handset.get("musicId")).intValue();
    }
}
