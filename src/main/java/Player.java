/*
 * Moves and animates the player on the map and fires pooled bullets. setState picks a state,
 * setupFrames fills parallel per-step arrays of frame numbers and x and y moves, and update plays
 * one step per call. Each step checks triggers and, when walking, collision through the shared
 * GameCanvas before moving the position and bounding box together. draw cuts the current frame out
 * of a single sheet using frameTable and the camera offset. Firing happens once inside
 * setupFrames, which hands the shot to the first inactive entry of the shared bullets array.
 */
import javax.microedition.lcdui.Graphics;

public class Player
{
    /**
     * Supplies the images, camera, screen size and image loader, plus the trigger and movement
     * checks used by update.
     */
    public GameCanvas game;
    /**
     * Number of leading entries of bullets that fireBullet searches.
     */
    public byte bulletCount; //子弹数量
    /**
     * Pool passed in by the caller; entries are reused and never created here.
     */
    public Sprite[] bullets; //子弹，多个
    /**
     * Each row is source x, source y, width, height, then the anchor x and y measured from the
     * hero position. Walk frames are grouped three per facing, followed by the firing frames
     * for levels 0 to 2.
     */
    public static final short[][] frameTable = new short[][] 
    {
        { 0, 0, 16, 32, 8, 25 },        // 0
        { 16, 0, 16, 32, 8, 25 },       // 1
        { 32, 0, 16, 32, 8, 25 },       // 2
        { 48, 0, 10, 32, 5, 25 },       // 3

        { 58, 0, 16, 32, 8, 25 },       // 4
        { 74, 0, 16, 32, 8, 25 },       // 5
        { 90, 0, 16, 32, 8, 25 },       // 6
        { 106, 0, 16, 32, 8, 25 },      // 7
        { 122, 0, 16, 32, 8, 25 },      // 8
        { 138, 0, 10, 32, 5, 25 },      // 9
        { 148, 0, 16, 32, 8, 25 },      // 10
        { 164, 0, 16, 32, 8, 25 },      // 11

        { 180, 0, 12, 38, 6, 29 },      // 12

        { 192, 0, 27, 32, 7, 25 },      // 13
        { 0, 38, 12, 32, 6, 25 },       // 14
        { 12, 32, 27, 32, 19, 25 },     // 15
        { 39, 32, 13, 40, 6, 33 },      // 16
        { 52, 36, 36, 32, 7, 25 },      // 17

        { 90, 36, 12, 32, 6, 25 },      // 18
        { 106, 32, 36, 32, 28, 25 },    // 19

        { 143, 36, 13, 45, 6, 38 },     // 20

        { 162, 44, 36, 32, 7, 25 },     // 21

        { 200, 38, 12, 38, 6, 25 },      // 22
        { 220, 0, 36, 32, 28, 25 }     // 23

    };
    public boolean alive; //存活
    public byte life; //生命
    /**
     * Set to 30 by the constructor and not changed anywhere in this class.
     */
    public byte maxLife;
    /**
     * Only 0, 1 and 2 have firing frames in setupFrames, and the value also enters the bullet
     * type.
     */
    public byte level; //子弹等级
    public int posX, posY; //人物坐标
    /**
     * 0 moves up, 1 right, 2 down and 3 left, as the walk steps show; the standing frame for a
     * facing is facing * 3.
     */
    public byte facing;
    public byte frameIndex; //frameTable的显示索引
    /**
     * Move for the current step, which update copies from dxs and dys.
     */
    public byte dx, dy; //每帧移动量
    /**
     * -1 after spawn, 0 walking, 1 to 4 turning to a facing, 5 firing.
     */
    public byte state; //人物状态
    /**
     * True when no animation is playing; update then calls resetAnim on each call.
     */
    public boolean finished;

    /**
     * Box kept around the position; spawn sets it, and update shifts it by the same step as posX
     * and posY.
     */
    public int boundLeft;
    public int boundRight;
    public int boundTop;
    public int boundBottom;

    public byte frameCount;
    public byte frameStep; //<-这两个变量表示当前的真实动画帧
    /**
     * frames, dxs and dys are parallel arrays with one entry per step, and frameCount is their
     * length.
     */
    public byte[] frames;
    public byte[] dxs, dys;

