/*
 * Plays a short one-shot animation at a world position. spawn starts it only when no effect is
 * running, and each draw call shows the next frame, offset by the game camera. After the last
 * frame the effect is marked done and another can be spawned.
 */
import javax.microedition.lcdui.Graphics;

public class Effect {
    public GameCanvas game;
    private byte[] sequence;
    private byte frameCount;
    private byte framePos;
    public byte frame;
    public boolean done;
    public int posX;
    public int posY;
    public static final byte[][] FRAMES = {{0, 1, 2}};

    public Effect(GameCanvas game) {
        this.game = game;
        this.done = true;
    }

    public void spawn(byte effect, int x, int y) {
        // FRAMES holds only effect 0, so any other index is ignored, as is a call made while an
        // effect is still playing.
        if (!this.done || effect != 0) {
            return;
        }
        this.posX = x;
        this.posY = y;
        this.sequence = FRAMES[effect];
        this.frameCount = (byte) FRAMES[effect].length;
        this.framePos = 0;
        this.done = false;
    }

    public void draw(Graphics graphics) {
        if (!this.done) {
            this.frame = this.sequence[this.framePos];
            drawFrame(graphics);
            // Frames advance once per draw call, so the animation speed follows the draw rate.
            this.framePos++;
            if (this.framePos >= this.frameCount) {
                this.done = true;
            }
        }
    }

    private void drawFrame(Graphics graphics) {
        graphics.drawImage(this.game.animFrames[this.frame], this.posX - this.game.cameraX, this.posY - this.game.cameraY, Graphics.HCENTER | Graphics.VCENTER);
    }
}
