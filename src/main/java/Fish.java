/*
 * Holds one fish: its position and a sprite loaded from fish.png and placed there at construction.
 * paint draws that sprite, and active starts true.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Fish
{

    boolean active;
    int x;
    int y;
    Sprite sprite;

    public Fish(int x, int y)
    {
        if(sprite == null)
        {
            try
            {
                sprite = new Sprite(Image.createImage("/res/game/obs/fish.png"));
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        this.x = x;
        this.y = y;
        active = true;
        // The sprite is placed only here, so later changes to x or y do not move it.
        sprite.setPosition(this.x, this.y);
    }

    public final void paint(Graphics g)
    {
        sprite.paint(g);
    }
}