    public Player(GameCanvas aGame, byte bulletCount, Sprite[] bullets)
    {
        game = aGame;
        this.bulletCount = bulletCount;
        this.bullets = bullets;
        // maxLife is fixed here, and reset refills life to the same 30.
        maxLife = 30;
    }

    public void loadHeroImage()
    {
        game.heroImage = game.loadImage("/hero/hero.png");
    }

    public void unloadHeroImage()
    {
        game.heroImage = null;
    }

    public void reset()
    {
        alive = true;
        // Leaves position and animation alone; spawn sets those.
        life = 30;
        level = 0;
    }

    public void spawn(int x, int y, byte facing)
    {
        posX = x;
        posY = y;

        this.facing = facing;
        // Standing frame for the facing; for example, facing 2 gives frame 6.
        frameIndex = (byte)(this.facing * 3);
        dx = 0;
        dy = 0;
        // State -1 matches no case in setupFrames. With finished true, update only keeps resetting
        // the standing frame until setState is called.
        state = -1;

        finished = true;

        // The box matches frame 0, which is 16 wide with anchor x 8 and 32 tall with anchor y 25,
        // so it spans y - 25 to y + 7.
        boundLeft = posX - 8;
        boundRight = posX + 8;
        boundTop = posY - 25;
        boundBottom = posY + 7;
    }

    public void setLevel(byte level)
    {
        this.level = level;
    }

    public void setState(byte state)
    {
        // resetAnim runs while the old state is still set. Leaving state 5 therefore keeps the
        // firing frame on screen until the new animation's first step replaces it.
        resetAnim();
        this.state = state;
        // setupFrames reads this.state, so the assignment above must come first. For state 5 this
        // call also fires the bullet immediately.
        setupFrames(this.state);
        finished = false;
    }

    public void resetAnim()
    {
        finished = true;

        // Every state except 5 snaps back to the standing frame; the firing pose is left in place.
        if ((state != 5))
            frameIndex = (byte)(facing * 3);

        dx = 0;
        dy = 0;

        frameStep = 0;
    }

    public void update()
    {
        if (!finished)
        {
            if (frameStep < frameCount)
            {
                frameIndex = frames[frameStep];
                dx = dxs[frameStep];
                dy = dys[frameStep];

                // A trigger at the target point ends this call before moving and before frameStep
                // advances. The same step is therefore tried again on the next update unless the
                // trigger changed the state.
                if (game.checkTrigger(posX + dx, posY + dy, facing))
                    return;
                
                if (state == 0)
                {
                    // Only walking checks collision, because states 1 to 5 have zero moves. A
                    // blocked step ends the walk and returns to the standing frame.
                    if (!game.canMoveTo(posX + dx, posY + dy))
                    {
                        resetAnim();
                        return;
                    }
                }

                posX += dx;
                posY += dy;

                // The box moves by the same step so it stays aligned with the position.
                boundLeft += dx;
                boundRight += dx;
                boundTop += dy;
                boundBottom += dy;

                frameStep++;

                // After the last step, finished is set, and the following update calls resetAnim.
                // A walk to the right plays frames 4, 3, 5, 3 and moves 12 pixels over four calls;
                // the fifth call restores frame 3.
                if (frameStep >= frameCount)
                {
                    finished = true;
                }
            }
        }
        else
        {
            resetAnim();
        }
    }

    public void draw(Graphics g)
    {
        // Screen position of the frame's top-left corner: the position minus the frame's anchor
        // minus the camera.
        int x = posX - frameTable[frameIndex][4] - game.cameraX;
        int y = posY - frameTable[frameIndex][5] - game.cameraY;

        short ix = frameTable[frameIndex][0];
        short iy = frameTable[frameIndex][1];

        g.setClip(x, y, frameTable[frameIndex][2], frameTable[frameIndex][3]);
        // The whole sheet is drawn shifted by the frame's source corner, and the clip limits it to
        // the frame's rectangle. With frame 3 (source x 48, width 10, anchor x 5), posX 100 and
        // cameraX 20, the clip starts at x 75 and the sheet is drawn at x 27.
        g.drawImage(game.heroImage, x - ix, y - iy, 0);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
    }

