/*
 * Checks the rules the jobs rest on directly. DashBall walls, energy and obstacle hits are tested
 * on balls built outside the game. Scoring, fish, phase changes and menu bounds are tested on the
 * shared running canvas. Tests that touch the live canvas park its loop with Player.freeze, set
 * fields by reflection, and hand it back with Player.resume, so the next frames run from exactly
 * that setup.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the jobs rest on: the ball's walls and energy, hits, scoring, phases, menu bounds. */
public class RulesTest
{
    GameCanvas canvas;

    @Before
    public void start() throws Exception
    {
        canvas = Player.start();
    }

    /**
     * Builds a ball outside the game's balls array, so update can be called directly without the
     * frame loop; resetAnchor runs after the position is given.
     */
    DashBall ball(int x, int y, int level, int angle, int energy)
    {
        DashBall ball = new DashBall(canvas, x, y, level);
        ball.resetAnchor();
        ball.angle = angle;
        ball.energy = energy;
        ball.active = true;
        return ball;
    }

    @Test
    public void wallsMirrorTheAngleAndCostTwoEnergy()
    {
        // Angle 180 moves left, and the hit mirrors it as 180 minus the angle, so 180 becomes 0;
        // each wall costs 2 energy, here 4 to 2.
        DashBall left = ball(70, 100, 1, 180, 4);
        left.update();
        assertEquals("1 px inside the left wall", 67, left.x);
        assertEquals(0, left.angle);
        assertEquals(2, left.energy);

        // Angle 0 moves right and mirrors to 180; energy 8 drops to 6.
        DashBall right = ball(145, 100, 1, 0, 8);
        right.update();
        assertEquals("its right edge inside the right wall", 150, right.x);
        assertEquals(180, right.angle);
        assertEquals(6, right.energy);

        // 180 minus 200 is -20, kept in range as 340; energy 2 would reach 0 but must stop at 1.
        DashBall weak = ball(68, 100, 1, 200, 2);
        weak.update();
        assertEquals(340, weak.angle);
        assertEquals("energy 2 is kept alive at 1", 1, weak.energy);
    }

    @Test
    public void energyDecaysFasterWhenHigh()
    {
        // Each pair is a starting energy and the frame on which it first drops by one: 10 lasts 8
        // frames, 5 lasts 10 and 2 lasts 12.
        int cases[][] = {{10, 8}, {5, 10}, {2, 12}};
        for(int c[] : cases)
        {
            DashBall ball = ball(108, 268, 1, 270, c[0]);
            // c[1] - 1 updates must leave the energy unchanged, and the next one must take off
            // exactly one.
            for(int i = 1; i < c[1]; i++)
                ball.update();
            assertEquals(c[0], ball.energy);
            ball.update();
            assertEquals("energy " + c[0] + " after " + c[1] + " frames", c[0] - 1, ball.energy);
        }
        DashBall ball = ball(108, 268, 1, 270, 10);
        ball.update();
        // One frame at energy 10 moves the ball 10 px, with y falling because 270 points up the
        // screen.
        assertEquals("10 px up along 270", 258, ball.y);
        assertEquals(108, ball.x);
    }

    @Test
    public void obstaclesDeflectTheBall()
    {
        // level 2: a hole at (106, -69); the ball comes up under it and turns down
        DashBall ball = ball(113, -20, 2, 270, 14);
        int energy = 0;
        // Runs at most 20 frames and stops at the first change of angle; energy keeps the value
        // from before that frame, so the cost of the hit can be measured.
        for(int i = 0; i < 20 && ball.angle == 270; i++)
        {
            energy = ball.energy;
            ball.update();
        }
        assertEquals("bottom hit mirrors 270 to 90", 90, ball.angle);
        // The assertion allows a loss above 6, room for that frame's own decay.
        assertTrue("a centre hit costs 6", ball.energy <= energy - 6);

        // level 3: a slide at x 116; a rising ball is set on its line at 270
        DashBall slid = ball(125, -150, 3, 260, 10);
        // One update puts the rising ball on the slide's line: angle 270, anchor x 124.
        slid.update();
        assertEquals(270, slid.angle);
        assertEquals(124, slid.anchorX);

        // level 2 again: a falling ball over the hole's upper half, its left edge left of the hole
        DashBall corner = ball(100, -100, 2, 90, 10);
        corner.update();
        assertEquals("the top-left corner turns it back up", 270, corner.angle);
    }

    @Test
    public void aFishPaysTenOnceAndVibratesWhenOn() throws Exception
    {
        Player.newGame();
        // Element 2 of the obstacles array is taken as a fish.
        Fish fish = ((Fish[])Player.read(canvas, "obstacles"))[2];
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try
        {
            // Captures System.out, where DeviceControl.startVibra prints its request, to see
            // whether the game vibrated.
            System.setOut(new PrintStream(printed, true));
            for(int round = 0; round < 2; round++)
            {
                // Round 0 runs with vibration on and round 1 with it off; the fish is reactivated
                // each round.
                boolean vibrate = round == 0;
                Player.freeze();
                fish.active = true;
                printed.reset();
                canvas.menu.vibrateEnabled = vibrate;
                Player.set(canvas, "score", 0);
                DashBall ball = Player.ball();
                ball.x = fish.x;
                ball.y = fish.y;
                ball.resetAnchor();
                ball.energy = 0;
                ball.active = true;
                Player.resume(Player.FLIGHT);
                Player.frames(4);
                // Four frames on the fish still pay 10 only once, because the fish must be
                // inactive after the first hit.
                assertEquals("paid once", 10, Player.get("score"));
                assertFalse(fish.active);
                assertEquals("vibration " + vibrate, vibrate, printed.toString().contains("startVibra"));
            }
        }
        finally
        {
            System.setOut(out);
            // Turns vibration back on, since later tests share this menu.
            canvas.menu.vibrateEnabled = true;
        }
    }

