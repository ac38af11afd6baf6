import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts ShipMidlet once in MicroEmulator's headless mode and drives the running GameCanvas as a
 * player does: keys held past a frame, taps, and polling for the state the game reaches.
 */
final class Player
{
    static final int MAIN = 0, GAME = 1, GAMEOVER = 4, HELP = 5;
    static final int INIT = 6, SLINGSHOT = 7, FLIGHT = 8, SHOT_OVER = 9, END = 10;
    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, RIGHT_SOFT = -7;

    static GameCanvas canvas;
    static boolean splashFirst;
    static int menuTick;

    static synchronized GameCanvas start() throws Exception
    {
        if(canvas == null)
        {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "ShipMidlet"});
            ShipMidlet midlet = (ShipMidlet)MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
            splashFirst = canvas.menu.screen == 0;
            waitFor("the canvas shown", () -> Display.getDisplay(midlet).getCurrent() == canvas);
            waitFor("the main menu", () -> canvas.state == MAIN && canvas.menu.screen == 1);
            menuTick = get("tickCount");
        }
        return canvas;
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while(!condition.holds())
        {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Field field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int get(String name) throws Exception
    {
        return field(canvas, name).getInt(canvas);
    }

    static Object read(Object owner, String name) throws Exception
    {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        field(owner, name).set(owner, value);
    }

    static Object call(Object owner, String name, Object... args) throws Exception
    {
        Class<?> type = owner instanceof Class ? (Class<?>)owner : owner.getClass();
        for(Method m : type.getDeclaredMethods())
            if(m.getName().equals(name) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                return m.invoke(owner instanceof Class ? null : owner, args);
            }
        throw new NoSuchMethodException(name);
    }

    static DashBall ball() throws Exception
    {
        return ((DashBall[])read(canvas, "balls"))[get("activeBall")];
    }

    /** Holds the key for longer than one 60 ms frame. */
    static void key(int keyCode) throws Exception
    {
        int tick = get("tickCount");
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        waitFor("a frame after the key", () -> get("tickCount") > tick + 2);
    }

    static void tap(int x, int y) throws Exception
    {
        canvas.pointerPressed(x, y);
        Thread.sleep(80);
        canvas.pointerReleased(x, y);
        frames(2);
    }

    static void tap(Button button) throws Exception
    {
        tap(button.x + 5, button.y + 5);
    }

    /** Paints the canvas over red and counts the pixels of one colour inside a rectangle. */
    static int count(int rgb, int x, int y, int w, int h)
    {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics g = screen.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        canvas.paint(g);
        int pixels[] = new int[w * h];
        screen.getRGB(pixels, 0, w, x, y, w, h);
        int n = 0;
        for(int i = 0; i < pixels.length; i++)
            if((pixels[i] & 0xffffff) == rgb)
                n++;
        return n;
    }

    static void frames(int n) throws Exception
    {
        int tick = get("tickCount");
        waitFor(n + " frames", () -> get("tickCount") >= tick + n);
    }

    /** Parks the loop in a state it has no case for, so fields can be set between frames. */
    static void freeze() throws Exception
    {
        canvas.state = 3;
        frames(2);
    }

    static void resume(int phase) throws Exception
    {
        canvas.phase = phase;
        canvas.state = GAME;
    }

    /** Back on the main menu, unpaused, from wherever the last test left the game. */
    static void toMenu() throws Exception
    {
        start();
        canvas.menu.paused = false;
        canvas.setState(MAIN);
        frames(2);
    }

    /** Play from the main menu: the press screen, then level 1 on FIRE. */
    static void newGame() throws Exception
    {
        toMenu();
        key(FIRE);
        waitFor("the press screen", () -> canvas.state == HELP);
        key(canvas.getKeyCode(Canvas.FIRE));
        waitFor("level 1", () -> canvas.state == GAME && canvas.phase == INIT);
    }

    /** Aim, power, and let the ball fly until the shot is over. */
    static void shoot() throws Exception
    {
        key(FIRE);
        waitFor("the power bar", () -> canvas.phase == SLINGSHOT);
        key(FIRE);
        waitFor("the shot to end", () -> canvas.phase != FLIGHT || canvas.state != GAME);
    }
}
