/*
 * The player character. An action builds per-step frame and movement arrays, and each call to step
 * plays one entry, moving the position and its collision box together. Walking goes 3 pixels a
 * step; it waits while game.isBlocked reports a block and stops on leaving the map. Attacking
 * picks a frame by weapon level and launches a Bullet from the shared pool in front of the hero.
 * initAt must place the hero before stepping or drawing, since it sets the facing and the box.
 */
import javax.microedition.lcdui.Graphics;

public class Hero
{
    /**
     * Frame rectangles {source x, source y, width, height, anchor x, anchor y} in heroImage.
     * Frames 0..11 walk, three per facing. Attack frames are 12..15 at level 0, 16..19 at level 1
     * and 20..23 at level 2, indexed base + facing.
     */
    public static final short[][] sprites = {
                { 0, 0, 16, 32, 8, 25},
                {16, 0, 16, 32, 8, 25},
                {32, 0, 16, 32, 8, 25},
                {48, 0, 10, 32, 5, 25},
                {58, 0, 16, 32, 8, 25},
                {74, 0, 16, 32, 8, 25},
                {90, 0, 16, 32, 8, 25},
                {106, 0, 16, 32, 8, 25},
                {122, 0, 16, 32, 8, 25},
                {138, 0, 10, 32, 5, 25},
                {148, 0, 16, 32, 8, 25},
                {164, 0, 16, 32, 8, 25},
                {180, 0, 12, 38, 6, 29},
                {192, 0, 27, 32, 7, 25},
              
                { 0, 38, 12, 32, 6, 25},
                { 12, 32, 27, 32, 19, 25},
                { 39, 32, 13, 40, 6, 33},
                { 52, 36, 36, 32, 7, 25},
                { 90, 36, 12, 32, 6, 25},
                { 106, 32, 36, 32, 28, 25},
                { 143, 36, 13, 45, 6, 38},
                { 162, 44, 36, 32, 7, 25},
                { 200, 38, 12, 38, 6, 25},
                { 220, 0, 36, 32, 28, 25},
    };

     public Game game;
    public boolean active;  
    public byte delay;
    public byte maxDelay; 
    public byte level;      // current weapon level
     
    public int posX;
    public int posY;     // coordinates of current position
    
    public byte facing;
    public boolean idle; 
    
     public byte state;
    public byte frame;
    public byte dx;
    public byte dy;
    
    /**
     * frameCount is the length of frames; frameIndex is the next entry step will play.
     */
    public byte frameCount;
    public byte frameIndex;
     
    public byte[] frames;
    public byte[] dxs;
    public byte[] dys;
    
    public int left;
    public int right;
    public int top;
    public int bottom;     // boundaries used for crash detection
    
    public byte poolSize;           // number of bullet objects
    public Bullet[] bullets;        // bullet pool
    
    /** Creates a new hero object with the specific
     * bullet pool size */
    public Hero(Game g, byte p, Bullet[] b)
    {
      
        game = g;
        poolSize = p;
        bullets = b;
        maxDelay = 30;
    }
    /**
     * Bullet.draw reads game.heroImage too, so bullets need this image loaded as well.
     */
    public void loadImage()
    {
       game.heroImage = game.loadImage("/hero/hero.png");
    }
    
    public void releaseImage()
    {
        game.heroImage = null;
    }
    
    /** Sets the hero as active */
    public void activate()
    {
        active = true;
        delay = 30;
        level = 0;
    }
       /** Sets the weapon level of the hero */
    public void setLevel(byte weaponlvl)
    {
        // loadFrames only has attack frames for levels 0 to 2, and Bullet only has rows for those
        // levels, so callers keep the level in that range.
        level = weaponlvl;
    }
    
     /** Makes the hero start performing specific action */
    public void startAction(byte action)
    {
        // resetAnim runs before state changes, so whether the current frame is kept depends on the
        // previous state.
        resetAnim();
        state=action;
        loadFrames(state);
        idle=false;
        
       
    }
    
 /** Sets the animation of the hero to be idle */
    public void resetAnim()
    {
        idle = true;
        // After an attack (state 5) the attack frame stays shown while idle.
        if (state != 5)
        frame = (byte)(facing * 3);// standing frame for the current facing
        dx = 0;
        dy = 0;
        frameIndex = 0;
    }
    