    @Test
    public void shotsScoreByDistanceToTheAimPoint() throws Exception
    {
        // Angles are whole degrees from the first point to the second, with y pointing down:
        // atan(50/100) is 26.6, which gives 27; dx -100 with dy 50 gives 153; straight up gives
        // 270.
        assertEquals(27, Player.call(GameCanvas.class, "angleBetween", 0, 0, 100, 50));
        assertEquals(270, Player.call(GameCanvas.class, "angleBetween", 121, -282, 121, -302));
        assertEquals(153, Player.call(GameCanvas.class, "angleBetween", 100, 50, 0, 100));
        // sinScaled returns the sine times 16384: sin 270 is -1, sin -30 is -0.5 and sin 150 is
        // 0.5.
        assertEquals(-16384, Player.call(GameCanvas.class, "sinScaled", 270));
        assertEquals(-8192, Player.call(GameCanvas.class, "sinScaled", -30));
        assertEquals(8192, Player.call(GameCanvas.class, "sinScaled", 150));

        Player.newGame();
        // centre below the aim (121, -302) by dy, or left of it by dx: expected gain
        int cases[][] = {{0, 0, 100}, {0, 10, 100}, {0, 20, 50}, {0, 40, 10}, {0, 50, 0}, {20, 0, 50}};
        for(int c[] : cases)
        {
            Player.freeze();
            Player.set(canvas, "score", 0);
            // Cleared each round, so the previous case's award neither blocks nor adds to this
            // one.
            Player.set(canvas, "scoredThisShot", false);
            Player.set(canvas, "scoreGain", 0);
            DashBall ball = Player.ball();
            // Offsetting x and y by 12 puts the ball's centre dx left of 121, or dy below -302.
            ball.x = 121 - c[0] - 12;
            ball.y = -302 + c[1] - 12;
            ball.resetAnchor();
            ball.energy = 0;
            Player.resume(Player.FLIGHT);
            Player.frames(3);
            // A distance of 0 or 10 px pays 100, 20 px pays 50, 40 px pays 10 and 50 px pays
            // nothing; 20 px to the side pays the same as 20 px below.
            assertEquals("dx " + c[0] + " dy " + c[1], c[2], Player.get("score"));
        }
    }

    @Test
    public void theTargetOnTheLastShotCompletesTheLevel() throws Exception
    {
        Player.newGame();
        // Frozen in state 3, so setPhase is called directly with no frame in between.
        Player.freeze();
        Player.set(canvas, "score", 60);
        Player.set(canvas, "shotsUsed", 3);
        // The target score on the fourth shot makes setPhase(SHOT_OVER) go straight to END and
        // raise the level.
        Player.call(canvas, "setPhase", Player.SHOT_OVER);
        assertEquals(Player.END, canvas.phase);
        assertEquals(2, Player.get("level"));
        assertFalse((Boolean)Player.read(canvas, "gameLost"));

        Player.set(canvas, "score", 59);
        Player.set(canvas, "shotsUsed", 2);
        Player.call(canvas, "setPhase", Player.SHOT_OVER);
        // One point short with a shot left keeps SHOT_OVER, and setPhase leaves the parked state 3
        // alone.
        assertEquals("a shot left: on to the next ball", Player.SHOT_OVER, canvas.phase);
        assertEquals(3, canvas.state);
    }

    @Test
    public void menuItemAndHelpScrollStayInBounds() throws Exception
    {
        MenuScreen menu = canvas.menu;
        Player.toMenu();
        Player.key(Player.UP);
        // Unpaused, UP stops at item 1 because Continue, item 0, is hidden.
        assertEquals("Continue is not shown", 1, menu.menuItem);
        menu.menuItem = 5;
        Player.key(Player.DOWN);
        // Item 5 is the last, so DOWN stays there.
        assertEquals(5, menu.menuItem);
        menu.paused = true;
        canvas.setState(Player.MAIN);
        Player.key(Player.DOWN);
        Player.key(Player.UP);
        Player.key(Player.UP);
        // While paused, Continue is listed, so UP reaches item 0.
        assertEquals("Continue while paused", 0, menu.menuItem);

        menu.setScreen(4);
        // At the top of help, UP and downward drags of 40 px keep the scroll at 0.
        Player.key(Player.UP);
        canvas.pointerPressed(120, 100);
        for(int i = 0; i < 8; i++)
            canvas.pointerDragged(120, 140);
        assertEquals(0, menu.helpScroll);
        // 16 is taken as the last scroll step: DOWN and upward drags of 60 px must leave it there.
        menu.helpScroll = 16;
        Player.key(Player.DOWN);
        canvas.pointerPressed(120, 200);
        for(int i = 0; i < 8; i++)
            canvas.pointerDragged(120, 140);
        assertEquals(16, menu.helpScroll);
    }
}
