/*
 * An enemy whose behaviour is a sequence of timed actions. setState builds per-step frame, dx and
 * dy arrays, and each update plays one entry, moving position and box together until the arrays
 * run out and the enemy goes idle. setType must come first, because it stores the type that
 * indexes every table. spawn then places the enemy and builds its box. Action 0 moves along the
 * heading and stops when game.canMoveBox refuses a step. Actions 1 to 4 turn to a heading. Action
 * 5 shows an attack frame and, for types other than 0 and 1, takes a free slot in the shared
 * Pickup pool.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A sprite of one of seven types (0..6). It walks in 2-pixel steps, turns, and can fire shots into
 * a pool of Pickup slots.
 */
public class Enemy {
    /**
     * Per type, a list of frames, each {source x, source y, width, height, anchor x, anchor y} in
     * enemySprite. Types 0, 1 and 4 have 16 frames: 0..11 walk, three per heading, and 12..15
     * attack. Types 2, 5 and 6 have 12 frames. Type 3 has only 4, one per heading, which is why
     * type 3 uses frame = direction instead of direction*3.
     */
    public static final short[][][] FRAME_RECTS = {
        {
            {0, 0, 16, 32, 8, 25},
            {16, 0, 16, 32, 8, 25},
            {32, 0, 16, 32, 8, 25},
            {48, 0, 8, 32, 4, 25},
            {56, 0, 15, 32, 7, 25},
            {71, 0, 16, 32, 8, 25},
            {87, 0, 16, 32, 8, 25},
            {103, 0, 16, 32, 8, 25},
            {119, 0, 16, 32, 8, 25},
            {135, 0, 8, 32, 4, 25},
            {143, 0, 16, 32, 8, 25},
            {159, 0, 16, 32, 8, 25},
            {175, 0, 16, 32, 8, 25},
            {191, 0, 20, 32, 7, 25},
            {211, 0, 16, 32, 8, 25},
            {227, 0, 20, 32, 13, 25}
        },
        {
            {0, 0, 16, 32, 8, 25},
            {16, 0, 16, 32, 8, 25},
            {32, 0, 16, 32, 8, 25},
            {48, 0, 8, 33, 4, 25},
            {56, 0, 15, 32, 7, 25},
            {71, 0, 16, 32, 8, 25},
            {87, 0, 16, 32, 8, 25},
            {103, 0, 16, 32, 8, 25},
            {119, 0, 16, 32, 8, 25},
            {135, 0, 8, 32, 4, 25},
            {143, 0, 16, 32, 8, 25},
            {159, 0, 16, 32, 8, 25},
            {175, 0, 16, 32, 8, 25},
            {191, 0, 20, 32, 8, 25},
            {211, 0, 16, 32, 8, 25},
            {227, 0, 20, 32, 13, 25}
        },
        {
            {0, 0, 48, 48, 24, 38},
            {48, 0, 48, 48, 24, 38},
            {96, 0, 48, 48, 24, 38},
            {144, 0, 27, 48, 19, 38},
            {171, 0, 32, 48, 19, 38},
            {1, 48, 33, 48, 17, 38},
            {35, 48, 48, 48, 24, 38},
            {83, 48, 48, 48, 24, 38},
            {131, 48, 48, 48, 24, 38},
            {179, 49, 27, 47, 7, 38},
            {204, 0, 33, 48, 16, 38},
            {207, 48, 32, 48, 12, 38}
        },
        {
            {0, 0, 32, 32, 16, 26},
            {32, 0, 32, 32, 16, 26},
            {64, 0, 32, 32, 16, 26},
            {96, 0, 32, 32, 16, 26}
        },
        {
            {0, 0, 32, 32, 16, 25},
            {32, 0, 31, 32, 16, 25},
            {63, 0, 31, 32, 15, 25},
            {94, 0, 22, 32, 8, 25},
            {116, 0, 32, 32, 16, 25},
            {148, 0, 32, 32, 14, 25},
            {180, 0, 30, 32, 15, 25},
            {1, 32, 31, 32, 15, 25},
            {32, 32, 31, 32, 15, 25},
            {63, 32, 22, 33, 14, 25},
            {85, 32, 32, 32, 16, 25},
            {118, 32, 30, 32, 16, 25},
            {149, 32, 30, 44, 15, 36},
            {180, 32, 35, 32, 14, 25},
            {1, 64, 31, 43, 14, 33},
            {32, 69, 35, 32, 20, 25}
        },
        {
            {0, 0, 16, 32, 8, 25},
            {16, 1, 16, 31, 8, 25},
            {32, 1, 16, 32, 8, 25},
            {48, 1, 15, 32, 7, 25},
            {64, 1, 16, 32, 8, 25},
            {80, 1, 16, 32, 8, 25},
            {96, 1, 16, 32, 8, 25},
            {112, 1, 16, 32, 8, 25},
            {128, 1, 16, 32, 8, 25},
            {144, 1, 16, 32, 8, 25},
            {160, 1, 16, 32, 8, 25},
            {176, 1, 16, 32, 8, 25}
        },
        {
            {0, 0, 14, 32, 7, 25},
            {14, 0, 14, 32, 7, 25},
            {30, 0, 14, 32, 7, 25},
            {45, 0, 10, 32, 5, 25},
            {55, 0, 16, 32, 8, 25},
            {71, 0, 16, 32, 8, 25},
            {87, 0, 14, 32, 7, 25},
            {101, 0, 15, 32, 7, 25},
            {116, 0, 15, 32, 7, 25},
            {131, 0, 10, 32, 5, 25},
            {141, 0, 16, 32, 8, 25},
            {157, 0, 16, 32, 8, 25}
        }
    };
    /**
     * Indexed by type; a bullet takes its power from health, and the monster dies at 0.
     */
    public static final byte[] HEALTH_TABLE = {6, 6, 24, 12, 18, 18, 18};
    /**
     * Per-type value copied into power by setType, indexed the same way as HEALTH_TABLE.
     */
    public static final byte[] POWER_TABLE = {1, 1, 4, 2, 3, 3, 3};
    public GameCanvas game;
    /**
     * True when no action is playing; update then only calls reset.
     */
    public boolean idle;
    public boolean active;
    public byte type;
    public byte health;
    public byte height;
    public byte power;
    public int posX;
    public int posY;
    public byte direction;
    /**
     * Current action, 0 to 5, or -1 after spawn before any action has been set.
     */
    public byte state;
    public byte frame;
    public byte dx;
    public byte dy;
    public int left;
    public int right;
    public int top;
    public int bottom;
    /**
     * step is the index of the next entry to play in frameIds, dxs and dys; count is their shared
     * length.
     */
    public byte step;
    public byte count;
    /**
     * Pool searched by spawnShot; only the first slotCount entries are scanned.
     */
    public Pickup[] shots;
    public byte slotCount;
    public byte[] frameIds;
    public byte[] dxs;
    public byte[] dys;

