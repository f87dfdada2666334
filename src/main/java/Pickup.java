import javax.microedition.lcdui.Graphics;

/**
 * Tables are indexed by dirIndex = (type - 2) * 4 + direction, from 0 to 19. dirIndex % 4
 * gives the heading: 0 up, 1 right, 2 down, 3 left.
 */
public class Pickup
{
    /**
     * Example: dirIndex 9 moves 5 pixels per update, lives for 50 pixels and takes 5 life.
     */
    public static final byte[] speeds =     { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5,   5, 4, 4, 4, 4, 3, 3, 3, 3 };
    public static final byte[] ranges =     {30,30,30,30,40,40,40,40,50,50,50,  50,40,40,40,40,30,30,30,30};
    public static final byte[] powers =     { 4, 4, 4, 4, 2, 2, 2, 2, 5, 5, 5, 5, 6, 6, 6, 6, 8, 8, 8, 8 };
    
    public GameCanvas game;
    
    public boolean active;  // whether the shot is in flight
    public int originX;
    public int originY;     // coordinates of origin
    public int posX;
    public int posY;     // coordinates of current position
    
     public byte[] frames;
    public static byte dirIndex;
    public byte dx;
    public byte dy;
    public byte power;
    
    public int left;
    public int right;
    public int top;
    public int bottom;     // boundaries used for crash detection
    
    private byte frameIndex;
   
    /** Creates a new inactive shot */
    public Pickup(GameCanvas g)
    {      
        frameIndex = 0;
        game = g;
        active = false;
    }

