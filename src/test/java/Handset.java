import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Starts MainMid in MicroEmulator headless, as the phone does, and drives the canvas it shows
 * through its keys and commands. One MIDlet per JVM: surefire forks a JVM per test class.
 */
public class Handset {
    public static MainMid midlet;
    public static GameCanvas game;

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static GameCanvas start() throws Exception {
        if (game == null) {
            org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/default/handset.xml", "--appclassloader", "system", "MainMid"});
            waitFor("the canvas is shown", new Condition() {
                public boolean holds() {
                    midlet = (MainMid) MIDletBridge.getCurrentMIDlet();
                    return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
                }
            });
            game = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        }
        return game;
    }

    /** Starts the MIDlet and waits for the title menu. */
    public static GameCanvas title() throws Exception {
        start();
        waitState(1);
        return game;
    }

    /** From the title: New game, then pages the opening captions until play begins. */
    public static GameCanvas newGame() throws Exception {
        title();
        set("cursor", (short) (((Boolean) get("hasSave")).booleanValue() ? 1 : 0));
        key(53);
        return pageCaptions();
    }

    /** Pages the captions on the screen by key 5 until play goes on. */
    public static GameCanvas pageCaptions() throws Exception {
        waitState(7);
        while (state() == 7) {
            if (((Byte) get("nextState")).byteValue() == 7) key(53);
            Thread.sleep(30);
        }
        waitState(5);
        return game;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
            Thread.sleep(1);
        }
    }

    public static void waitState(final int expected) throws Exception {
        waitFor("state " + expected, new Condition() {
            public boolean holds() throws Exception {
                return state() == expected && ((Byte) get("nextState")).byteValue() == expected;
            }
        });
        Thread.sleep(60);
    }

    public static int state() throws Exception {
        return ((Byte) get("state")).byteValue();
    }

    /** A short press: down, one pass of the game loop, up. */
    public static void key(int code) throws Exception {
        game.keyPressed(code);
        Thread.sleep(40);
        game.keyReleased(code);
    }

    /**
     * Presses a key between two frames and lets it go after the next frame has taken it, as a
     * keypad does through the event thread; then waits for the hero's action to end.
     */
    public static void act(final int code) throws Exception {
        final Display display = Display.getDisplay(midlet);
        final Object done = new Object();
        final boolean[] released = new boolean[1];
        display.callSerially(new Runnable() {
            public void run() {
                betweenFrames();
                game.keyPressed(code);
                display.callSerially(new Runnable() {
                    public void run() {
                        betweenFrames();
                        game.keyReleased(code);
                        synchronized (done) {
                            released[0] = true;
                            done.notifyAll();
                        }
                    }
                });
            }
        });
        synchronized (done) {
            while (!released[0]) done.wait(20000);
        }
        waitFor("the action ends", new Condition() {
            public boolean holds() throws Exception {
                return game.hero.finished || state() != 5;
            }
        });
    }

    /** Runs a step between every two frames, on the event thread, until the step holds. */
    public static void eachFrame(final Condition step) throws Exception {
        final Display display = Display.getDisplay(midlet);
        final boolean[] done = new boolean[1];
        display.callSerially(new Runnable() {
            public void run() {
                betweenFrames();
                boolean holds;
                try {
                    holds = step.holds();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
                if (!holds) {
                    display.callSerially(this);
                    return;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) done.wait(20000);
        }
    }

    /**
     * On the event thread: waits until the game thread stands in serviceRepaints at a frame's end,
     * its paint scheduled (it can't run while this thread waits).
     */
    private static void betweenFrames() {
        try {
            if (gameThread == null)
                for (Thread t : Thread.getAllStackTraces().keySet())
                    for (StackTraceElement e : t.getStackTrace())
                        if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run")) gameThread = t;
            Field dispatcher = Display.class.getDeclaredField("eventDispatcher");
            dispatcher.setAccessible(true);
            Object events = dispatcher.get(Display.getDisplay(midlet));
            Field paint = events.getClass().getDeclaredField("scheduledPaintEvent");
            paint.setAccessible(true);
            while (gameThread.getState() != Thread.State.WAITING || paint.get(events) == null)
                Thread.yield();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static Thread gameThread;

    /** Walks the hero to a tile: a turn, then 12 px per action, first across, then down or up. */
    public static void walkTo(int tileX, int tileY) throws Exception {
        while (game.hero.posX / 16 != tileX) act(game.hero.posX / 16 < tileX ? -5 : -2);
        while (game.hero.posY / 16 != tileY) act(game.hero.posY / 16 < tileY ? -6 : -1);
    }

    /** Chooses the command with this label on the shown soft keys. */
    public static void command(String label) throws Exception {
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                game.commandAction(c, game);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on the screen");
    }

    public static Vector commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(game);
    }

    /** The colour of one pixel of the frame the canvas last composed. */
    public static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) get("backBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static Object get(String name) throws Exception {
        return field(name).get(game);
    }

    public static void set(String name, Object value) throws Exception {
        field(name).set(game, value);
    }

    private static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