    /**
     * The pool array is stored as given rather than copied, and the enemy stays inactive until
     * setType.
     */
    public Enemy(GameCanvas game, byte count, Pickup[] shots) {
        this.game = game;
        this.slotCount = count;
        this.shots = shots;
        this.active = false;
    }

    /**
     * type indexes FRAME_RECTS and both tables, so this must run before spawn, update or draw.
     * height is also filled from HEALTH_TABLE.
     */
    public void setType(byte type) {
        this.type = type;
        this.active = true;
        this.health = HEALTH_TABLE[this.type];
        this.height = HEALTH_TABLE[this.type];
        this.power = POWER_TABLE[this.type];
    }

    public void spawn(int x, int y, byte direction) {
        this.posX = x;
        this.posY = y;
        this.direction = direction;
        // Standing frame for the heading. Most types use direction*3, so heading 2 gives frame 6.
        // Type 3 uses the direction itself.
        switch (this.type) {
            case 3:
                this.frame = this.direction;
                break;
            default:
                this.frame = (byte) (this.direction * 3);
                break;
        }
        this.dx = 0;
        this.dy = 0;
        // -1 means no action has run yet, so reset will restore the standing frame.
        this.state = -1;
        this.idle = true;
        // Box offsets around the anchor, by type. For example, type 2 at (100,200) spans x 92..108
        // and y 162..210. A type outside 0..6 leaves the box as it was.
        switch (this.type) {
            case 0:
            case 1:
                this.left = this.posX - 4;
                this.right = this.posX + 4;
                this.top = this.posY - 25;
                this.bottom = this.posY + 7;
                return;
            case 2:
                this.left = this.posX - 8;
                this.right = this.posX + 8;
                this.top = this.posY - 38;
                this.bottom = this.posY + 10;
                return;
            case 3:
                this.left = this.posX - 16;
                this.right = this.posX + 16;
                this.top = this.posY - 26;
                this.bottom = this.posY + 6;
                return;
            case 4:
                this.left = this.posX - 8;
                this.right = this.posX + 8;
                this.top = this.posY - 25;
                this.bottom = this.posY + 7;
                return;
            case 5:
                this.left = this.posX - 8;
                this.right = this.posX + 8;
                this.top = this.posY - 25;
                this.bottom = this.posY + 7;
                return;
            case 6:
                this.left = this.posX - 7;
                this.right = this.posX + 7;
                this.top = this.posY - 25;
                this.bottom = this.posY + 7;
                return;
            default:
                return;
        }
    }

