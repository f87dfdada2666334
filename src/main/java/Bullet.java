/*
 * A projectile that is launched from a point in one of four directions at one of three speed
 * tiers. Each update moves it a fixed step until it has travelled past its range, and then it
 * turns inactive. Drawing clips one frame out of the hero sheet. launch must come before update or
 * draw, because dir indexes every table.
 */
import javax.microedition.lcdui.Graphics;

public class Bullet
{
  
       /**
        * One row per dir: source x and source y in heroImage, width, height, anchor x, anchor y.
        * dir is tier*4 + heading, with heading 0 up, 1 right, 2 down and 3 left, as launch's
        * switch assigns them. Even rows are 4x6 vertical shots and odd rows are 6x4 horizontal
        * ones.
        */
       public static final short[][] sprites = {
                { 218, 37, 4, 6, 2, 3},
                { 222, 37, 6, 4, 3, 2},
                { 218, 37, 4, 6, 2, 3},
                { 222, 37, 6, 4, 3, 2},
      
                { 218, 43, 4, 6, 2, 3},
                { 222, 43, 6, 4, 3, 2},
                { 218, 43, 4, 6, 2, 3},
                { 222, 43, 6, 4, 3, 2},

                { 218, 49, 4, 6, 2, 3},
                { 222, 49, 6, 4, 3, 2},
                { 218, 49, 4, 6, 2, 3},
                { 222, 49, 6, 4, 3, 2}
    };

    /** Horizontal and vertical steps used for movement */
    public static final byte[] speeds = { 4, 4, 4, 4, 6, 6, 6, 6,7,7,7,7 };
    /**
     * Travel limit per dir. For example, dir 5 moves 6 px a step: after ten moves it has gone 60,
     * which is not past the limit, so it moves to 66 and is deactivated on the next update.
     */
    public static final byte[] ranges = { 40, 40, 40, 40, 60, 60, 60, 60 ,70,70,70,70};
    public static final byte[] animDelays = { 1, 1, 1, 1, 2, 2, 2, 2,3,3,3,3};
    
    public Game game;
    
    public boolean active;  // whether the bullet is in flight
    public int startX;
    public int startY;     // starting coordinates
    public int posX;
    public int posY;     // coordinates of current position
    
    public byte dir;
    public byte dx;
    public byte dy;        // horizontal and vertical steps used for movement
    public byte animDelay;
    
     public int left;
    public int right;
    public int top;
    public int bottom;
    /** Creates a new bullet object, which starts inactive */
    public Bullet(Game g)
    {
        game = g;
        active = false;
    }
    
    /** Sets the bullet as active and sets it up
     * @param direction The index of the sprite used for bullet image */
    public void launch(int x, int y, byte direction)
    {
        active = true;
        posX = x;
        startX = x;
        posY = y;
        startY = y;
        dir = direction;
        animDelay = animDelays[dir];
        
        // Each group of cases shares one heading across the three tiers. Screen y grows downward,
        // so heading 0 gets a negative dy.
        switch(dir)
        {
            case 0:
            case 4:
            case 8:
                dx = 0;
                dy = (byte)(-1 * speeds[dir]);
                break;
            case 1:
            case 5:
            case 9:
                dx = speeds[dir];
                dy = 0;
                break;
            case 2:
            case 6:
            case 10:
                dx = 0;
                dy = speeds[dir];
                break;
            case 3:
            case 7:
            case 11:
                dx = (byte)(-1 * speeds[dir]);
                dy = 0;
                break;
        }
       // Box from the anchor. For example, dir 1 launched at (100,50) gives left 97, right 103,
       // top 48 and bottom 52.
       left = posX - sprites[dir][4];
        right = left + sprites[dir][2];
        top = posY - sprites[dir][5];
        bottom = top + sprites[dir][3];
    }
    
    /** Updates the bullet */
    public void update()
    {
        // Only one axis ever moves, so the coordinate sum minus the start sum is the distance
        // travelled. The check runs before the move, so the bullet can end one step beyond its
        // range.
        if(Math.abs(posX + posY - startX - startY) > ranges[dir])
        {
            active = false;
        }
        else
        {
            posX += dx;
            posY += dy;
            
            // The box shifts with the position, so it keeps the offsets that launch gave it.
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        }
    }
    
    /** Draws the bullet */
    public void draw(Graphics g)
    {
        // Screen position is the world anchor minus the sprite anchor minus the camera offset.
        int drawx = posX - sprites[dir][4] - game.cameraX;
        int drawy = posY - sprites[dir][5] - game.cameraY;
        short dx = sprites[dir][0];
        short dy = sprites[dir][1];

        // Clipping to the frame size and drawing the whole sheet shifted back by the source origin
        // shows only this frame. The clip is then restored to the full screen so later drawing is
        // not cut off.
        g.setClip(drawx, drawy, 
                sprites[dir][2], sprites[dir][3]);
        g.drawImage(game.heroImage, drawx - dx, drawy - dy, 0);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);

    }
}