    /** Sets the shot in flight and sets it up */
    public void spawn(int x, int y, byte direction, byte type)
    {
  
        // type must be 2 to 6 and direction 0 to 3. Other values leave frames as they were
        // and push dirIndex outside the 20 table entries.
        active=true;
        posX = x;
        originX = x;
        posY = y;
        originY = y;
        // Types 2 to 4 use one still image equal to direction. Type 5 uses four images
        // starting at direction * 4, and 6 uses five starting at direction * 5; for example,
        // type 6 with direction 2 cycles images 10 to 14. posY and originY shift by the same
        // amount, so the distance travelled starts at zero.
        switch (type)
        {
             case 2:
                switch (direction)
                {
                    case 0:
                        frames = new byte[] { direction};
                        break;
                    case 1:
                        frames = new byte[] { direction};
                        originY -= 22;
                        posY -= 22;
                        break;
                    case 2:
                        frames = new byte[] { direction};
                        break;
                    case 3:
                        frames = new byte[] { direction};
                        originY -= 22;
                        posY -= 22;
                        break;
                }
                break;
              case 3:
                switch (direction)
                {
                    case 0:
                        frames = new byte[] { direction};
                        break;
                    case 1:
                        frames = new byte[] { direction};
                        break;
                    case 2:
                        frames = new byte[] { direction};
                        break;
                    case 3:
                        frames = new byte[] { direction};
                        break;
                }
                break;
            case 4:

                switch (direction)
                {
                    case 0:
                        frames = new byte[] { direction};
                        originY -= 12;
                        posY -= 12;
                        break;
                    case 1:
                        frames = new byte[] { direction};
                        originY -= 20;
                        posY -= 20;
                        break;
                    case 2:
                        frames = new byte[] { direction};
                        break;
                    case 3:
                        frames = new byte[] { direction};
                        originY -= 20;
                        posY -= 20;
                        break;
                }
                break;
                  case 5:

                switch (direction)
                {
                    case 0:
                        frames = new byte[] { (byte)(direction * 4),
                            (byte)(direction * 4 + 1),
                            (byte)(direction * 4 + 2),
                            (byte)(direction * 4 + 3)
                             };
                        break;
                    case 1:
                        frames = new byte[] { (byte)(direction * 4),
                            (byte)(direction * 4 + 1),
                            (byte)(direction * 4 + 2),
                            (byte)(direction * 4 + 3)
                             };
                        originY -= 10;
                        posY -= 10;
                        break;
                    case 2:
                        frames = new byte[] {  (byte)(direction * 4),
                            (byte)(direction * 4 + 1),
                            (byte)(direction * 4 + 2),
                            (byte)(direction * 4 + 3)
                             };
                        break;
                    case 3:
                        frames = new byte[] { (byte)(direction * 4),
                            (byte)(direction * 4 + 1),
                            (byte)(direction * 4 + 2),
                            (byte)(direction * 4 + 3)
                                         };
                        originY -= 10;
                        posY -= 10;
                        break;
                }
                break;
                   case 6:

                switch (direction)
                {
                    case 0:
                        frames = new byte[] {(byte)(direction * 5),
                            (byte)(direction * 5 + 1),
                            (byte)(direction * 5 + 2),
                            (byte)(direction * 5 + 3),
                            (byte)(direction * 5 + 4)
                             };
                         break;
                    case 1:
                         frames = new byte[] {(byte)(direction * 5),
                            (byte)(direction * 5 + 1),
                            (byte)(direction * 5 + 2),
                            (byte)(direction * 5 + 3),
                            (byte)(direction * 5 + 4)
                             };

                         originY -= 12;
                        posY -= 12;
                        break;
                    case 2:
                         frames = new byte[] {(byte)(direction * 5),
                            (byte)(direction * 5 + 1),
                            (byte)(direction * 5 + 2),
                            (byte)(direction * 5 + 3),
                            (byte)(direction * 5 + 4)
                             };
                        break;
                    case 3:
                         frames = new byte[] {(byte)(direction * 5),
                            (byte)(direction * 5 + 1),
                            (byte)(direction * 5 + 2),
                            (byte)(direction * 5 + 3),
                            (byte)(direction * 5 + 4)
                             };
                        originY -= 12;
                        posY -= 12;
                        break;
                }
                break;
            default:
                break;
    
        }
        // Example: type 4 with direction 1 gives 9, so speed 5, range 50, heading right.
        dirIndex = (byte)((type - 2) * 4 + direction);
        power = powers[dirIndex];
        // Only the heading comes from the case. The step size comes from speeds, so all five cases
        // in a group move the same way at different speeds.
        switch (dirIndex)
        {
            case 0:
            case 4:
            case 8:
            case 12:
               case 16:
                dx = 0;
                dy = (byte)(-1 * speeds[dirIndex]);
                
                break;
            case 1:
            case 5:
            case 9:
            case 13:
               case 17:
                dx = speeds[dirIndex];
                dy = 0;
             
                break;
            case 2:
            case 6:
            case 10:
                case 14:
               case 18:
                dx = 0;
                dy = speeds[dirIndex];
              
                break;
            case 3:
            case 7:
            case 11:
                case 15:
               case 19:
                dx = (byte)(-1 * speeds[dirIndex]);
                dy = 0;
              
                break;
        }
        
        // The hit box is the first frame's image centred on the position, matching the centred
        // anchor in draw. update shifts it by dx and dy, so it is never recomputed while the shot
        // moves.
        left = posX - game.shotImages[frames[0]].getWidth() / 2;
        right = left + game.shotImages[frames[0]].getWidth();
        top = posY - game.shotImages[frames[0]].getHeight() / 2;
        bottom = top + game.shotImages[frames[0]].getHeight();
    }
    
    /** Updates the shot */
    public void update()
    {
            // Movement is along one axis, so this sum equals the distance travelled. The test runs
            // before moving: with speed 3 and range 30 the shot reaches 33 and is removed on the
            // 12th update.
            if(Math.abs(posX + posY - originX - originY) > ranges[dirIndex])
        {
            active = false;
        }
        else
        {
            posX += dx;
            posY += dy;
            
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        }
    }
    
    /** Draws the shot */
    public void draw(Graphics g)
    {
        // The frame advances on every draw, so animation speed follows the draw rate. With several
        // frames, the first draw shows frame 1.
        g.drawImage(  game.shotImages[frames[nextFrame(frames.length)]],
                posX - game.cameraX,
                posY - game.cameraY,
                Graphics.VCENTER+Graphics.HCENTER);
        
    }
    
    /** Advances the animation frame, wrapping around at length */
    public int nextFrame(int length)
    {
        // spawn does not reset frameIndex, so the >= test also wraps a value left from a longer
        // animation. A length of 1 always yields 0.
        frameIndex++;
        if(frameIndex >= length)
        {
            frameIndex = 0;
        }
        return frameIndex;
    }
}
