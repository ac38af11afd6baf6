/*
 * Drives the one running ShipMidlet through Player, one test per job the game offers: splash and
 * menu, options, help, about, a shot, levels, winning and losing, pausing and the landscape
 * notice. Player.start launches the MIDlet only once per JVM, so all tests share one GameCanvas
 * and menu. Each test therefore first returns to a known point with Player.toMenu or
 * Player.newGame. Assertions read public fields, or private fields of the canvas by reflection,
 * between frames.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

import static org.junit.Assert.*;

/** One test a job (../shared/PROJECT.md), each through the running MIDlet. */
public class JobsTest
{
    /**
     * Taken from Player.start before every test; it is the same object each time.
     */
    GameCanvas canvas;
    MenuScreen menu;

    /**
     * After the first call this returns at once, with the canvas on the main menu or wherever the
     * last test stopped.
     */
    @Before
    public void start() throws Exception
    {
        canvas = Player.start();
        menu = canvas.menu;
    }

    @Test
    public void startShowsTheSplashThenTheMenu() throws Exception
    {
        // Player.start records whether the menu was on screen 0 right after launch, before any
        // wait.
        assertTrue("splash first", Player.splashFirst);
        // menuTick is the tickCount read when the main menu was first seen, so the splash is
        // expected to last between 61 and 69 frames.
        assertTrue("the menu after about 60 frames", Player.menuTick > 60 && Player.menuTick < 70);
        assertNotNull("menubg", menu.backgroundImage);
    }