    /**
     * reset runs before the new state is stored, so whether it keeps the frame depends on the
     * previous state.
     */
    public void setState(byte state) {
        reset();
        this.state = state;
        setupFrames(this.state);
        this.idle = false;
    }

    public void reset() {
        this.idle = true;
        // After an attack (state 5) the attack frame stays shown while idle, instead of going back
        // to the standing frame.
        if (this.state != 5) {
            switch (this.type) {
                case 3:
                    this.frame = this.direction;
                    break;
                default:
                    this.frame = (byte) (this.direction * 3);
                    break;
            }
        }
        this.dx = 0;
        this.dy = 0;
    }

    public void update() {
        // While an action plays, each call applies one step. Once idle, each call resets to
        // standing, which also clears dx and dy.
        if (!this.idle) {
            if (this.step < this.count) {
                this.frame = this.frameIds[this.step];
                this.dx = this.dxs[this.step];
                this.dy = this.dys[this.step];
                // Only walking is checked against the map. A refused step ends the whole walk
                // through reset, without moving.
                if (this.state == 0 && !this.game.canMoveBox(this.posX + this.dx, this.posY + this.dy, FRAME_RECTS[this.type][this.frame])) {
                    reset();
                    return;
                }
                // The box moves with the position so it keeps the offsets set by spawn().
                this.posX += this.dx;
                this.posY += this.dy;
                this.left += this.dx;
                this.right += this.dx;
                this.top += this.dy;
                this.bottom += this.dy;
                this.step++;
                // After the last entry the enemy goes idle. For example, a four-step walk moves 8
                // pixels over four updates.
                if (this.step >= this.count) {
                    this.idle = true;
                    return;
                }
                return;
            }
            return;
        }
        reset();
    }

    public void draw(Graphics graphics) {
        // The anchor lands at posX, posY relative to the camera. The clip then limits the shifted
        // sheet to the current frame's rectangle.
        int drawX = this.posX - FRAME_RECTS[this.type][this.frame][4] - this.game.cameraX;
        int drawY = this.posY - FRAME_RECTS[this.type][this.frame][5] - this.game.cameraY;
        short ox = FRAME_RECTS[this.type][this.frame][0];
        short oy = FRAME_RECTS[this.type][this.frame][1];
        graphics.setClip(drawX, drawY, FRAME_RECTS[this.type][this.frame][2], FRAME_RECTS[this.type][this.frame][3]);
        graphics.drawImage(this.game.enemySprite, drawX - ox, drawY - oy, 0);
        graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
    }

