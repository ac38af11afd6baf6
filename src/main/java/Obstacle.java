/*
 * Holds one obstacle for DashBall: its position, a sprite placed there once, its behaviour type,
 * its contact count and its frame.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Obstacle
{

    public Obstacle(int x, int y, Image image, int type)
    {
        this.x = x;
        this.y = y;
        this.type = type;
        sprite = new Sprite(image);
        sprite.setPosition(this.x, this.y);
    }

    int x;
    int y;
    int frame;
    int type;
    int hitCount;
    Sprite sprite;
}