    @Test
    public void mainMenuByKeysAndTouch() throws Exception
    {
        Player.toMenu();
        assertEquals(1, menu.menuItem);
        Player.key(Player.DOWN);
        // The second DOWN uses the key code the canvas maps to Canvas.DOWN, so both the number key
        // 8 and the mapped code are exercised; two steps take item 1 to 3.
        Player.key(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(3, menu.menuItem);
        Player.key(Player.UP);
        assertEquals(2, menu.menuItem);
        Player.key(Player.FIRE);
        assertEquals("options", 3, menu.screen);
        Player.key(Player.RIGHT_SOFT);
        assertEquals(1, menu.screen);
        // Player.tap presses 5 px inside the button's top-left corner, holds for 80 ms and waits
        // two frames.
        Player.tap(menu.helpButton);
        assertEquals("help by touch", 4, menu.screen);
    }

    @Test
    public void optionsSwitchSoundAndVibration() throws Exception
    {
        Player.toMenu();
        Player.tap(menu.optionButton);
        assertEquals(3, menu.screen);
        // The first FIRE switches sound off, so sound starts on; DOWN then moves to vibration.
        Player.key(Player.FIRE);
        assertFalse(menu.soundEnabled);
        Player.key(Player.DOWN);
        Player.key(Player.FIRE);
        assertFalse(menu.vibrateEnabled);
        // Tapping both buttons turns them back on, which leaves the shared menu with sound and
        // vibration on for later tests.
        Player.tap(menu.soundButton());
        Player.tap(menu.vibrateButton());
        assertTrue(menu.soundEnabled && menu.vibrateEnabled);
        Player.tap(menu.backButton);
        assertEquals(1, menu.screen);
    }

    @Test
    public void helpOpensAtTopScrollsAndGoesBack() throws Exception
    {
        Player.toMenu();
        Player.tap(menu.helpButton);
        Player.key(Player.DOWN);
        Player.key(Player.DOWN);
        // Two DOWN keys each scroll one step from the top.
        assertEquals(2, menu.helpScroll);
        canvas.pointerPressed(120, 200);
        // Nine drags, from y 196 down to 164 in steps of 4, are expected to add two scroll steps,
        // taking the scroll from 2 to 4.
        for(int y = 196; y > 160; y -= 4)
            canvas.pointerDragged(120, y);
        canvas.pointerReleased(120, 160);
        assertEquals("a step every fourth drag", 4, menu.helpScroll);
        Player.tap(menu.backButton);
        assertEquals(1, menu.screen);
        Player.tap(menu.helpButton);
        assertEquals(4, menu.screen);
        // Reopening help resets the scroll that was left at 4.
        assertEquals("opens at the top", 0, menu.helpScroll);
    }

    @Test
    public void aboutShownAndBack() throws Exception
    {
        Player.toMenu();
        Player.tap(menu.aboutButton);
        assertEquals(5, menu.screen);
        Player.key(Player.RIGHT_SOFT);
        assertEquals(1, menu.screen);
    }

    @Test
    public void playShowsPressScreenThenLevelOne() throws Exception
    {
        Player.toMenu();
        Player.tap(menu.playButton);
        assertEquals(Player.HELP, canvas.state);
        // Any tap on the press screen starts the game; 120, 160 is the centre of the 240 by 320
        // screen.
        Player.tap(120, 160);
        assertEquals(Player.GAME, canvas.state);
        assertEquals(Player.INIT, canvas.phase);
        assertEquals(1, Player.get("level"));
    }

    @Test
    public void aShotFliesStopsAndHandsOnToTheNextBall() throws Exception
    {
        Player.newGame();
        // count paints the canvas over red, so only pixels the game draws white in the top 20 rows
        // are counted.
        assertTrue("the header's white level, balls and score", Player.count(0xffffff, 0, 0, 240, 20) > 30);
        int arrow = Player.get("arrowFrame");
        // Four frames without input let the aim arrow animate.
        Player.frames(4);
        assertNotEquals("the arrow swings", arrow, Player.get("arrowFrame"));
        // FIRE fixes the aim and starts the power bar, which is then expected to move within two
        // frames.
        Player.key(Player.FIRE);
        int power = Player.get("powerLevel");
        Player.frames(2);
        assertNotEquals("the bar moves", power, Player.get("powerLevel"));
        Player.tap(120, 160);
        assertEquals(Player.FLIGHT, canvas.phase);
        DashBall ball = Player.ball();
        assertTrue(ball.active && ball.energy > 0);
        // Colours match exactly on the low 24 bits; more than 100 pixels of each is taken as the
        // ball and the fish being drawn.
        assertTrue("the ball drawn in flight", Player.count(0x14141e, 0, 0, 240, 320) > 100);
        assertTrue("and the fish", Player.count(0xf08228, 0, 0, 240, 320) > 100);
        // Player.waitFor polls every 20 ms and fails after 30 s.
        Player.waitFor("the shot to end", () -> canvas.phase != Player.FLIGHT);
        assertEquals(Player.SHOT_OVER, canvas.phase);
        assertEquals(0, ball.energy);
        assertTrue("the ball flew up", ball.y < 200);
        assertEquals(1, Player.get("shotsUsed"));
        // FIRE after a shot readies the next ball, index 1 of the balls array.
        Player.key(Player.FIRE);
        assertEquals(Player.INIT, canvas.phase);
        assertEquals(1, Player.get("activeBall"));
    }

    @Test
    public void levelCompleteThenNextLevelAndWinAfterFifteen() throws Exception
    {
        Player.newGame();
        // Score 60 is set so that ending this shot completes the level.
        Player.set(canvas, "score", 60);
        Player.shoot();
        assertEquals(Player.END, canvas.phase);
        assertEquals(2, Player.get("level"));
        // The level already reads 2 in the END phase; FIRE starts that level with the score reset
        // to 0.
        Player.key(Player.FIRE);
        assertEquals(Player.INIT, canvas.phase);
        assertEquals(0, Player.get("score"));

        // Completing level 15 ends in a won game instead of a level 16.
        Player.set(canvas, "level", 15);
        Player.set(canvas, "score", 60);
        Player.shoot();
        assertEquals(Player.GAMEOVER, canvas.state);
        assertTrue((Boolean)Player.read(canvas, "gameWon"));
        // Player.read fetches the canvas's private Button fields by reflection.
        Player.tap((Button)Player.read(canvas, "againButton"));
        assertEquals(Player.GAME, canvas.state);
        assertEquals(1, Player.get("level"));

        Player.set(canvas, "level", 15);
        Player.set(canvas, "score", 60);
        Player.shoot();
        // On the game-over screen FIRE alone means Again, so DOWN first moves to the item that
        // returns to the main menu.
        Player.key(Player.DOWN);
        Player.key(Player.FIRE);
        assertEquals(Player.MAIN, canvas.state);
        // A finished game leaves nothing to continue, so the menu is not paused.
        assertFalse("no Continue", menu.paused);
    }

    @Test
    public void lostAfterFourShotsThenAgainMenuOrSkip() throws Exception
    {
        Player.newGame();
        // With three shots used, the shot fired here is the fourth and, without the target score,
        // loses the game.
        Player.set(canvas, "shotsUsed", 3);
        Player.shoot();
        assertEquals(Player.GAMEOVER, canvas.state);
        assertTrue((Boolean)Player.read(canvas, "gameLost"));
        // FIRE on the lost screen picks Again: level 1, with the shot count reset.
        Player.key(Player.FIRE);
        assertEquals("again", Player.GAME, canvas.state);
        assertEquals(1, Player.get("level"));
        assertEquals(0, Player.get("shotsUsed"));

        Player.set(canvas, "shotsUsed", 3);
        Player.shoot();
        // On the lost screen the home button skips to the next level.
        Player.tap((Button)Player.read(canvas, "homeButton"));
        assertEquals("skipped to the next level", 2, Player.get("level"));
        assertEquals(Player.GAME, canvas.state);
        assertEquals(Player.INIT, canvas.phase);

        Player.set(canvas, "shotsUsed", 3);
        Player.shoot();
        Player.tap((Button)Player.read(canvas, "menuButton"));
        assertEquals(Player.MAIN, canvas.state);
    }

    @Test
    public void pauseAndContinueBySoftKeyHomeButtonAndHiding() throws Exception
    {
        Player.newGame();
        // FIRE moves from INIT to SLINGSHOT before pausing, so the test can check that this phase
        // is restored.
        Player.key(Player.FIRE);
        // The right soft key, code -7, pauses to the main menu with Continue, item 0, selected.
        Player.key(Player.RIGHT_SOFT);
        assertEquals(Player.MAIN, canvas.state);
        assertEquals("Continue selected", 0, menu.menuItem);
        Player.key(Player.FIRE);
        assertEquals(Player.GAME, canvas.state);
        assertEquals(Player.SLINGSHOT, canvas.phase);

        // During play the home button pauses too, and continueButton resumes by touch.
        Player.tap((Button)Player.read(canvas, "homeButton"));
        assertEquals(Player.MAIN, canvas.state);
        Player.tap(menu.continueButton);
        assertEquals(Player.SLINGSHOT, canvas.phase);
        assertEquals(Player.GAME, canvas.state);

        // Showing another Displayable hides the canvas, which is expected to pause the game on its
        // own.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("other"));
        Player.waitFor("the pause on hiding", () -> canvas.state == Player.MAIN);
        display.setCurrent(canvas);
        // Continue is still selected, so FIRE resumes the same phase.
        Player.key(Player.FIRE);
        assertEquals(Player.SLINGSHOT, canvas.phase);
        assertEquals(Player.GAME, canvas.state);
    }

    @Test
    public void landscapeShowsTheNoticeAndWaits() throws Exception
    {
        Player.toMenu();
        DeviceDisplayImpl device = (DeviceDisplayImpl)DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle portrait = new Rectangle(0, 0, 240, 320);
        try
        {
            // Turns the emulated screen to 320 by 240 and reports the size change, as a handset
            // rotating would.
            device.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
            MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
            assertEquals(320, canvas.getWidth());
            // The first 200 ms let the game notice the new size; the tick count must then stay put
            // over the next 300 ms.
            Thread.sleep(200);
            int tick = Player.get("tickCount");
            Thread.sleep(300);
            assertEquals("the game waits", tick, Player.get("tickCount"));
            // count fills the image with red first, so zero red pixels means the notice covers the
            // whole landscape screen.
            assertEquals("red left nowhere", 0, Player.count(0xff0000, 0, 0, 320, 240));
            assertTrue("the notice's black text", Player.count(0, 0, 0, 320, 240) > 100);
        }
        finally
        {
            // Restored in finally because every later test shares this emulated device and expects
            // 240 by 320.
            device.setDisplayRectangle(portrait);
            MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        }
        // Two frames confirm that the loop runs again in portrait.
        Player.frames(2);
    }
}
