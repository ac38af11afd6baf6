/*
 * Moves one ball along a lane between two walls and resolves its contacts with the obstacles of a
 * level. The ball travels in straight segments. Each update adds to travel and recomputes x and y
 * from the anchor point, the angle and a fixed-point sine table. Energy sets the step size and
 * decays over time. A wall hit reflects the angle and starts a new segment at the wall. Obstacle
 * contacts either change energy (types 1 and 2) or redirect the ball and restart the segment (type
 * 0). The constructor loads the ball frames and obstacle images and builds the level's obstacle
 * list, and update moves the sprite that paintBall later draws.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DashBall
{
    /**
     * Top-left corner of the ball sprite in world coordinates; update derives cameraY from y.
     */
    int x;
    int y;
    /**
     * Direction in degrees: x follows the cosine and y the sine, so 270 moves straight toward
     * smaller y and 90 toward larger y.
     */
    int angle;
    /**
     * Speed of the ball: each update adds energy, rounded up to even, to travel (energy 5 adds 6).
     * It drops over time, on wall bounces and on obstacle contacts, and at 0 the ball no longer
     * moves.
     */
    int energy;
    /**
     * Distance covered along the angle since the anchor; it is set back to 0 whenever a bounce or
     * type-0 hit starts a new segment.
     */
    int travel;
    /**
     * Start point of the current straight segment; the movement loop computes x and y from it
     * instead of stepping them.
     */
    int anchorX;
    int anchorY;
    /**
     * Index into frames: 0 while idle, 0..8 after a right-wall bounce and 1..9 after a left-wall
     * bounce.
     */
    int frame;
    /**
     * Counts updates while energy is positive and paces the energy decay.
     */
    private int tick;
    private int width;
    private int level;
    // screen height and horizontal wall bounds
    private int screenHeight;
    private int leftWall;
    private int rightWall;
    // movement direction, drives the animation
    private int state;
    /**
     * The values state takes after a left (2) or right (1) wall bounce; 0 means no wall has been
     * hit yet.
     */
    private int stateLeft;
    private int stateRight;

    // fixed-point sine (16384 = 1.0), angle in degrees
    private static int sin(int i)
    {
        // Brings negative angles into 1..360, so -90 gives 270 and -360 gives 360; angles above
        // 360 wrap by remainder, so 450 gives 90.
        if(i < 0)
            i = i % 360 + 360;
        else
        if(i > 360)
            i %= 360;
        // Each quadrant mirrors or negates the 0..90 table: 150 reads entry 30, while 210 and 330
        // both read minus entry 30.
        if(i < 91)
            return sinTable[i];
        if(i < 181)
            return sinTable[180 - i];
        if(i < 271)
            return -sinTable[i - 180];
        else
            return -sinTable[360 - i];
    }

    /**
     * Vertical drawing offset, kept by update within minCameraY..0.
     */
    public int cameraY;
    /**
     * Lowest camera offset; with screenHeight 320 the camera stays within -385..0.
     */
    private int minCameraY = -385;

    /**
     * Starts a new segment at the current position but leaves travel as it is, so the next update
     * still adds the existing travel to the new anchor.
     */
    public final void resetAnchor()
    {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Runs once per frame in this order: camera, animation frame, energy decay and movement, then
     * collision. The camera centres on y: y 100 gives cameraY 100 - 160 = -60, anything
     * above 160 holds it at 0, and anything below -225 holds it at -385.
     */
    public final void update()
    {
        // camera
        if(y > screenHeight >> 1)
            cameraY = 0;
        else
        if(y < minCameraY + (screenHeight >> 1))
            cameraY = minCameraY;
        else
            cameraY = y - (screenHeight >> 1);
        // animation frame
        if(energy <= 1 || state == 0)
        {
            // An idle or nearly stopped ball shows frame 0.
            frame = 0;
        } else
        {
            // After a right bounce frames count up 0..8 and wrap to 0; after a left bounce they
            // count down 9..1 and wrap to 9, so the rotation direction follows the last wall hit.
            if(state == stateRight)
            {
                frame++;
                if(frame >= 9)
                    frame = 0;
            } else
            if(state == stateLeft)
            {
                frame--;
                if(frame <= 0)
                    frame = 9;
            }
        }
        // energy
        if(energy > 0)
        {
            // Decay slows as energy falls: above 5 one point is lost every 8th tick, from 3 to 5
            // every 10th tick, and at 1 or 2 every 12th tick.
            tick++;
            if(energy > 5)
            {
                if(tick % 8 == 0)
                    energy--;
            } else
            if(energy > 2)
            {
                if(tick % 10 == 0)
                    energy--;
            } else
            if(tick % 12 == 0)
                energy--;
            // advance along the current angle in steps of 2
            int bounced = 0;
            // Steps of 2 up to energy test each intermediate position against the walls before the
            // ball can pass them; energy 5 tests travel plus 2, 4 and 6.
            int baseTravel = travel;
            int n = 0;
            while(n < energy)
            {
                n += 2;
                if(state == 0 || state == 1 || state == 2)
                {
                    travel = baseTravel + n;
                    // sin(90 - angle) is the cosine. At angle 270 the cosine is 0 and the sine
                    // -16384, so travel 10 gives x = anchorX and y = anchorY - 10.
                    x = anchorX + (travel * sin(90 - angle) >> 14);
                    y = anchorY + (travel * sin(angle) >> 14);
                }

                if(energy <= 0)
                {
                    energy = 0;
                    tick = bounced = 0;
                    anchorX = x;
                    anchorY = y;
                } else
                {
                    // Left wall: x is put 1 px inside the wall and the angle is mirrored about the
                    // vertical, so 135 becomes 45 and 225 becomes 315.
                    if(x <= leftWall)
                    {
                        x = leftWall + 1;
                        if(angle > 180)
                            angle = 540 - angle;
                        else
                            angle = 180 - angle;
                        bounced = 1;
                        state = stateLeft;
                    } else
                    if(x + width >= rightWall)
                    {
                        // The right edge is x + width, so x stays within 67..150; 60
                        // becomes 120 and 300 becomes 240.
                        x = (rightWall - width) - 1;
                        if(angle < 90)
                            angle = 180 - angle;
                        else
                            angle = 540 - angle;
                        bounced = 1;
                        state = stateRight;
                    }
                    // A bounce starts a new segment at the wall, so later movement follows the
                    // reflected angle from here.
                    if(bounced != 0)
                    {
                        anchorX = x;
                        anchorY = y;
                        travel = 0;
                    }
                } if(bounced != 0)
                {
                    // Each bounce costs 2 energy and ends this update's movement. Energy 2 becomes
                    // 1, so the ball keeps creeping, while energy 1 becomes 0 and stops it.
                    energy -= 2;
                    if(energy < 0)
                    {
                        energy = 0;
                        break;
                    }
                    if(energy <= 0)
                        energy = 1;
                    break;
                }
            }

        }
        // The sprite is moved before the collision pass because collidesWith uses sprite
        // positions; the false argument compares bounding rectangles, not pixels.
        frames[frame].setPosition(x, y);
        // collision
        if(obstacles != null)
        {
            // Obstacles are tested in array order, and each can change angle, anchor and energy,
            // so a later obstacle sees what an earlier one did in the same update.
            for(int i = 0; i < obstacles.length; i++)
            {
                Obstacle obs = obstacles[i];
                boolean hit = false;
                // type stays -1 when no type-0 side matches, and then the switch changes nothing
                // and hit stays false.
                int type = -1;
                // Contacts count only while the ball has energy, so a stopped ball overlapping an
                // obstacle is left alone.
                if(obs.sprite.collidesWith(frames[frame], false) && energy > 0)
                {
                    if(obs.type == 1)
                    {
                        // Moving toward smaller y (angles 181..359) over the obstacle's inner span
                        // pins x to the obstacle's x + 8 and sets the angle to 270. anchorY and
                        // travel are kept, so the segment continues from them.
                        if(angle > 180 && angle < 360 && x > obs.sprite.getX() + 3 && x < obs.sprite.getX() + obs.sprite.getWidth())
                        {
                            anchorX = obs.sprite.getX() + 8;
                            angle = 270;
                        }
                        // hitCount counts contacts with this obstacle across updates. With the
                        // ball's top in the upper half, every 4th contact adds 1 energy. In the
                        // lower half, every 5th contact removes 1 above energy 5, and every 7th
                        // contact does so otherwise.
                        if(y < obs.sprite.getY() + obs.sprite.getHeight() / 2)
                        {
                            obs.hitCount++;
                            if(obs.hitCount % 4 == 0)
                                energy++;
                        } else
                        if(energy > 0)
                        {
                            obs.hitCount++;
                            if(energy > 5)
                            {
                                if(obs.hitCount % 5 == 0)
                                    energy--;
                            } else
                            if(energy > 2)
                            {
                                if(obs.hitCount % 7 == 0)
                                    energy--;
                            } else
                            if(obs.hitCount % 7 == 0)
                                energy--;
                        }
                    }
                    // The quarter lines use integer division: height 40 at y 100 puts them at 110,
                    // 120 and 130.
                    if(obs.type == 2)
                    {
                        // Same pinning to obstacle x + 8 and angle 270 as type 1.
                        if(angle > 180 && angle < 360 && x > obs.sprite.getX() + 3 && x < obs.sprite.getX() + obs.sprite.getWidth())
                        {
                            anchorX = obs.sprite.getX() + 8;
                            angle = 270;
                        }
                        // From the first-quarter line to the middle the ball is slowed like the
                        // lower half of type 1; the third quarter gives 1 energy every 4th contact,
                        // the last quarter slows it again. Above the first quarter the final else
                        // gives 1 energy every 3rd contact.
                        if(y >= obs.sprite.getY() + obs.sprite.getHeight() / 4 && y < obs.sprite.getY() + obs.sprite.getHeight() / 2)
                        {
                            if(energy > 0)
                            {
                                obs.hitCount++;
                                if(energy > 5)
                                {
                                    if(obs.hitCount % 5 == 0)
                                        energy--;
                                } else
                                if(energy > 2)
                                {
                                    if(obs.hitCount % 7 == 0)
                                        energy--;
                                } else
                                if(obs.hitCount % 7 == 0)
                                    energy--;
                            }
                        } else
                        if(y >= obs.sprite.getY() + obs.sprite.getHeight() / 2 && y < obs.sprite.getY() + obs.sprite.getHeight() / 2 + obs.sprite.getHeight() / 4)
                        {
                            obs.hitCount++;
                            if(obs.hitCount % 4 == 0)
                                energy++;
                        } else
                        if(y >= obs.sprite.getY() + obs.sprite.getHeight() / 2 + obs.sprite.getHeight() / 4)
                        {
                            if(energy > 0)
                            {
                                obs.hitCount++;
                                if(energy > 5)
                                {
                                    if(obs.hitCount % 5 == 0)
                                        energy--;
                                } else
                                if(energy > 2)
                                {
                                    if(obs.hitCount % 6 == 0)
                                        energy--;
                                } else
                                if(obs.hitCount % 6 == 0)
                                    energy--;
                            }
                        } else
                        {
                            obs.hitCount++;
                            if(obs.hitCount % 3 == 0)
                                energy++;
                        }
                    }
                    // The bare else before the upper-half test pairs with the lower-half range
                    // test, because the inner corner chain ends in its own else.
                    if(obs.type == 0)
                    {
                        // Type 0 compares x/y with obs.x/obs.y. The lower half gives
                        // corners 4 and 5 or bottom 3. The upper half, tested with y + width,
                        // gives corners 1 and 2 or top 0. Centre hits cost 6 above energy 6,
                        // corners cost 3 above 8.
                        if(y <= obs.y + obs.sprite.getHeight() && y > obs.y + obs.sprite.getHeight() / 2 && x <= obs.x + obs.sprite.getWidth() && x + width >= obs.x)
                            if(x <= obs.x)
                            {
                                type = 4;
                                System.out.println("OBS BBLEFT");
                                if(energy > 8)
                                    energy -= 3;
                            } else
                            if(x + width >= obs.x + obs.sprite.getWidth())
                            {
                                type = 5;
                                System.out.println("OBS BBRIGHT");
                                if(energy > 8)
                                    energy -= 3;
                            } else
                            {
                                type = 3;
                                System.out.println("OBS BOTTOM");
                                if(energy > 6)
                                    energy -= 6;
                            }
                        else
                        if(y + width >= obs.y && y + width <= obs.y + obs.sprite.getHeight() / 2 && x <= obs.x + obs.sprite.getWidth() && x + width >= obs.x)
                        {
                            if(x <= obs.x)
                            {
                                type = 1;
                                System.out.println("OBS TTLEFT");
                                if(energy > 8)
                                    energy -= 3;
                            } else
                            if(x + width >= obs.x + obs.sprite.getWidth())
                            {
                                type = 2;
                                System.out.println("OBS TTRIGHT");
                                if(energy > 8)
                                    energy -= 3;
                            } else
                            {
                                type = 0;
                                System.out.println("OBS TOP");
                                if(energy > 6)
                                    energy -= 6;
                            }
                        }
                        // reposition angle when hit obs
                        switch(type)
                        {
                        // Top hit: a near-vertical angle (41..139) is mirrored, so 90 becomes 270;
                        // any other angle turns by 20 degrees, and values above 360 are brought
                        // back into range by sin's wrap.
                        case 0:
                            if(angle > 40 && angle < 140)
                                angle = 360 - angle;
                            else
                                angle += 20;
                            hit = true;
                            break;

                        case 3:
                            // Bottom hit mirrors the vertical direction, so 270 becomes 90, and
                            // moves y 4 px further toward larger y.
                            angle = 360 - angle;
                            hit = true;
                            y += 4;
                            break;

                        case 1:
                            // A shallow approach to the top-left corner leaves at 225, where the
                            // cosine is negative; the top-right corner uses 315, where it is
                            // positive.
                            if(angle > 40 && angle < 140)
                                angle = 360 - angle;
                            else
                                angle = 225;
                            hit = true;
                            break;

                        case 2:
                            if(angle > 40 && angle < 140)
                            {
                                angle = 360 - angle;
                                hit = true;
                            } else
                            {
                                angle = 315;
                                hit = true;
                            }
                            break;

                        case 4:
                            // Bottom-left turns the angle down by 25 above 230, or by 20 from 181
                            // to 230, and leaves other angles unchanged. Bottom-right turns it up
                            // by 25 below 300, or by 20 from 300 to 359.
                            if(angle > 230)
                                angle -= 25;
                            else
                            if(angle > 180)
                                angle -= 20;
                            hit = true;
                            break;

                        case 5:
                            if(angle < 300)
                                angle += 25;
                            else
                            if(angle < 360)
                                angle += 20;
                            hit = true;
                            break;
                        }
                        // A type-0 redirection starts a new segment at the contact point, so the
                        // new angle applies from here.
                        if(hit)
                        {
                            travel = 0;
                            anchorX = x;
                            anchorY = y;
                        }
                    }
                }
                if(hit)
                {
                    // Only type-0 redirections advance obs.frame, which wraps from 8 back to 0.
                    obs.frame++;
                    if(obs.frame > 8)
                        obs.frame = 0;
                }
            }

        }
    }

    public final void paintObstacles(Graphics g)
    {
        // Level 1 and levels outside 1..15 have no obstacle array, so this loop and the collision
        // pass do nothing.
        if(obstacles != null)
        {
            for(int i = 0; i < obstacles.length; i++)
                obstacles[i].sprite.paint(g);

        }
    }

    public final void paintBall(Graphics g)
    {
        // Nothing is drawn until active is set; the constructor leaves it false.
        if(active)
            frames[frame].paint(g);
    }

    /**
     * 91 entries, one per whole degree from 0 to 90; sin reads the other quadrants from them.
     */
    private static short sinTable[] = {
        0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 
        2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334, 
        5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943, 
        8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311, 
        10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365, 
        12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 
        14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191, 15296, 
        15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083, 
        16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 
        16384
    };
    private GameCanvas canvas;
    /**
     * The ten ball images dash0..dash9; frame selects the one that is moved and drawn.
     */
    Sprite frames[];
    /**
     * Block and hole arrays hold two images each, and slide and ice hold three, read from files
     * numbered from 1, so index 0 holds file 1.
     */
    private Image blockImages[];
    private Image holeImages[];
    private Image slideImages[];
    private Image iceImages[];
    boolean active;
    private Obstacle obstacles[];

    /**
     * The ball starts at angle 270 with energy 0, so it stays still until energy is given to it.
     */
    public DashBall(GameCanvas gameCanvas, int startX, int startY, int level)
    {
        cameraY = 0;
        // Lane bounds: with leftWall 66, rightWall 176 and width 25, x stays within 67..150.
        screenHeight = 320;
        leftWall = 66;
        rightWall = 176;
        stateLeft = 2;
        stateRight = 1;
        frames = new Sprite[10];
        blockImages = new Image[2];
        holeImages = new Image[2];
        slideImages = new Image[3];
        iceImages = new Image[3];
        canvas = gameCanvas;
        width = 25;
        this.x = startX;
        this.y = startY;
        angle = 270;
        state = 0;
        active = false;
        this.level = level;
        if(frames[0] == null)
        {
            try
            {
                // One loop loads all ten ball frames and, on passes 1..3, the obstacle images. An
                // IOException ends the loop, so every image after the failing file stays null.
                for(int i = 0; i < 10; i++)
                {
                    frames[i] = new Sprite(Image.createImage("/res/game/dash/dash" + i + ".png"));
                    if(i > 0)
                    {
                        if(i < 3)
                        {
                            blockImages[i - 1] = Image.createImage("/res/game/obs/tvblk" + i + ".png");
                            holeImages[i - 1] = Image.createImage("/res/game/obs/tvhole" + i + ".png");
                        }
                        if(i < 4)
                        {
                            slideImages[i - 1] = Image.createImage("/res/game/obs/tvslide" + i + ".png");
                            iceImages[i - 1] = Image.createImage("/res/game/obs/tvice" + i + ".png");
                        }
                    }
                }

            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            // Obstacles are placed relative to leftWall: type 0 entries redirect the ball, and
            // types 1 and 2 change its energy.
            switch(this.level)
            {
            case 1:
                break;

            case 2:
                obstacles = new Obstacle[1];
                obstacles[0] = new Obstacle(leftWall + 40, -69, holeImages[0], 0);
                break;

            case 3:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall + 8, 80, holeImages[0], 0);
                obstacles[1] = new Obstacle(leftWall + 50, -200, slideImages[1], 1);
                break;

            case 4:
                obstacles = new Obstacle[4];
                obstacles[0] = new Obstacle(leftWall - 8, 50, iceImages[0], 0);
                obstacles[1] = new Obstacle(leftWall + 75, 50, iceImages[0], 0);
                obstacles[2] = new Obstacle(leftWall + 75, -100, holeImages[1], 0);
                obstacles[3] = new Obstacle(leftWall - 8, -100, holeImages[0], 0);
                break;

            case 5:
                obstacles = new Obstacle[3];
                obstacles[0] = new Obstacle(leftWall + 30, -180, slideImages[2], 2);
                obstacles[1] = new Obstacle(leftWall + 75, 50, holeImages[1], 0);
                obstacles[2] = new Obstacle(leftWall - 8, 50, holeImages[0], 0);
                break;

            case 6:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall - 8, 80, blockImages[1], 0);
                obstacles[1] = new Obstacle(leftWall + 50, -200, slideImages[2], 2);
                break;

            case 7:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall, 100, blockImages[1], 0);
                obstacles[1] = new Obstacle(leftWall + 75, -150, holeImages[1], 0);
                break;

            case 8:
                obstacles = new Obstacle[3];
                obstacles[0] = new Obstacle(leftWall + 70, 110, iceImages[0], 0);
                obstacles[1] = new Obstacle(leftWall + 5, 20, slideImages[0], 1);
                obstacles[2] = new Obstacle(leftWall + 50, -200, slideImages[1], 1);
                break;

            case 9:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall + 55, 100, blockImages[0], 0);
                obstacles[1] = new Obstacle(leftWall + 55, -150, blockImages[0], 0);
                break;

            case 10:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall - 5, 85, blockImages[1], 0);
                obstacles[1] = new Obstacle(leftWall + 55, -190, blockImages[0], 0);
                break;

            case 11:
                obstacles = new Obstacle[1];
                obstacles[0] = new Obstacle(leftWall + 55, -20, iceImages[2], 0);
                break;

            case 12:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall, 100, iceImages[0], 0);
                obstacles[1] = new Obstacle(leftWall + 75, -150, holeImages[1], 0);
                break;

            case 13:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall, 100, iceImages[2], 0);
                obstacles[1] = new Obstacle(leftWall + 75, -150, iceImages[1], 0);
                break;

            case 14:
                obstacles = new Obstacle[2];
                obstacles[0] = new Obstacle(leftWall, 100, holeImages[0], 0);
                obstacles[1] = new Obstacle(leftWall + 75, -150, holeImages[1], 0);
                break;

            case 15:
                obstacles = new Obstacle[4];
                obstacles[0] = new Obstacle(leftWall, -200, blockImages[1], 0);
                obstacles[1] = new Obstacle(leftWall + 53, -170, slideImages[1], 1);
                obstacles[2] = new Obstacle(leftWall + 5, -100, iceImages[1], 0);
                obstacles[3] = new Obstacle(leftWall + 15, 90, holeImages[0], 0);
                break;
            }
        }
    }
}