    /**
     * Builds the step arrays for this.state and restarts playback at step 0; state and facing must
     * already be set.
     */
    public void setupFrames(int state)
    {
        frames = null;
        dxs = null;
        dys = null;

        switch (this.state)
        {
            case 0:
            {
                switch (facing)
                {
                    // Each walk is 4 steps of 3 pixels, 12 in total, alternating step frames with
                    // the standing frame facing * 3.
                    case 0:
                        // The standing frame is facing * 3, and the two step frames are facing * 3
                        // + 1 and + 2.
                        frames = new byte[] { 1, 0, 2, 0 };
                        dxs = new byte[] { 0, 0, 0, 0 };
                        dys = new byte[] { -3, -3, -3, -3 };
                        break;
                    case 1:
                        frames = new byte[] { 4, 3, 5, 3 };
                        dxs = new byte[] { 3, 3, 3, 3 };
                        dys = new byte[] { 0, 0, 0, 0 };
                        break;
                    case 2:
                        frames = new byte[] { 7, 6, 8, 6 };
                        dxs = new byte[] { 0, 0, 0, 0 };
                        dys = new byte[] { 3, 3, 3, 3 };
                        break;
                    case 3:
                        frames = new byte[] { 10, 9, 11, 9 };
                        dxs = new byte[] { -3, -3, -3, -3 };
                        dys = new byte[] { 0, 0, 0, 0 };
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            {
                // States 1 to 4 set facing to the state minus 1 and show its standing frame.
                facing = (byte)(this.state - 1);
                // A single step with no movement, so update finishes after one call.
                frames = new byte[] { (byte)(facing * 3) };
                dxs = new byte[] { 0 };
                dys = new byte[] { 0 };
                break;
            }
            case 5: //开枪
            {
                // Firing frames begin at 12, 16 or 20 for levels 0, 1 and 2, offset by facing. All
                // four steps repeat the same frame.
                switch (level)
                {
                    case 0:
                        frames = new byte[] { (byte)(12 + facing), (byte)(12 + facing), (byte)(12 + facing), (byte)(12 + facing) };
                        break;
                    case 1:
                        frames = new byte[] { (byte)(16 + facing), (byte)(16 + facing), (byte)(16 + facing), (byte)(16 + facing) };
                        break;
                    case 2:
                        frames = new byte[] { (byte)(20 + facing), (byte)(20 + facing), (byte)(20 + facing), (byte)(20 + facing) };
                        break;
                }
                dxs = new byte[] { 0, 0, 0, 0 };
                dys = new byte[] { 0, 0, 0, 0 };
                // The bullet starts at the edge of the firing frame that the player faces,
                // computed from the frame's anchor and size.
                switch (facing)
                {
                    case 0:
                        // The bullet type is level * 4 + facing, so level 2 with facing 3
                        // gives 11.
                        fireBullet(posX, posY - frameTable[frames[0]][5], (byte)(level * 4 + facing));
                        break;
                    case 1:
                        // Right edge: level 0 uses frame 13, which is 27 wide with anchor x 7, so
                        // x is posX + 20, at height posY - 15.
                        fireBullet(posX - frameTable[frames[0]][4] + frameTable[frames[0]][2], posY - 15, (byte)(level * 4 + facing));
                        break;
                    case 2:
                        // Bottom edge: the frame's top plus its height.
                        fireBullet(posX, posY - frameTable[frames[0]][5] + frameTable[frames[0]][3], (byte)(level * 4 + facing));
                        break;
                    case 3:
                        fireBullet(posX - frameTable[frames[0]][4], posY - 15, (byte)(level * 4 + facing));
                        break;
                }
                break;
            }
        }

        // frames stays null when no case applies, such as state -1, so frameCount becomes 0.
        if (frames != null)
            frameCount = (byte)frames.length;
        else
            frameCount = 0;
        frameStep = 0;
    }

    /**
     * Gives the shot to the first inactive bullet among the first bulletCount entries. When all of
     * them are active, no bullet is fired, but the firing animation still plays.
     */
    public void fireBullet(int x, int y, byte type)
    {
        //遍历所有子弹找到第一个可用子弹
        for (byte i = 0; i < bulletCount; i++)
        {
            if (!bullets[i].active)
            {
                bullets[i].reset(x, y, type);
                return;
            }
        }
    }
}