    /**
     * Builds the arrays from this.state, the current direction and the type. A state outside 0..5
     * leaves them null and count 0.
     */
    public void setupFrames(int newState) {
        this.frameIds = null;
        this.dxs = null;
        this.dys = null;
        switch (this.state) {
            case 0:
                // Walk: four 2-pixel steps along the heading, cycling frames such as 1, 0, 2, 0
                // for heading 0.
                if (this.type != 3) {
                    switch (this.direction) {
                        case 0:
                            this.frameIds = new byte[]{1, 0, 2, 0};
                            this.dxs = new byte[]{0, 0, 0, 0};
                            this.dys = new byte[]{-2, -2, -2, -2};
                            break;
                        case 1:
                            this.frameIds = new byte[]{4, 3, 5, 3};
                            this.dxs = new byte[]{2, 2, 2, 2};
                            this.dys = new byte[]{0, 0, 0, 0};
                            break;
                        case 2:
                            this.frameIds = new byte[]{7, 6, 8, 6};
                            this.dxs = new byte[]{0, 0, 0, 0};
                            this.dys = new byte[]{2, 2, 2, 2};
                            break;
                        case 3:
                            this.frameIds = new byte[]{10, 9, 11, 9};
                            this.dxs = new byte[]{-2, -2, -2, -2};
                            this.dys = new byte[]{0, 0, 0, 0};
                            break;
                    }
                } else {
                    // Type 3 has no walk frames, so it stays in place on its heading frame for
                    // four steps.
                    this.frameIds = new byte[]{this.direction, this.direction, this.direction, this.direction};
                    this.dxs = new byte[]{0, 0, 0, 0};
                    this.dys = new byte[]{0, 0, 0, 0};
                    break;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // States 1 to 4 turn to heading state-1 in a single motionless step. For example,
                // state 3 sets direction 2 and frame 6, or frame 2 for type 3.
                this.direction = (byte) (this.state - 1);
                if (this.type != 3) {
                    this.frameIds = new byte[]{(byte) (this.direction * 3)};
                    this.dxs = new byte[]{0};
                    this.dys = new byte[]{0};
                    break;
                } else {
                    this.frameIds = new byte[]{this.direction};
                    this.dxs = new byte[]{0};
                    this.dys = new byte[]{0};
                    break;
                }
            case 5:
                // The attack holds one frame for four steps. Types 0, 1 and 4 use frame
                // 12+direction, types 2, 5 and 6 use the standing frame, and type 3 uses its
                // heading frame.
                switch (this.type) {
                    case 0:
                    case 1:
                        this.frameIds = new byte[]{(byte) (this.direction + 12), (byte) (this.direction + 12), (byte) (this.direction + 12), (byte) (this.direction + 12)};
                        break;
                    case 2:
                    case 5:
                    case 6:
                        this.frameIds = new byte[]{(byte) (this.direction * 3), (byte) (this.direction * 3), (byte) (this.direction * 3), (byte) (this.direction * 3)};
                        break;
                    case 3:
                        this.frameIds = new byte[]{this.direction, this.direction, this.direction, this.direction};
                        break;
                    case 4:
                        this.frameIds = new byte[]{(byte) (this.direction + 12), (byte) (this.direction + 12), (byte) (this.direction + 12), (byte) (this.direction + 12)};
                        break;
                }
                this.dxs = new byte[]{0, 0, 0, 0};
                this.dys = new byte[]{0, 0, 0, 0};
                // Types 0 and 1 attack without a shot. The others spawn one at the top of the
                // frame facing up, at the right edge facing right, at the anchor facing down and
                // at the left edge facing left. For example, type 2 facing right at x 100 uses
                // frame 3 and spawns at 100-19+27 = 108.
                if (this.type != 0 && this.type != 1) {
                    switch (this.direction) {
                        case 0:
                            spawnShot(this.posX, this.posY - FRAME_RECTS[this.type][this.frameIds[0]][5]);
                            break;
                        case 1:
                            spawnShot((this.posX - FRAME_RECTS[this.type][this.frameIds[0]][4]) + FRAME_RECTS[this.type][this.frameIds[0]][2], this.posY);
                            break;
                        case 2:
                            spawnShot(this.posX, this.posY);
                            break;
                        case 3:
                            spawnShot(this.posX - FRAME_RECTS[this.type][this.frameIds[0]][4], this.posY);
                            break;
                    }
                }
                break;
        }
        // count follows the built arrays, and step restarts at 0, so update replays the new action
        // from its first entry.
        if (this.frameIds != null) {
            this.count = (byte) this.frameIds.length;
        } else {
            this.count = 0;
        }
        this.step = 0;
    }

    /**
     * Takes the first inactive slot among the first slotCount. With none free, the shot is dropped
     * without notice.
     */
    public void spawnShot(int x, int y) {
        for (byte i = 0; i < this.slotCount; i++) {
            if (!this.shots[i].active) {
                this.shots[i].spawn(x, y, this.direction, this.type);
                return;
            }
        }
    }
}
