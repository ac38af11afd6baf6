import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button
{

    /**
     * Loads the normal and the pressed image; a failing load is only logged.
     */
    public Button(int x, int y, String image, String pressedImage)
    {
        this.x = x;
        this.y = y;
        try
        {
            images = new Image[2];
            images[0] = Image.createImage(image);
            images[1] = Image.createImage(pressedImage);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g)
    {
        g.drawImage(images[pressed], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private boolean contains(int px, int py)
    {
        return px >= x && px < x + images[0].getWidth() && py >= y && py < y + images[0].getHeight();
    }

    public final boolean press(int px, int py)
    {
        if(!contains(px, py))
            return false;
        pressed = 1;
        return true;
    }

    /**
     * True when the button was pressed and the point is still on it; either way it is released.
     */
    public final boolean release(int px, int py)
    {
        boolean released = pressed == 1 && contains(px, py);
        pressed = 0;
        return released;
    }

    int x;
    int y;
    int pressed;
    private Image images[];
}