    /** Continues performing the current action */
    public void step()
    {
        if(!idle)
        {
            if(frameIndex < frameCount)
            {
                frame = frames[frameIndex];
                dx = dxs[frameIndex];
                dy = dys[frameIndex];
                
                // A blocked step returns without advancing frameIndex or going idle, so the same
                // step is retried on the next call.
                if(game.isBlocked(posX + dx, posY + dy, facing))
                {  return;    }// Collision
                
                // Leaving the map ends a walk at once; other actions are not checked against the
                // map.
                if((state == 0) && (!game.isInsideMap(posX + dx, posY + dy)))
                {  resetAnim();      }// Out of map, stop action
                else
                {
                    posX += dx;
                    posY += dy;
                    
                    left += dx;
                    right += dx;
                    top += dy;
                    bottom += dy;
          frameIndex++;
                    
                    // For example, a walk of four steps moves 12 pixels over four calls and then
                    // goes idle.
                    if(frameIndex >= frameCount)
                    {
                        idle = true;
                    }
                }
            }
        }
        else
        {   resetAnim();    }
    }
    
    
    /** Draws the hero */
    public void draw(Graphics g)
    {
        // The anchor is placed at posX, posY relative to the camera; the clip limits the drawn
        // sheet to this frame.
        int drawx = posX - sprites[frame][4] - game.cameraX;
        int drawy = posY - sprites[frame][5] - game.cameraY;
        short dx = sprites[frame][0];
        short dy = sprites[frame][1];

        g.setClip(drawx, drawy, 
                sprites[frame][2], sprites[frame][3]);
        g.drawImage(game.heroImage, drawx - dx, drawy - dy, 0);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
    }
    public void loadFrames(int state)
    {
        frames = null;
        dxs = null;
        dys = null;
        
        // Only states 0 to 5 build arrays; any other state leaves them null and frameCount 0.
        switch(this.state)
        {
            case 0:
                switch(facing)
                {
                    case 0:
                        frames = new byte[] { 1, 0, 2, 0 } ;
                        dxs = new byte[] { 0, 0, 0, 0};
                        dys = new byte[] { -3, -3, -3, -3};
                        break;
                    case 1:
                        frames = new byte[] { 4, 3, 5, 3 };
                        dxs = new byte[] { 3, 3, 3, 3};
                        dys = new byte[] { 0, 0, 0, 0 };
                        break;
                    case 2:
                        frames = new byte[] { 7, 6, 8, 6 } ;
                        dxs = new byte[] { 0, 0, 0, 0};
                        dys = new byte[] { 3, 3, 3, 3};
                        break;
                    case 3:
                        frames = new byte[] { 10, 9, 11, 9 };
                        dxs = new byte[] { -3, -3, -3, -3};
                        dys = new byte[] { 0, 0, 0, 0 };
                        break;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                //langsung berdiri 
                facing = (byte)(this.state - 1);
                frames = new byte[] { (byte)(3*facing)};
                dxs = new byte[] { 0};
                dys = new byte[] { 0 };
                break;
                
            case 5:
                //setting frame serangan + tembakan
                switch(level)
                {
                    case 0:
                        frames = new byte[]
                        {
                            (byte)(12+facing),
                            (byte)(12+facing),
                            (byte)(12+facing),
                            (byte)(12+facing)
                        };
                        break;
                    case 1:
                        frames = new byte[]
                        {
                            (byte)(16+facing),
                            (byte)(16+facing),
                            (byte)(16+facing),
                            (byte)(16+facing)
                        };
                        break;
                    case 2:
                        frames = new byte[]
                        {
                            (byte)(20+facing),
                            (byte)(20+facing),
                            (byte)(20+facing),
                            (byte)(20+facing)
                        };
                      
                        break;
                }
                // The attack holds its frame for four motionless steps while the launched bullet
                // moves on its own updates.
                dxs = new byte[] { 0, 0, 0, 0};
                dys = new byte[] { 0, 0, 0, 0};
                
                // fire a bullet in the facing direction
                switch(facing)
                {
                    case 0:
                        fire(posX,posY - sprites[ frames[0]][5], (byte)(level * 4 + facing));
                        break;
                    case 1:
                        fire(posX - sprites[frames[0]][4]  + sprites[frames[0]][2], posY-15 , (byte)(level * 4 + facing));
                        break;
                    case 2:
                        fire(posX,posY - sprites[frames[0]][5] + sprites[frames[0]][3], (byte)(level * 4 + facing));
                        break;
                    case 3:
                        fire(posX - sprites[frames[0]][4] ,posY-15 , (byte)(level * 4 + facing));
                        break;
                }
                break;
                
        }
        
        if(frames != null)
        {   frameCount = (byte)frames.length;   }
        else
        {   frameCount = 0;     }
        
        frameIndex = 0;
    }
    /**
     * Launches the first inactive bullet among the first poolSize. If all of them are in flight,
     * the shot is skipped.
     */
    public void fire(int x,int y,byte dir)
    {//mencari bullet nganggur buat ditembakin
        for(byte i=0;i<poolSize;i++)
        {
            if(!bullets[i].active)
            {
                bullets[i].launch(x,y,dir);
                return;
            }
        }
    }
    /**
     * Places the hero standing on a heading. The box spans 8 pixels either side of x, from 25
     * above y to 7 below it. state -1 marks that no action has run yet.
     */
    public void initAt(int x, int y, byte dir)
    {
        posX = x;
        posY = y;
        facing = dir;
        frame = (byte)(facing * 3);// standing frame for the current facing
        dx = 0;
        dy = 0;  
        
        state = -1;
        idle = true;
        
        left = posX - 8;
        right = posX + 8;
        top = posY - 25;
        bottom = posY + 7;
         
    }
   
}
