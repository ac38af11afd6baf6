/*
 * MIDlet entry point: creates the one GameCanvas, shows it whenever startApp runs, and ends the
 * application when the canvas calls quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class ShipMidlet extends MIDlet
{
    Display display;
    GameCanvas canvas;

    public ShipMidlet()
    {
        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    public final void startApp()
    {
        display.setCurrent(canvas);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    public final void quit()
    {
        notifyDestroyed();
    }
}
