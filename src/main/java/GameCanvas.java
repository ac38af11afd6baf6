/*
 * Runs a portrait-only aim-and-launch game on a MIDP canvas: a thread started by the constructor
 * loops about every 60 ms, turns the pending key into state or phase changes, advances the balls,
 * obstacles and scoring, then requests a repaint. Key and touch callbacks write shared fields
 * (pressedKey, touchHeld, state, phase) that the loop and paint both read. Within STATE_GAME a
 * shot goes ST_INIT (swinging aim arrow), ST_SLINGSHOT (swinging power bar), ST_FLIGHT, then
 * ST_SHOT_OVER; reaching targetScore leads to ST_END and the next level, and running out of shots
 * leads to STATE_GAMEOVER. Game images and buttons are created when STATE_HELP is entered, and
 * balls and obstacles by restartGame, resetRound or a level change, so those must happen before
 * game painting. Angles and distances use integer lookup tables.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements java.lang.Runnable {
	
	/**
	 * Used for the standard vibration fallback in checkObstacleHits.
	 */
	ShipMidlet midlet;
	/**
	 * The loop in run continues only while this field still refers to the thread running it, so
	 * assigning another value ends the loop after its current frame.
	 */
	private Thread thread;
	/**
	 * One of the STATE_ codes; assigned only inside setState, so the entry work for each state
	 * (menu loading, image loading) always runs.
	 */
	int state;
	/**
	 * One of the ST_ codes, meaningful only while state is STATE_GAME; set through setPhase, which
	 * runs the entry work of each phase.
	 */
	int phase;
	
	static final int		STATE_MAIN = 0;
	static final int		STATE_GAME = 1;
	static final int		STATE_GAMEOVER = 4;
	static final int		STATE_HELP = 5;
		
	//LEVELS               
	private static final int ST_INIT = 6;
	/**
	 * Shot cycle: ST_INIT swings the aim arrow, ST_SLINGSHOT swings the power, ST_FLIGHT moves the
	 * ball, ST_SHOT_OVER waits for a touch or key 5 and returns to ST_INIT with the next ball, or
	 * ST_END waits and then starts the next level at ST_INIT.
	 */
	private static final int ST_SLINGSHOT = 7;
	private static final int ST_FLIGHT =8;
	private static final int ST_SHOT_OVER = 9;
	private static final int ST_END = 10;

		
	//Main menu 
	//MenuScreen
	MenuScreen menu;							
	//Game timer 
	private long frameDuration;
	/**
	 * Clock reading at the start of the current loop pass; run subtracts it from the clock after
	 * repaint to size the sleep.
	 */
	private long frameStart;
	
	//Key control fields
	int pressedKey = 0;
	/**
	 * Internal codes that keyPressed stores for the two soft keys whatever raw code the device
	 * sends; run pauses the game when it sees rightSoftKey.
	 */
	int leftSoftKey = 6;
	int rightSoftKey = 7;	
	/**
	 * Frames counted since the loop began advancing; only the splash timeout reads it, and nothing
	 * here resets it.
	 */
	private int tickCount;
	
	//Screen related fields
	
	int width;
	/**
	 * Canvas size read once in the constructor after full-screen mode is requested; paint clips to
	 * it and the home button is placed from it.
	 */
	int height;	
	/**
	 * Fixed 240 by 320 layout that all drawing coordinates assume; run advances and paint draws
	 * the game only while getWidth() equals viewWidth, otherwise paint shows the portrait notice.
	 */
	private int viewWidth;
	private int viewHeight;
		
	//Generic game background images
	private Image[] gameBackgrounds = new Image[3];
	//Generic game arrow images
	private Image[] arrowImages = new Image[10];
	private Image touchToContinueImage;
	private Image levelCompleteImage;
	private Image winImage;
	private Image loseImage;
	private Image patchImage;
	private Image slidesImage;
	private Image scoreImage;
	private Image levelImage;
	private Image logoImage;
	private Image pressImage;
	private Image penImage;
	private Image plus10Image;
	
	//Header buttons
	private Button homeButton;
	private Button againButton;
	private Button menuButton;
	
	//GENERIC fields
	private int level;
	
	
	/**
	 * Filled by pauseGame with the state and phase in force when play was paused.
	 */
	int pausedState;//Pause/Resume Support
	int pausedPhase;

	/**
	 * Counts frames after roundEnding is set; the shot ends when it passes 25.
	 */
	private int delayTimer;
	/**
	 * Frames since launch, cleared in ST_INIT; the end-of-shot test waits until it exceeds 10.
	 */
	private int shotFrames;
	/**
	 * Game-over choice, 0 for the again button and 1 for the menu button; set by keys 2 and 8 or
	 * by pressing a button, and cleared by every setState.
	 */
	private int menuSelection;//Menu item selection
	
	//Elements of the game 
	private int leftX = 66;
	/**
	 * Horizontal bounds that buildObstacles offsets obstacle x positions from, e.g. on level 2
	 * leftX + 5 is 71 and rightX - 25 is 151.
	 */
	private int rightX = 176;
	
	//SFX
	private Player winSound;

	//Ball
	private DashBall[] balls;
	
	/**
	 * Counts frames spent above the drain line so energy drops on every third; it is never reset,
	 * so where that three-frame step falls carries over between shots.
	 */
	private int energyTicks;
	
	/**
	 * Launch point handed to every new ball; set back to 108, 268 whenever the balls are rebuilt.
	 */
	private int startX;
	private int startY;
	
	/**
	 * Ball sprite size; half of it, 12 by integer division, is added to x and y to get the ball
	 * centre for scoring, and the full 25 bounds the overlap tests between balls.
	 */
	private int ballWidth = 25; //ball frame width
	private int ballHeight = 25; //ball frame height
	
	/**
	 * Index into balls of the shot in play; lower indices are balls already shot this level that
	 * can still be struck and moved.
	 */
	private int activeBall; //index of the ball currently in play
	
	//Obstacles
	private Fish[] obstacles;
	/**
	 * World positions handed to each Fish as it is built, indexed in step with obstacles.
	 */
	private int[] obstacleXs;
	private int[] obstacleYs;
	/**
	 * Array sizes match the loader in setState: two blocks and holes, three slides and ice.
	 */
	private Image[] blockImages = new Image[2];
	private Image[] holeImages = new Image[2];
	private Image[] slideImages = new Image[3];
	private Image[] iceImages = new Image[3];
	private Image sealImage;
	private Image fishImage;
		
	/**
	 * Aim arrow frame, kept between 0 and 9 so it always indexes arrowImages; ST_FLIGHT turns it
	 * into the launch angle.
	 */
	private int arrowFrame;
	/**
	 * Counts every loop frame and is never reset; taken modulo 2 or 3 so animations step only on
	 * every second or third frame.
	 */
	private int frameCount;
	/**
	 * Launch power in steps of 5 swinging between 0 and 100; paint also uses it directly as the
	 * power bar's fill width in pixels.
	 */
	private int powerLevel = 0;
	private int shineCount;
	private int blinkCount;
	private int pulseCount;
	
	/**
	 * World y that energy drain is measured from: a ball whose y is below topBoundary + 95, that
	 * is -247, loses energy over time.
	 */
	private int topBoundary = -342;
	
	/**
	 * While set, resolveActiveBallCollision hands no new push to an earlier ball and picks no new
	 * side; it clears itself after nine calls, and each new shot clears it too.
	 */
	private boolean activeBounceLock ;
	private int activeBounceCount;
	/**
	 * Set when two earlier balls bounce off each other; resolveBallCollisions clears it after nine
	 * calls, and while it is set every colliding pair with energy also restarts ball i from its
	 * current position.
	 */
	private boolean pairBounceLock = false;
	private int pairBounceCount;
	
	/**
	 * Target point in world coordinates; how close the active ball's centre stops to it decides
	 * the shot's bonus.
	 */
	private int aimX = 121;
	private int aimY = -302; 
	
	/**
	 * Distance in pixels from the stopped ball's centre to the aim point, computed in run.
	 */
	private int aimDistance; 
	
	/**
	 * Score a level needs; checked as each shot ends, and reaching it finishes the level even on
	 * the last shot.
	 */
	private int targetScore = 60;
	
	
	//Game Logic simulation 
	private int score;
	/**
	 * Bonus picked for the current shot: 100 within 14 pixels of the aim point, 50 from 15 to 27,
	 * 10 from 28 to 43, otherwise 0.
	 */
	private int scoreGain;
	private int lowScoreGain = 10;
	private int midScoreGain = 50;
	private int highScoreGain = 100;
	//game stops if shots/balls run out
	private int shotsAllowed = 4; 
	/**
	 * Shots finished on this level; ST_SHOT_OVER raises it and ends the game once it reaches
	 * shotsAllowed without the target score.
	 */
	private int shotsUsed;
	
	
	/**
	 * Cycles 0 to 108 inside updateBlinks; shine counting starts only once it passes 20.
	 */
	private int cycleTimer;
	/**
	 * World position of the last obstacle hit, where the +10 image is drawn.
	 */
	private int hitY;
	private int hitX;
	
	/**
	 * Direction flags for the power and arrow swings: false while rising, true while falling.
	 */
	private boolean powerFalling;
	private boolean arrowFalling;
	/**
	 * Set by pointerPressed and consumed by pointerReleased, so a release acts only when its press
	 * came in the same state and phase; setState and setPhase both clear it.
	 */
	private boolean touchHeld;
	/**
	 * Set once the shot is over; the switch to ST_SHOT_OVER still waits 26 more frames after that.
	 */
	private boolean roundEnding;
	 // Game states
    private boolean gameWon;
    private boolean gameLost;
	/**
	 * Lets playWinSound start the clip only once per shot; cleared in ST_INIT.
	 */
	private boolean winSoundStarted;
	/**
	 * Set by the first obstacle hit of a shot and cleared in ST_INIT, so the +10 image stays until
	 * the next shot starts.
	 */
	private boolean hitEffectShown;
	/**
	 * Direction and latch flags for the updateBlinks counters; pulseUp, once set, stays set until
	 * ST_INIT or a reset.
	 */
	private boolean blinkUp;
	private boolean pulseUp;
	/**
	 * Guards against adding the shot's scoreGain more than once.
	 */
	private boolean scoredThisShot;
    /**
     * Sine for whole degrees 0 to 90, 91 entries indexed by degree, scaled so entry 90 is 16384,
     * that is 1 << 14; sinScaled folds every other angle onto it.
     */
    private static final short[] sinTable = { 
    	  0,   286,   572,   857,
    	  1143,  1428,  1713,  1997,
    	  2280,  2563,  2845,  3126,
    	  3406,  3686,  3964,  4240,
    	  4516,  4790,  5063,  5334,
    	  5604,  5872,  6138,  6402,
    	  6664,  6924,  7182,  7438,
    	  7692,  7943,  8192,  8438,
    	  8682,  8923,  9162,  9397,
    	  9630,  9860, 10087, 10311,
    	  10531, 10749, 10963, 11174,
    	  11381, 11585, 11786, 11982,
    	  12176, 12365, 12551, 12733,
    	  12911, 13085, 13255, 13421,
    	  13583, 13741, 13894, 14044,
    	  14189, 14330, 14466, 14598,
    	  14726, 14849, 14968, 15082,
    	  15191, 15296, 15396, 15491,
    	  15582, 15668, 15749, 15826,
    	  15897, 15964, 16026, 16083,
    	  16135, 16182, 16225, 16262,
    	  16294, 16322, 16344, 16362,
    	  16374, 16382, 16384
    	};
    /**
     * 46 entries indexed by whole degree 0 to 45; angleBetween compares them with the ratio
     * (shorter difference << 10) / longer difference, and entry 45 is 1024, the ratio for equal
     * differences.
     */
    private static final short[] atanTable = {
  
		  0,    18,    36,    54, 
		  72,    90,   108,   126, 
		  144,   162,   181,   199,
		  218,   236,   255,   274, 
		  294,   313,   333,   353,
		  373,   393,   414,   435,
		  456,   477,   499,   522,
		  544,   568,   591,   615,
		  640,   665,   691,   717,
		  744,   772,   800,   829,
		  859,   890,   922,   955,
		  989,  1024
		};
    // CONSTRUCTOR
	public GameCanvas(
			ShipMidlet midlet) {
				
		super();
						
		// Full-screen mode is requested before the size is read, so width and height are taken in
		// that mode.
		setFullScreenMode(true);
		this.midlet = midlet;
		
		width = this.getWidth();
		height = this.getHeight();
		
		// Layout size the drawing code assumes; run and paint compare getWidth() with 240 to
		// detect landscape.
		viewWidth = 240;
		viewHeight = 320;

		// state starts at 0, STATE_MAIN, so the first loop frames call into menu; it must exist
		// before the thread starts.
		if (menu == null) {
			menu = new MenuScreen(this);
			
		}	
		
		menu.loadLogo();
		// The loop thread starts last, after every field above is set.
		thread = new Thread(this);
		thread.start();	
	}

	/**
	 * Starts a new game at level 1: clears score, shots and animation counters, enters ST_INIT,
	 * and builds four fresh balls at the launch point plus the level-1 obstacles. Callers switch
	 * to STATE_GAME around it; resetRound does the same work but keeps the current level.
	 */
	public void restartGame() {
		level = 1;
		shotsUsed = 0;
		score = 0;
		scoreGain = 0;
		activeBall = 0;

		shineCount = 0;
		blinkCount = 0;
		pulseCount = 0;
		blinkUp = false;
		pulseUp = false;
		scoredThisShot = false;

		// ST_INIT's entry work touches no ball, so it can run before the balls below are created.
		setPhase(GameCanvas.ST_INIT);
		
		startX = 108;
		startY = 268;
		// Four balls, one per allowed shot since shotsAllowed is also 4; each is built at the
		// launch point for the current level.
		balls = new DashBall[4];
		
		for(int i=0; i<balls.length; i++) {
			balls[i] = new DashBall(this,startX,startY,level);
			balls[i].resetAnchor();
		}
		activeBall = 0;
		
		buildObstacles();
	}
	
	/**
	 * Switches the top-level state: entering STATE_MAIN has the menu load its screen, and entering
	 * STATE_HELP loads every game image and creates the buttons, once. Clearing touchHeld and
	 * menuSelection first keeps a touch or choice from the previous screen from carrying over.
	 */
	public void setState(int state) {
		touchHeld=false;//Set touchHeld flag to false to enable instant release
		menuSelection=0;
		
		switch(state){
		
		case STATE_MAIN:
			//Game menu
			menu.loadMenu();
			break;
		
		//objs and Images initialization
		case STATE_HELP:
			
			// Images and buttons are created only here, so STATE_HELP must be entered before any
			// game or game-over screen is painted; the null test makes later visits skip loading.
			if(gameBackgrounds[0]==null)
			{
				//Game background
				try {
					// One pass fills the ten arrow frames and, on its first three steps, the three
					// backgrounds.
					for (int i = 0; i < 10; i++) {
						arrowImages[i] = Image.createImage("/res/game/arrow/arrow" + i
								+ ".png");

						if (i < 3) {
							gameBackgrounds[i] = Image.createImage("/res/game/gmbg"
									+ i + ".png");
						}
					}
					
					penImage = Image.createImage("/res/game/pen.png");
					touchToContinueImage = Image.createImage("/res/touchToContinue.png");
					levelCompleteImage = Image.createImage("/res/lvlcomplete.png");
					winImage = Image.createImage("/res/win.png");
					loseImage = Image.createImage("/res/lose.png");
					patchImage = Image.createImage("/res/game/patch.png");
					slidesImage = Image.createImage("/res/game/slides.png");
					scoreImage = Image.createImage("/res/game/score.png");	
					levelImage = Image.createImage("/res/game/level.png");
					logoImage = Image.createImage("/res/game/logo.png");	
					 plus10Image = Image.createImage("/res/game/plus10.png");	
					pressImage = Image.createImage("/res/press.png");
				} catch (Exception e) {
					// A failed load ends this block early and leaves the images after it null.
					e.printStackTrace();
				}
				
				try {
					// j runs 1 to 3 and is stored at j - 1: blocks and holes take indices 0 and 1
					// from j 1 and 2, while slides and ice take 0 to 2, since j < 4 holds for
					// every j here.
					for (int j = 0; j<4; j++) {
						if(j>0) {
							if(j<3) {
								blockImages[j - 1] = Image.createImage("/res/game/obs/fvblk" + j
										+ ".png");
								holeImages[j - 1] = Image.createImage("/res/game/obs/fvhole" + j
										+ ".png");
							}	  
							if(j<4) {
								slideImages[j - 1] = Image.createImage("/res/game/obs/fvslide" + j
										+ ".png");
								iceImages[j - 1] = Image.createImage("/res/game/obs/fvice"+ j
										+ ".png");
							}
						}
					}
					sealImage = Image.createImage("/res/game/obs/fvseal.png");
					fishImage = Image.createImage("/res/game/obs/lfish.png");
							
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				//Game header button
				homeButton = new Button(width-45, height-27,"/res/menu/homeIcon.png", "/res/menu/homeIcon2.png");
				
				//Game over button
				
				againButton = new Button(54, 180, "/res/again0.png", "/res/again1.png");
				menuButton = new Button(88, 240, "/res/menu0.png", "/res/menu1.png");
			}

			break;
		}
		
		//change state
		this.state=state;
	}
	
	/**
	 * Retries the current level after a loss: the same resets and rebuild as restartGame, with
	 * level left unchanged.
	 */
	private void resetRound() {
		//Level Variables
		shotsUsed = 0;
		score = 0;
		scoreGain = 0;
		activeBall = 0;

		shineCount = 0;
		blinkCount = 0;
		pulseCount = 0;
		blinkUp = false;
		pulseUp = false;
		scoredThisShot = false;

		setPhase(GameCanvas.ST_INIT);
	
		startX = 108;
		startY = 268;
		balls = new DashBall[4];
		
		for(int i=0; i<balls.length; i++) {
			balls[i] = new DashBall(this,startX,startY,level);
			balls[i].resetAnchor();
		}
		activeBall = 0;
		
		buildObstacles();
	}
	
	/**
	 * Stores the new phase and runs its entry work: ST_INIT clears per-shot values, ST_FLIGHT
	 * launches the active ball, ST_SHOT_OVER counts the shot and decides win or loss, ST_END
	 * advances the level and rebuilds balls and obstacles. touchHeld is cleared first so a finger
	 * already down cannot trigger the new phase when it lifts.
	 */
	private void setPhase(int phase)
	{
		//Set touchHeld flag to false to enable instant action
		touchHeld=false;
		
		//change state
		this.phase = phase;
		
		switch(phase)
		{
		//init and reset game
		case ST_INIT :
			//reset values
			cycleTimer = 0;
			gameWon = false;
			gameLost = false;
			delayTimer = 0;
			shotFrames = 0;
			powerLevel = 0;
			roundEnding = false;
			arrowFrame = 0;
			arrowFalling = false;
			winSoundStarted = false;
			
			scoreGain = 0;
			hitEffectShown =  false;
			
			shineCount = 0;
			blinkCount = 0;
			pulseCount = 0;
			blinkUp = false;
			pulseUp = false;
			scoredThisShot = false;
			break;
											
		case ST_SLINGSHOT :
			break;
			
		case ST_SHOT_OVER :
			// Counted before both checks, so it is the fourth shot ending that trips the
			// shotsAllowed test.
			shotsUsed++;
			
			//check if the score reached the target score
			if (score >= targetScore) {
				// The recursive call stores ST_END, replacing the ST_SHOT_OVER just stored.
				setPhase(ST_END);
			} else
			//check if shots run out
			if (shotsUsed >= shotsAllowed) {
				// Example: with 50 points when the fourth shot ends, shotsUsed is 4, the score
				// test fails and the game is lost; 60 or more on that same shot would have
				// finished the level instead.
				gameLost = true;
				setState(STATE_GAMEOVER);
				// Returns straight after setState; phase stays ST_SHOT_OVER while the game-over
				// screen shows.
				return;
			}
			break;
		
		case ST_FLIGHT :
			// Launch angle from the arrow frame: frames 0 and 1 give 250 and each later frame adds
			// 5, up to 290 for frame 9; 270 is the value angleBetween returns for a point straight
			// above.
			int aimAngle = 0;
			if (arrowFrame == 0) {
				aimAngle = 250;
			} else if (arrowFrame == 1) {
				aimAngle = 250;
			} else if (arrowFrame == 2) {
				aimAngle = 255;
			} else if (arrowFrame == 3) {
				aimAngle = 260;
			}else if (arrowFrame == 4) {
				aimAngle = 265;
			}else if (arrowFrame == 5) {
				aimAngle = 270;
			}else if (arrowFrame == 6) {
				aimAngle = 275;
			}else if (arrowFrame == 7) {
				aimAngle = 280;
			}else if (arrowFrame == 8) {
				aimAngle = 285;
			}else {
				aimAngle = 290;
			}
			
			//Energy assignment set 
			
			int energy = 0;
			// Base energy is 2 on level 15 and 1 elsewhere, but it is only added from power 40 up;
			// lower power assigns 9 or 10 outright. Example: power 45 on level 1 gives 1 + 11 =
			// 12, power 100 on level 15 gives 2 + 16 = 18, and power 15 gives 9 on any level.
			if(level == 15) {
				energy = 2;
			} else {
				energy = 1;
			}
			
			if(Math.abs(powerLevel)  < 10 ) {
				energy = 9;
			} else 
			if(Math.abs(powerLevel)  < 20 ) {
				energy = 9;
			} else 
			if(Math.abs(powerLevel)  < 30 ) {
				energy = 10;
			} else
			if(Math.abs(powerLevel)  < 40 ) {
				energy = 10;
			} else 
			if(Math.abs(powerLevel)  < 50 ) {
				energy += 11;
			} else
			if(Math.abs(powerLevel)  < 60 ) {
				energy += 11;
			} else 
			if(Math.abs(powerLevel)  < 70 ) {
				energy += 12;
			} else
			if(Math.abs(powerLevel)  < 80 ) {
				energy += 13;
			} else 
			if(Math.abs(powerLevel)  < 88 ) {
				energy += 14;
			} else
			if(Math.abs(powerLevel)  < 95 ) {
				energy += 15;
			} else  {
				energy += 16;
			}
			// The ball becomes active here, so run starts updating it and paint starts drawing it
			// from this frame.
			balls[activeBall].active = true;
			balls[activeBall].angle = aimAngle;
			balls[activeBall].energy = energy;
			break;
			
		case ST_END :
			// level is raised before the ST_END screen shows, which is why paint draws level - 1
			// during ST_END.
			level++;			
			// Past level 15 the game is won; the rebuild below still runs with level 16, which
			// buildObstacles has no case for, so the old obstacle arrays stay.
			if(level > 15) {
				gameWon = true;
				setState(STATE_GAMEOVER);
			}
			
			startX = 108;
			startY = 268;
			// New balls replace the old ones now, but activeBall, score and shotsUsed are reset
			// only when the player continues out of ST_END.
			balls = new DashBall[4];
			
			for(int i=0; i<balls.length; i++) {
				balls[i] = new DashBall(this,startX,startY,level);
				balls[i].resetAnchor();
			}
			
			
			buildObstacles();
			break;
		}
	}	
			/**
			 * Creates the level's Fish obstacles at fixed world positions, mostly offsets from
			 * leftX and rightX: three on level 1 and four on each other level. A level outside 1
			 * to 15 matches no case and keeps the previous arrays. These positions are separate
			 * from the screen positions drawObstacles uses before launch.
			 */
			private void buildObstacles()
			{
				
				//Obstacle loader
				switch(level) {
				case 1:
					obstacles = new Fish[3];
					obstacleXs = new int[3];
					obstacleYs = new int[3];
					obstacleXs[0] = 100;//x
					obstacleXs[1] = 130;
					obstacleXs[2] = 110;
					obstacleYs[0] = -200;//y
					obstacleYs[1] = -100;
					obstacleYs[2] = 20;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
					
					break;
					
				case 2:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					obstacleXs[0] = leftX + 5;
					obstacleXs[1] = rightX - 25;
					obstacleXs[2] = rightX - 25;
					obstacleXs[3] = leftX + 5;
					obstacleYs[0] = -150;
					obstacleYs[1] = -150;
					obstacleYs[2] = 50;
					obstacleYs[3] = 50;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
					
					break;
					
				case 3:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 55;
					obstacleXs[1] = rightX - 50;
					obstacleXs[2] = rightX - 40;
					obstacleXs[3] = leftX + 35;
					obstacleYs[0] = -220;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 140;

					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
					
					break;
					
				case 4:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 40;
					obstacleXs[1] = leftX + 45;
					obstacleXs[2] = leftX + 40;
					obstacleXs[3] = leftX + 45;
					obstacleYs[0] = -200;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 80;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 5:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 40;
					obstacleXs[1] = leftX + 45;
					obstacleXs[2] = leftX + 40;
					obstacleXs[3] = leftX + 45;
					obstacleYs[0] = -200;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 80;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 6:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 55;
					obstacleXs[1] = rightX - 50;
					obstacleXs[2] = rightX - 40;
					obstacleXs[3] = leftX + 35;
					obstacleYs[0] = -220;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 140;

					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 7:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 35;
					obstacleXs[1] = leftX + 5;
					obstacleXs[2] = leftX + 55;
					obstacleXs[3] = leftX + 45;
					obstacleYs[0] = -220;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 140;

					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 8:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 30;
					obstacleXs[1] = leftX + 35;
					obstacleXs[2] = leftX + 30;
					obstacleXs[3] = leftX + 35;
					obstacleYs[0] = -200;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 80;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 9:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 10;
					obstacleXs[1] = leftX + 15;
					obstacleXs[2] = leftX + 10;
					obstacleXs[3] = leftX + 15;
					obstacleYs[0] = -200;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 80;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 10:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 35;
					obstacleXs[1] = leftX + 5;
					obstacleXs[2] = leftX + 55;
					obstacleXs[3] = leftX + 45;
					obstacleYs[0] = -220;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 140;

					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 11:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 10;
					obstacleXs[1] = leftX + 15;
					obstacleXs[2] = leftX + 10;
					obstacleXs[3] = leftX + 65;
					obstacleYs[0] = -200;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 80;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 12:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 35;
					obstacleXs[1] = leftX + 5;
					obstacleXs[2] = leftX + 55;
					obstacleXs[3] = leftX + 45;
					obstacleYs[0] = -220;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 140;

					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 13:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 35;
					obstacleXs[1] = leftX + 5;
					obstacleXs[2] = leftX + 55;
					obstacleXs[3] = leftX + 50;
					obstacleYs[0] = -220;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 160;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 14:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 35;
					obstacleXs[1] = leftX + 5;
					obstacleXs[2] = leftX + 55;
					obstacleXs[3] = leftX + 50;
					obstacleYs[0] = -220;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 160;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
					break;
					
				case 15:
					obstacles = new Fish[4];
					obstacleXs = new int[4];
					obstacleYs = new int[4];
					
					obstacleXs[0] = leftX + 60;
					obstacleXs[1] = leftX + 65;
					obstacleXs[2] = leftX + 60;
					obstacleXs[3] = leftX + 65;
					obstacleYs[0] = -200;
					obstacleYs[1] = -100;
					obstacleYs[2] = 0;
					obstacleYs[3] = 115;
					
					for (int i = 0; i < obstacles.length; i++)
						obstacles[i] = new Fish(obstacleXs[i], obstacleYs[i]);
			
				}
	
	}

	/**
	 * Called by the platform when the canvas is hidden; only STATE_GAME is paused, which saves
	 * state and phase and shows the menu, while the help screen and other states are left as they
	 * are.
	 */
	protected final void hideNotify() {//Pause Game when hidden 
		if(state==STATE_HELP) return;
		switch(state)
		{
		case STATE_GAME:
			pauseGame();
			break;
		}
	}
	
	/**
	 * Creates the player on first use and keeps it. winSoundStarted, cleared in ST_INIT, allows one
	 * start per shot even though scoring calls this every frame. Audio errors are ignored, so play
	 * continues without sound.
	 */
	private void playWinSound() {
        if (menu.soundEnabled) {
        try
    	{
    		if(winSound==null)
    			winSound=Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/Win.wav"),"audio/x-wav");
    			
    		//Play only once
    		if(!winSoundStarted)
    		{		
    			winSound.start();
    			winSoundStarted=true;
    		}

    	}catch(Exception e)	{}
        }
	}
		
	/**
	 * Saves state and phase, flags the menu as paused and shows it; balls, score and level are
	 * left untouched.
	 */
	private void pauseGame()//Minimize routines
	{
	//Store the state
	pausedState=state;
	pausedPhase=phase;	
	menu.paused=true;	
	setState(STATE_MAIN);
	}
	
	/**
	 * Leaves the game for the menu with the menu's paused flag cleared.
	 */
	private void returnToMenu()//Back to the menu
	{
	menu.paused=false;
	setState(STATE_MAIN);
	}
			
	/**
	 * Game loop: each pass handles the one pending key for the current state and phase, clears it,
	 * runs that state's per-frame logic, requests a repaint and sleeps to fill 60 ms. Frames
	 * advance only while the canvas is 240 wide; otherwise the loop just tests the width again. An
	 * exception is printed and the loop carries on with the next frame.
	 */
	public final void run()//Game Engine
	{
		final Thread curThread = Thread.currentThread();
		
		while(curThread == thread){   		
			if(this.getWidth() == viewWidth){
				frameStart = System.currentTimeMillis();	
				try
				{			

				//increment tickCount
				tickCount++;				
				frameCount++;
				//Handle keyboard events
				switch(state)
				{

				//MenuView Keys
					case	STATE_MAIN :
						menu.handleKey(pressedKey);
						pressedKey=0;
					break;
					
				//GameView Keys
				case STATE_GAME:
			
					//switch active phase of stage
					switch (phase) {
					case ST_INIT:
						// Key 5 fixes the aim at the current arrowFrame and starts the power
						// swing; the right soft key pauses.
						if(pressedKey==Canvas.KEY_NUM5) {
							setPhase(ST_SLINGSHOT);
						} else if(pressedKey==rightSoftKey) {
							pauseGame();
						}
						break;
		
					case ST_SLINGSHOT:
						if(pressedKey==Canvas.KEY_NUM5) {
							// Key 5 launches: ST_FLIGHT's entry work reads arrowFrame and
							// powerLevel as they are at this moment.
							setPhase(ST_FLIGHT);
						} else if(pressedKey==rightSoftKey) {
							pauseGame();
						}
						break;
						
					case ST_FLIGHT:
						if(pressedKey==rightSoftKey) {
							pauseGame();
						}
						break;
	
					case ST_SHOT_OVER:
						if(pressedKey==Canvas.KEY_NUM5) {
							activeBounceLock = false;
							// activeBall stays below balls.length (4). ST_SHOT_OVER ends the game
							// once shotsUsed reaches shotsAllowed, also 4, so at most three
							// increments happen before a reset.
							activeBall++;
							System.out.println("currentPeng" + activeBall);
							// cameraY is the scroll offset paint applies for the ball in play, so
							// the next shot starts unscrolled.
							balls[activeBall].cameraY	= 0;
							setPhase(ST_INIT);
						}
						break;
						
					case ST_END:
						if(pressedKey==Canvas.KEY_NUM5) {
							// Continuing from ST_END starts the next level's first shot; balls and
							// obstacles were already rebuilt when ST_END was entered.
							activeBall = 0;
							shotsUsed = 0;
							score = 0;
							scoreGain = 0;
							setPhase(ST_INIT);
						}
						break;
					} //switch (phase)	
					
					break;
					
	           case STATE_GAMEOVER:
	                // Keys 2 and 8 move the highlight and key 5 acts on it: after a win the again
	                // choice restarts from level 1, after a loss it replays the same level, and
	                // the other choice goes to the menu.
	                if(pressedKey == Canvas.KEY_NUM2) {//Up
	                	menuSelection = 0;
	                }else if(pressedKey == Canvas.KEY_NUM8) {//Down
	                	menuSelection = 1;
	                }else if(pressedKey == Canvas.KEY_NUM5 ) {//Center
				            if (gameWon) {
				                if (menuSelection == 0) { //Restart game
				                	menuSelection = 0;
		                            setState(STATE_GAME);
		                            restartGame();//Restart the game
				                } else if (menuSelection == 1) { //Main menu
				                		menuSelection = 1;
				                    returnToMenu();
				                }
				            } else if (gameLost) {
				                if (menuSelection == 0) { //Restart round
				                	menuSelection = 0;
				                	setState(STATE_GAME);
		                            resetRound();//Restart round
				                } else if (menuSelection == 1) { //Main menu
				                	menuSelection = 1;
				                    returnToMenu();
				                }
				            }
	                }

	                break;
	         
	         case STATE_HELP:	
	        	 if(pressedKey == Canvas.KEY_NUM5) {
                     setState(STATE_GAME);
	         
	        	 }
	        	 break;         
				}
				
				//Reset pressed key to NONE afterhandling event
				pressedKey=0;
				
				//Run logic based on state
				switch(state)
				{
					
				// Main menu
					case STATE_MAIN :
						//Leave the splash screen after 60 ticks
						switch(menu.screen)
						{
						// The splash lasts until tickCount reaches 61, about 3.7 seconds of 60 ms
						// frames, then the main menu screen takes over.
						case 0://splash screen
							if(tickCount>60) {
								//remove SPLASH from memory
								menu.backgroundImage=null;
								menu.setScreen(1);//main menu screen
							}
							break;
						}
					
						break;					
				// Game
					case STATE_GAME :
						switch (phase) {
						case ST_INIT:	
							// While aiming, the arrow steps once every third frame and bounces
							// between 0 and 9, so a sweep up and back takes 54 frames, about 3.2
							// seconds.
							updateBlinks();
							if(!arrowFalling) {
								if (frameCount % 3 == 0) {
									arrowFrame++;
								}
								if(arrowFrame >= 9) arrowFalling = true;
							} else {
								if (frameCount % 3 == 0) {
									arrowFrame--;
								}
								if(arrowFrame <= 0) arrowFalling = false;
							}
							break;
							
						case ST_SLINGSHOT:
							updateBlinks();
							// Power moves by 5 each frame between 0 and 100, so one sweep up and
							// back is 40 frames, about 2.4 seconds.
							if(!powerFalling) {
								powerLevel += 5;
								if(powerLevel >=  100) powerFalling = true;
							} else {
								powerLevel -= 5;
								if(powerLevel <=  0) powerFalling = false;
							}
							break;
							
						case ST_FLIGHT:
							shotFrames++;
							int distance = 0;
							DashBall currentBall = balls[activeBall];
							//drain energy once the ball has passed the upper boundary
							if(currentBall.y < topBoundary + 95 && currentBall.energy > 0) {
								// Example: topBoundary + 95 is -247, so a ball at y = -250 with
								// energy left loses 1 energy every third frame it stays there.
								energyTicks++;
								if(energyTicks % 3 == 0) {currentBall.energy--;}
								
							}
							
							// Every ball whose active flag is set is moved, not just the shot in
							// play.
							for(int i= 0; i<balls.length; i++) {
								if(balls[i].active == true){
									balls[i].update();
								}
							}
							
							// checkObstacleHits scans all obstacles and deactivates any it hits,
							// so calling it again for later active obstacles in the same frame
							// cannot add the same hit twice.
							for(int i= 0; i<obstacles.length; i++) {
								if(obstacles[i].active){
									checkObstacleHits();
								}
							}
							
							//score by how close the ball stopped to the aim point
							if(currentBall.energy <= 0) {
								// Measures the straight distance from the ball centre to the aim
								// point: the dominant axis difference, shifted left 14 bits, is
								// divided by the scaled cosine (sin of 90 - angle) or sine.
								// Example: centre (121, -272) gives angle 270, shifted 315, quad
								// 3, so distance = (-30 << 14) / sinScaled(270) = -491520 / -16384
								// = 30, which earns the 10-point band.
								int angleToAim = angleBetween(balls[activeBall].x + ballWidth/2,balls[activeBall].y+ballHeight/2,aimX,aimY);
								// Adding 45 before dividing by 90 puts angles within 45 degrees of
								// horizontal into quad 0 or 2, which divide by the cosine, and the
								// rest into quads 1 and 3, which divide by the sine, so the
								// divisor is never below sin 45 in size.
								int shiftedAngle = (angleToAim+45)%360;
								int quad = shiftedAngle / 90;
								if(quad == 0 || quad == 2) {
								  distance = ((aimX - (balls[activeBall].x + ballWidth/2))<<14)/sinScaled(90-angleToAim);
								} else {
								  distance = ((aimY - (balls[activeBall].y + ballHeight/2))<<14)/sinScaled(angleToAim);
								}
								aimDistance = Math.abs(distance);
								// Beyond 43 pixels no band matches, scoreGain stays at the 0 set
								// in ST_INIT, nothing is added and no sound plays.
								if(aimDistance > 27 && aimDistance <= 43) {
									scoreGain = lowScoreGain;
									playWinSound();
								} else if(aimDistance > 14 && aimDistance <= 27) {
									scoreGain = midScoreGain;
									playWinSound();
								} else if(aimDistance >= 0 && aimDistance <= 14) {
									scoreGain = highScoreGain;
									playWinSound();
								}
								// This block runs on every frame once the energy is spent, until
								// the delayed switch to ST_SHOT_OVER. scoredThisShot adds the gain
								// only once per shot, and ST_INIT clears it.
								if (scoreGain > 0 && !scoredThisShot) {
								    score += scoreGain;
								    scoredThisShot = true; // Lock it so we don’t add again
								}
							}
							
							// Collisions are resolved after scoring: the active ball against
							// earlier balls first, then earlier balls among themselves.
							resolveActiveBallCollision();
							resolveBallCollisions();
								
							// Once any of these holds after the first 10 flight frames, the wait
							// below adds 26 frames, about 1.6 seconds, before ST_SHOT_OVER; the
							// -394 limit is also the y at which the tall flight background is
							// drawn.
							if(
									shotFrames > 10 && // Hindi agad triggered
									(currentBall.energy <= 0 || currentBall.y < -394 ||  currentBall.y > 640 )) {
								roundEnding = true;
							}
							if(roundEnding){
								delayTimer++;
								if(delayTimer > 25) {
									setPhase(ST_SHOT_OVER);
									delayTimer = 0;
									roundEnding =  false;
								}
							}
		
							break;
						}
						break;
						
				}		
				
					
				//Display
				// update graphics (call paint)
				repaint();
				
				 //sleep (if necessary)
				frameDuration = System.currentTimeMillis()-frameStart;
				// Sleeps only the part of 60 ms the frame did not use, e.g. a 15 ms frame sleeps
				// 45 ms, and a frame of 60 ms or more does not sleep.
				if(frameDuration < 60)		
				Thread.sleep( 60 - frameDuration);							
		
		}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

			/**
			 * Advances the counters that run while aiming and charging: cycleTimer wraps after
			 * 108; shineCount climbs to 4 every third frame once cycleTimer passes 20, and after
			 * that first climb sets pulseUp it advances only every second frame while cycleTimer
			 * is 101 to 108; blinkCount swings between 0 and 5 every third frame; pulseCount
			 * counts 0 to 9 and wraps.
			 */
			private void updateBlinks() {
				// animation counters
				cycleTimer++;
				if(cycleTimer > 108) cycleTimer = 0;
				
				if(cycleTimer > 20) {
					if(shineCount <= 4) {
						if(!pulseUp) {
							if (frameCount % 3 == 0) {shineCount++;}
						} else if(  cycleTimer > 100) {
							if(frameCount % 2 == 0) { shineCount++; }
						}
					}
					if(shineCount >=  4) {
						shineCount = 0;
						pulseUp = true;
					}
				}
				
				if(!blinkUp) {
					if(blinkCount <= 5) {
						if (frameCount % 3 == 0) {blinkCount++;}
					}
						
					if(blinkCount == 5) {
						blinkUp = true;
					}
				} else {
					if(blinkCount >=  0) {
						if (frameCount % 3 == 0) {blinkCount--;}
					}
						
					if(blinkCount == 0) {
						blinkUp = false;
					}
				}
				
				if(pulseCount <= 10) {
					if (frameCount % 3 == 0) {pulseCount++;}
				}
					
				if(pulseCount >= 10) {
					pulseCount = 0;
				}
			}

	/**
	 * Handles collisions among balls already shot (indices below activeBall), testing each ordered
	 * pair so either ball can be i. When i has energy, e takes i's angle and one less energy, i
	 * loses 3 energy and is turned by the side it struck, and both restart their travel from where
	 * they are. The lock counter at the end runs only while activeBall is above 0.
	 */
	private void resolveBallCollisions() {
			int collideTo = -1;
		if(activeBall > 0) {
			for(int i=0; i < activeBall; i++) {
				for(int e=0; e < activeBall; e++) {
					if(e!=i){
						if(balls[e].frames[balls[e].frame].collidesWith(balls[i].frames[balls[i].frame], false)) {
							if(balls[i].energy > 0) {
								balls[e].angle = balls[i].angle;
								//setback to origin
								balls[e].travel = 0;
								balls[e].anchorX = balls[e].x;
								balls[e].anchorY = balls[e].y;
								
								balls[e].energy = balls[i].energy - 1;
								
								// Side test: when the pair overlaps horizontally and i's top is no
								// lower than e's bottom, 4-pixel margins pick left (4), right (5)
								// or centred (3). Example with e.x 110: i.x 100 gives 125 <= 131,
								// case 4; i.x 118 gives 118 >= 114, case 5; i.x 112 passes
								// neither, case 3.
								if(balls[i].y <= balls[e].y + ballHeight && balls[i].x <= balls[e].x + ballWidth && balls[i].x + ballWidth >= balls[e].x) {
									if(balls[i].x + ballWidth <= balls[e].x + ballWidth - 4) {
										collideTo = 4;
										System.out.println("Collision LEFT");
									} else if(balls[i].x >= balls[e].x + 4) {
										collideTo = 5;
										System.out.println("Collision RIGHT");
									} else {
										collideTo = 3;
										System.out.println("Collision BOTTOM");
									}
									balls[i].energy=balls[i].energy-3;
								} else if(balls[e].y <= balls[i].y + ballWidth &&  balls[i].x >= balls[e].x && balls[i].x  <= balls[e].x + ballWidth) {
									collideTo = 0;
									System.out.println("Collision TOP");
									balls[i].energy=balls[i].energy-3;
								} else if(balls[i].x + ballWidth >= balls[e].x) {
									collideTo = 1;
									System.out.println("Collision LEFT");
									balls[i].energy=balls[i].energy-3;
								} else if(balls[e].x + ballWidth <= balls[i].x) {
									collideTo = 2;
									System.out.println("Collision RIGHT");				
									balls[i].energy=balls[i].energy-3;
								}		
								
								// In angleBetween's convention, cases 0 to 2 reflect ball i: 360 -
								// a reverses the vertical part, 180 - a or 540 - a the horizontal
								// part, e.g. 300 becomes 240 and 60 becomes 120. Case 3 turns i by
								// 20 and sets e 30 degrees the other side of i's new angle; cases
								// 4 and 5 turn i by 35 and give e i's angle from before the turn.
								switch(collideTo) {
								 
								 case 0 :
									 balls[i].angle = 360 - balls[i].angle;
									 pairBounceLock = true;
									 break;
								 case 1:
									 if(balls[i].angle > 180) {
										 balls[i].angle = 540 - balls[i].angle;
									 } else {
										 balls[i].angle = 180 - balls[i].angle;
									 }
									 pairBounceLock = true;
									 break;
								 case 2 :
									 if(balls[i].angle < 90) {
										 	balls[i].angle = 180 - balls[i].angle;
											pairBounceLock = true;
									 } else {
										 balls[i].angle = 540 - balls[i].angle;
										 pairBounceLock = true;
									 }
									   
									 break;
								 case 3:
									 if(balls[i].angle >= 270) {
										 balls[i].angle = balls[i].angle + 20;
										 balls[e].angle = balls[i].angle - 30;
									 } else {
										 balls[i].angle = balls[i].angle - 20;
										 balls[e].angle = balls[i].angle + 30;
									 }
									 balls[e].travel = 0;
									 balls[e].anchorX = balls[e].x;
									 balls[e].anchorY = balls[e].y;
									 pairBounceLock = true;
									 break;
								 case 4:
									 balls[i].angle = balls[i].angle - 35;
									 balls[e].angle = balls[i].angle + 35;
									 //setback to origin
									 balls[e].travel = 0;
									 balls[e].anchorX = balls[e].x;
									 balls[e].anchorY = balls[e].y;
									 pairBounceLock = true;
									 break;
								 case 5:
									 balls[i].angle = balls[i].angle + 35;
									 balls[e].angle = balls[i].angle - 35;
									 //setback to origin
									 balls[e].travel = 0;
									 balls[e].anchorX = balls[e].x;
									 balls[e].anchorY = balls[e].y;
	
									 pairBounceLock = true;
									 break;
	
								}
								if(pairBounceLock) {
									balls[i].travel = 0;
									balls[i].anchorX = balls[i].x;
									balls[i].anchorY = balls[i].y;
								}
							}
						}
					}
				}
			}
			// The counter runs once per call while the lock is set: the call that sets it counts 1
			// and the ninth call clears it.
			if(pairBounceLock) {
				pairBounceCount++;
				if(pairBounceCount > 8) {
					pairBounceCount = 0;
					pairBounceLock = false;
				}
			}
	
		}
	}

	/**
	 * Handles the active ball running into balls from earlier shots. Unless activeBounceLock is
	 * set, the struck ball takes the active ball's angle and energy and restarts its travel, and
	 * the active ball loses 2 energy and is turned using the same side rules and angle changes as
	 * resolveBallCollisions. The lock then holds for the next eight frames, so an overlap lasting
	 * several frames pushes the other ball once.
	 */
	private void resolveActiveBallCollision() {
		int collideTo = -1;


		if(activeBall > 0) {
			for(int i=0; i < activeBall; i++) {
				if(balls[i].frames[balls[i].frame].collidesWith(balls[activeBall].frames[balls[activeBall].frame], false)) {
					if(balls[activeBall].energy > 0) {
						if(!activeBounceLock) {
							balls[i].angle = balls[activeBall].angle;
							//setback to origin
							balls[i].travel = 0;
							balls[i].anchorX = balls[i].x;
							balls[i].anchorY = balls[i].y;
							// Example: an active ball with energy 14 hands 8 to the struck ball,
							// while one with energy 7 hands over all 7.
							if(balls[activeBall].energy > 10 ) {
								balls[i].energy = balls[activeBall].energy - 6;
							} else {
								balls[i].energy = balls[activeBall].energy;
							}

							//bump
							if(balls[activeBall].y <= balls[i].y + ballHeight && balls[activeBall].x <= balls[i].x + ballWidth && balls[activeBall].x + ballWidth >= balls[i].x) {
								if(balls[activeBall].x + ballWidth <= balls[i].x + ballWidth - 4) {
									collideTo = 4;
									System.out.println("Collision BBLEFT");
								} else if(balls[activeBall].x >= balls[i].x + 4) {
									collideTo = 5;
									System.out.println("Collision BBRIGHT");
								} else {
									collideTo = 3;
									System.out.println("Collision BOTTOM");
								}
								balls[activeBall].energy=balls[activeBall].energy-2;
							} else if(balls[i].y <= balls[activeBall].y + ballWidth &&  balls[activeBall].x >= balls[i].x && balls[activeBall].x  <= balls[i].x + ballWidth) {
								collideTo = 0;
								System.out.println("Collision TOP");
								balls[activeBall].energy=balls[activeBall].energy-2;
							} else if(balls[activeBall].x + ballWidth >= balls[i].x) {
								collideTo = 1;
								System.out.println("Collision LEFT");
								balls[activeBall].energy=balls[activeBall].energy-2;
							} else if(balls[i].x + ballWidth <= balls[activeBall].x) {
								collideTo = 2;
								System.out.println("Collision RIGHT");				
								balls[activeBall].energy=balls[activeBall].energy-2;
							}		


						}					

						switch(collideTo) {

						case 0 :
							balls[activeBall].angle = 360 - balls[activeBall].angle;
							activeBounceLock = true;
							break;
						case 1:
							if(balls[activeBall].angle > 180) {
								balls[activeBall].angle = 540 - balls[activeBall].angle;
							} else {
								balls[activeBall].angle = 180 - balls[activeBall].angle;
							}
							activeBounceLock = true;
							break;
						case 2 :
							if(balls[activeBall].angle < 90) {
								balls[activeBall].angle = 180 - balls[activeBall].angle;
								activeBounceLock = true;
							} else {
								balls[activeBall].angle = 540 - balls[activeBall].angle;
								activeBounceLock = true;
							}

							break;
						case 3:
							if(balls[activeBall].angle >= 270) {
								balls[activeBall].angle = balls[activeBall].angle + 20;
								balls[i].angle = balls[activeBall].angle - 30;
							} else {
								balls[activeBall].angle = balls[activeBall].angle - 20;
								balls[i].angle = balls[activeBall].angle + 30;
							}
							balls[i].travel = 0;
							balls[i].anchorX = balls[i].x;
							balls[i].anchorY = balls[i].y;
							activeBounceLock = true;
							break;
						case 4:
							balls[activeBall].angle = balls[activeBall].angle - 35;
							balls[i].angle = balls[activeBall].angle + 35;
							// set back to origin
							balls[i].travel = 0;
							balls[i].anchorX = balls[i].x;
							balls[i].anchorY = balls[i].y;
							activeBounceLock = true;
							break;
						case 5:
							balls[activeBall].angle = balls[activeBall].angle + 35;
							balls[i].angle = balls[activeBall].angle - 35;
							// set back to origin
							balls[i].travel = 0;
							balls[i].anchorX = balls[i].x;
							balls[i].anchorY = balls[i].y;
							activeBounceLock = true;
							break;

						}
						if(activeBounceLock) {
							balls[activeBall].travel = 0;
							balls[activeBall].anchorX = balls[activeBall].x;
							balls[activeBall].anchorY = balls[activeBall].y;
						}
				}


				}
			}
			if(activeBounceLock) {
				activeBounceCount++;
				if(activeBounceCount > 8) {
					activeBounceCount = 0;
					activeBounceLock = false;
				}
			}

		}

	}

	/**
	 * Tests the active ball's current sprite frame against every obstacle. First contact with a
	 * still-active obstacle vibrates if enabled, adds 10 to score and records where the +10 image
	 * goes; the obstacle is then deactivated, so it scores once and disappears from both views
	 * until the obstacles are rebuilt.
	 */
	private void checkObstacleHits() {
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i].sprite.collidesWith(balls[activeBall].frames[balls[activeBall].frame], false)) {
				if (obstacles[i].active) {
					//check if vibration enabled
				    if(menu.vibrateEnabled){
				        try
				        {
				            // Class.forName throws when the Nokia UI class is absent, which sends
				            // control to the standard Display vibrate for 300 ms instead.
				            Class.forName("com.nokia.mid.ui.DeviceControl");
				            DeviceControl.startVibra(100,1000);    
				        }	
				        catch(Exception e){
				        	midlet.display.vibrate(300);	
				        }
				        
				    }
					score += 10;
					hitEffectShown=  true;
					hitX = obstacles[i].x;
					hitY = obstacles[i].y;
				}
				obstacles[i].active = false;
			}
		}
	}
	
			
	/**
	 * Draws one frame from the shared fields. Outside a 240-pixel width only the portrait notice
	 * appears; otherwise the screen is cleared and the state picks the view: menu, pre-launch game
	 * view, scrolling flight view, game-over screen or help screen.
	 */
	public final void paint(Graphics g)
	{		
		if(this.getWidth() != viewWidth){		
			g.setColor(0xffffff);
			g.fillRect(0,0,this.getWidth(), this.getHeight());
			//Show not supported message
			g.setColor(0x0);
			g.setFont(TextRenderer.titleFont);
			TextRenderer.drawWrappedText("Landscape view is not supported.\nPlease switch back to Portrait view", g, 100);			
		}else{
	
		//Clip and clear
		g.setClip(0, 0, width, height);
		
		//Clear screen
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		
		//Render based on state
		render:
		switch(state)
		{
			//Menu screens
			case STATE_MAIN:
				menu.render(g);
				break;
				
			case STATE_GAME:
				switch (phase) {

				case 	ST_INIT:
												
							// Pre-launch view in plain screen coordinates with no scrolling; the
							// header shows level, shots left as shotsAllowed - shotsUsed, and
							// score.
							g.drawImage(gameBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);
							g.drawImage(patchImage, 0, 0, Graphics.TOP | Graphics.LEFT);	
							
							g.drawImage(levelImage, 2, 0, Graphics.TOP | Graphics.LEFT);	
							 TextRenderer.drawText(Integer.toString(level),  g, 2 + levelImage.getWidth() + 2) ; 
							
							g.drawImage(slidesImage, 82, 0, Graphics.TOP | Graphics.LEFT);	
							 TextRenderer.drawText(Integer.toString(shotsAllowed - shotsUsed),  g, 82 + slidesImage.getWidth() + 2) ; 				
							
							g.drawImage(scoreImage, 155, 0, Graphics.TOP | Graphics.LEFT);	
							 TextRenderer.drawText(Integer.toString(score),  g, 155 + scoreImage.getWidth() + 2) ; 	
							
							g.drawImage(penImage, 101, 240, Graphics.TOP | Graphics.LEFT);
							g.drawImage(arrowImages[arrowFrame], 94, 222, Graphics.TOP | Graphics.LEFT);							
						

							drawObstacles(g);
						break;	
						
				case 	ST_SLINGSHOT:
								
					g.drawImage(gameBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(patchImage, 0, 0, Graphics.TOP | Graphics.LEFT);	
					
					g.drawImage(levelImage, 2, 0, Graphics.TOP | Graphics.LEFT);	
					 TextRenderer.drawText(Integer.toString(level),  g, 2 + levelImage.getWidth() + 2) ; 
					
					g.drawImage(slidesImage, 82, 0, Graphics.TOP | Graphics.LEFT);	
					 TextRenderer.drawText(Integer.toString(shotsAllowed - shotsUsed),  g, 82 + slidesImage.getWidth() + 2) ; 				
					
					g.drawImage(scoreImage, 155, 0, Graphics.TOP | Graphics.LEFT);	
					 TextRenderer.drawText(Integer.toString(score),  g, 155 + scoreImage.getWidth() + 2) ; 						
					
					g.drawImage(arrowImages[arrowFrame], 94, 222, Graphics.TOP | Graphics.LEFT);							
				
					// Power bar: a 102 by 6 outline filled from 1 pixel inside with powerLevel
					// pixels of width, so 100 nearly fills it; green below 70 and red from 70 up.
					g.setColor(0x067932);
					g.drawRect(69, 298, 102, 6);
					if(powerLevel<70) {
						g.setColor(0x57E857);
					} else {
						g.setColor(0xE54242);
					}
					g.fillRect(70, 299, powerLevel, 5);

					drawObstacles(g);
					g.drawImage(penImage, 101, 240, Graphics.TOP | Graphics.LEFT);
					break;
					
				case ST_FLIGHT:		
				case ST_SHOT_OVER:
				case ST_END:
					g.drawImage(gameBackgrounds[1], 0, 0, Graphics.TOP | Graphics.LEFT);
					// World-space drawing. The active ball's cameraY is applied as the offset,
					// so everything up to the matching translate below scrolls with the shot.
					g.translate(0, -balls[activeBall].cameraY);
					// The tall background starts at world y -394, the same height beyond which run
					// ends a shot that climbs too far.
					g.drawImage(gameBackgrounds[2], 0, -394, Graphics.TOP | Graphics.LEFT);
					
					// The level's scenery in the flight view is drawn through balls[0] for every
					// shot, whichever ball is active.
					balls[0].paintObstacles(g);
					
					//Render each obstacle	
					if(obstacles != null) {
						for (int i = 0; i < obstacles.length; i++) {
							if(obstacles[i].active) {
								obstacles[i].paint(g);
							}
						}
					}
					
					for(int i= 0; i<balls.length; i++) {
						if(balls[i].active){
							balls[i].paintBall(g);
						}
					}

					if(hitEffectShown) {
						g.drawImage(plus10Image,  hitX, hitY, Graphics.TOP | Graphics.LEFT);
					}
					
					//Reset camera for the interface
					g.translate(0, balls[activeBall].cameraY);

					g.drawImage(patchImage, 0, 0, Graphics.TOP | Graphics.LEFT);	
					g.drawImage(levelImage, 2, 0, Graphics.TOP | Graphics.LEFT);	
						 g.drawImage(slidesImage, 82, 0, Graphics.TOP | Graphics.LEFT);	
							 TextRenderer.drawText(Integer.toString(shotsAllowed - shotsUsed),  g, 82 + slidesImage.getWidth() + 2) ; 				
							
							g.drawImage(scoreImage, 155, 0, Graphics.TOP | Graphics.LEFT);	
							 TextRenderer.drawText(Integer.toString(score),  g, 155 + scoreImage.getWidth() + 2) ; 	
				
					if (phase == ST_SHOT_OVER) {
						g.drawImage(touchToContinueImage,  viewWidth >>1, viewHeight >> 1,   Graphics.HCENTER | Graphics.VCENTER);
					}
					if(phase == ST_END ) {
						TextRenderer.drawText(Integer.toString(level - 1),  g, 2 + levelImage.getWidth() + 2) ; 
						g.drawImage(levelCompleteImage,  viewWidth >>1, (viewHeight >> 1) - 40,   Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(touchToContinueImage,  viewWidth >>1, (viewHeight >> 1) + 90,  Graphics.HCENTER | Graphics.VCENTER);						
					} else {
						TextRenderer.drawText(Integer.toString(level),  g, 2 + levelImage.getWidth() + 2) ; 
					}
					
					break;
				
				// Any other phase leaves the whole state switch, so the home button is not drawn
				// either.
				default:
					break render;
				}
				//Top buttons
		         homeButton.paint(g);
		         
				break;
				
			case STATE_GAMEOVER:
				// Background and overlay
				g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	            // Logo
	            g.drawImage(logoImage, 120 - (logoImage.getWidth() >> 1), 10, Graphics.TOP | Graphics.LEFT);
	            // Win and loss screens differ only in the image; the highlighted button is drawn a
	            // second time in its pressed look by setting pressed to 1 for that one call,
	            // unless a touch already has it pressed.
	            if (gameWon) {
                    g.drawImage(winImage, 120 - (winImage.getWidth() >> 1), 120, Graphics.TOP | Graphics.LEFT);
                    // Buttons
                    againButton.paint(g);
                    menuButton.paint(g);
                    
                    //selection
                    if (menuSelection == 0 && againButton.pressed == 0) {
    					againButton.pressed=1; //Temporarily set pressed value to 1
    					againButton.paint(g);  //Draw pressed button
    					againButton.pressed=0; //Store back the pressed value
    				}
    				if (menuSelection == 1 && menuButton.pressed == 0) {
    					menuButton.pressed=1; //Temporarily set pressed value to 1
    					menuButton.paint(g);  //Draw pressed button
    					menuButton.pressed=0; //Store back the pressed value
    				}
	            } else if (gameLost) {
	            		g.drawImage(loseImage, 120 - (loseImage.getWidth() >> 1), 120, Graphics.TOP | Graphics.LEFT);
	                    // Buttons
	                    againButton.paint(g);
	                    menuButton.paint(g);
	                    
	                    //selection
	                    if (menuSelection == 0 && againButton.pressed == 0) {
	    					againButton.pressed=1; //Temporarily set pressed value to 1
	    					againButton.paint(g);  //Draw pressed button
	    					againButton.pressed=0; //Store back the pressed value
	    				}
	    				if (menuSelection == 1 && menuButton.pressed == 0) {
	    					menuButton.pressed=1; //Temporarily set pressed value to 1
	    					menuButton.paint(g);  //Draw pressed button
	    					menuButton.pressed=0; //Store back the pressed value
	    				}
	            }
				break;
				
			case STATE_HELP:
				g.drawImage(gameBackgrounds[0], 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(penImage, 101, 240, Graphics.TOP | Graphics.LEFT);
				g.drawImage(pressImage, viewWidth >>1, viewHeight >> 1,  Graphics.HCENTER | Graphics.VCENTER);
				break;
		}
			g.setColor(0x0);
		}
	}
	
	/**
	 * Draws the pre-launch preview of the level in fixed screen coordinates: scenery images
	 * always, and a fish for each obstacle still active, so fish hit on earlier shots no longer
	 * appear. Only the active flags tie these pictures to the world positions from buildObstacles;
	 * a level outside 1 to 15 draws nothing.
	 */
	private void drawObstacles(Graphics g) {
		switch (level) {
		case 1:
			if (obstacles[2].active) {
				g.drawImage(fishImage, 94, 177, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 130, 138, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[0].active) {
				g.drawImage(fishImage, 110, 104, Graphics.TOP | Graphics.LEFT);
			}

			break;
		case 2:
			g.drawImage(sealImage, 112, 135, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 100, 114, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 128, 114, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 87, 180, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 139, 180, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 3:
			g.drawImage(slideImages[1], 126, 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 78, 162, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 120, 98, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 130, 122, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 137, 157, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 110, 191, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 4:
			g.drawImage(iceImages[0], 80, 166, Graphics.TOP | Graphics.LEFT);
			g.drawImage(iceImages[0], 144, 166, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 85, 117, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 135, 117, Graphics.TOP | Graphics.LEFT);

			if (obstacles[0].active) {
				g.drawImage(fishImage, 115, 101, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 119, 129, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 113, 170, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 118, 201, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 5:
			g.drawImage(slideImages[2], 112, 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 75, 180, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 145, 180, Graphics.TOP | Graphics.LEFT);

			if (obstacles[0].active) {
				g.drawImage(fishImage, 115, 101, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 119, 129, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 113, 170, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 118, 201, Graphics.TOP | Graphics.LEFT);
			}

			break;
		case 6:
			g.drawImage(slideImages[2], 126, 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(blockImages[1], 70, 182, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 120, 98, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 130, 122, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 137, 157, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 108, 204, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 7:
			g.drawImage(blockImages[1], 71, 182, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 128, 110, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 118, 92, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 98, 126, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 137, 157, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 116, 204, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 8:
			g.drawImage(slideImages[1], 126, 125, Graphics.TOP | Graphics.LEFT);
			g.drawImage(slideImages[0], 83, 150, Graphics.TOP | Graphics.LEFT);
			g.drawImage(iceImages[1], 142, 180, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 110, 101, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 114, 129, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 108, 170, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 113, 201, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 9:
			g.drawImage(blockImages[0], 138, 180, Graphics.TOP | Graphics.LEFT);
			g.drawImage(blockImages[0], 128, 110, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 100, 101, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 104, 129, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 90, 158, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 100, 185, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 10:
			g.drawImage(blockImages[1], 70, 180, Graphics.TOP | Graphics.LEFT);
			g.drawImage(blockImages[0], 125, 110, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 118, 92, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 98, 126, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 137, 157, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 140, 204, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 11:
			g.drawImage(iceImages[1], 129, 150, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 100, 101, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 104, 129, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 90, 158, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 117, 190, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 12:
			g.drawImage(iceImages[1], 76, 182, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 128, 110, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 118, 92, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 98, 126, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 137, 157, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 116, 204, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 13:
			g.drawImage(iceImages[0], 128, 110, Graphics.TOP | Graphics.LEFT);
			g.drawImage(iceImages[1], 76, 182, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 118, 92, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 98, 126, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 137, 157, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 116, 204, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 14:
			g.drawImage(sealImage, 128, 110, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 76, 182, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 118, 92, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 98, 126, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 137, 157, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 116, 204, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 15:
			g.drawImage(slideImages[1], 126, 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(iceImages[1], 90, 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sealImage, 95, 150, Graphics.TOP | Graphics.LEFT);
			g.drawImage(blockImages[1], 90, 95, Graphics.TOP | Graphics.LEFT);
			if (obstacles[0].active) {
				g.drawImage(fishImage, 125, 101, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[1].active) {
				g.drawImage(fishImage, 129, 119, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[2].active) {
				g.drawImage(fishImage, 126, 140, Graphics.TOP | Graphics.LEFT);
			}
			if (obstacles[3].active) {
				g.drawImage(fishImage, 128, 181, Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
	}
	
	
	/**
	 * Reduces device key codes to the few values run tests: soft keys become leftSoftKey or
	 * rightSoftKey, number keys 2, 4, 5, 6, 8, star and pound pass through, and keys with a game
	 * action become the matching number key, e.g. FIRE becomes KEY_NUM5. Any other key leaves
	 * pressedKey as it was.
	 */
	protected final void keyPressed(int keyCode) {	
	
	//Left soft key
	if(Math.abs(keyCode)==6 || Math.abs(keyCode)==21) {
	// Codes 6 and 21, with either sign, are taken as the left soft key; 7 and 22 below as the
	// right.
	pressedKey=leftSoftKey;
	return;
	}
	
	//Right soft key
	if(Math.abs(keyCode)==7 || Math.abs(keyCode)==22) {
	pressedKey=rightSoftKey;
	return;
	}
	
	//D-Pad keypress
	if(keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 ||
	keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM6 
	|| keyCode == Canvas.KEY_NUM8) {	
	pressedKey=keyCode;
	return;
	}
	
	//Star key
	if(keyCode == Canvas.KEY_STAR ) {	
	pressedKey=Canvas.KEY_STAR;
	return;
	}
	
	//Pound key
	if(keyCode == Canvas.KEY_POUND ) {	
	pressedKey=Canvas.KEY_POUND;
	return;
	}	
	
	switch(getGameAction(keyCode)){
	case Canvas.LEFT : 
	pressedKey = Canvas.KEY_NUM4; 
	break;
	case Canvas.UP : 
	pressedKey = Canvas.KEY_NUM2;
	break;
	case Canvas.RIGHT : 
	pressedKey = Canvas.KEY_NUM6;
	break;
	case Canvas.DOWN : 
	pressedKey = Canvas.KEY_NUM8;
	break;
	case Canvas.FIRE : 
	pressedKey = Canvas.KEY_NUM5;
	break;
	}
	}
	/**
	 * run also clears pressedKey after each frame, so a held key acts only once.
	 */
	protected final void keyReleased(int keyCode) {
	//Reset keypress
	pressedKey=0;
	}
	
	/**
	 * Held keys produce no repeats.
	 */
	protected final void keyRepeated(int keyCode) {
	}
	/**
	 * Only records the press: it marks touchHeld on the game and game-over screens and lets
	 * buttons show their pressed look, while the action waits for pointerReleased. During
	 * ST_SHOT_OVER and ST_END a touch anywhere counts.
	 */
	protected final void pointerPressed(int x, int y) {
	switch(state){	
		case STATE_MAIN : 
			menu.pointerPressed(x, y); 
			break;
	case STATE_GAME :
		switch (phase) {
		case ST_INIT:
            touchHeld = true;
			homeButton.press(x, y);
			break;
			
		case ST_SLINGSHOT:
			touchHeld = true;
			homeButton.press(x, y);
			break;
			
		case ST_FLIGHT:
			 touchHeld = true;
				homeButton.press(x, y);
			break;

		case ST_SHOT_OVER:
			touchHeld = true;
			break;
			
		case ST_END:
			touchHeld = true;
			break;
		}
		
		break;
			
	case STATE_GAMEOVER:
		//Make it touch interactive
		touchHeld= true;//set up touchUp press
		
		//Restart round
		 if (againButton.press(x, y)) {
				menuSelection=0;
	         }
	         else if (menuButton.press(x, y)) { //Main menu
	        		menuSelection=1;
	         }
	         
	       //Home
	         homeButton.press(x, y);
		 
		break; 
		
		}
	}
	/**
	 * Completes a touch. In the game each release moves on one step as key 5 does in run, unless
	 * homeButton.release reports a hit, which pauses instead; on the game-over screen it acts on
	 * the button released over. touchHeld is cleared at the end in every case.
	 */
	protected final void pointerReleased(int x, int y) {
		switch (state) {

		case STATE_MAIN:
			menu.pointerReleased(x, y);
			break;
			
		case STATE_GAME:
			switch (phase) {
			case ST_INIT:
				// The home button is checked first, so a tap on it pauses rather than advancing
				// the phase.
				if(homeButton.release(x, y)){
					pauseGame();					
				}else {
					if (touchHeld) {
						setPhase(ST_SLINGSHOT);
					}
				}
				break;

			case ST_SLINGSHOT:
				if(homeButton.release(x, y)){
					pauseGame();					
				}else {
					if (touchHeld) {
						setPhase(ST_FLIGHT);
					}
				}
				break;
				
			case ST_FLIGHT:
				if(homeButton.release(x, y)){
					pauseGame();					
				}
				break;
				
			case ST_SHOT_OVER:
				// Same step as KEY_NUM5 during ST_SHOT_OVER in run.
				if (touchHeld) {
					activeBounceLock = false;
					activeBall++;
					System.out.println("currentPeng" + activeBall);
					balls[activeBall].cameraY = 0;
					setPhase(ST_INIT);
				}
				break;
				
			case ST_END:
				if (touchHeld) {
					activeBall = 0;
					shotsUsed = 0;
					score = 0;
					scoreGain = 0;
					setPhase(ST_INIT);
				}
				break;
			}
			
			break;

			
		case STATE_GAMEOVER:
			//ifTouchWasHeld
			 if (touchHeld) {
				if (gameWon) {
						    // After a win both buttons are checked; again restarts from level 1.
						    if (againButton.release(x, y)) {
					            setState(STATE_GAME);
					            restartGame();//Restart the game
					        }
					        if (menuButton.release(x, y)) { //Main menu
					            returnToMenu();
					        }
				} else if (gameLost) {
					if (againButton.release(x, y)) {
			            setState(STATE_GAME);
			            resetRound();//Restart round
			        }
			        if (menuButton.release(x, y)) { //Main menu
			            returnToMenu();
			        }
			        
			      //Home: skip to the next level
			         if(homeButton.release(x, y)){
			 			// Repeats ST_END's level advance and rebuild, but also clears active ball,
			 			// shots and score itself and resumes at ST_INIT; past level 15 the win
			 			// screen shows instead.
			 			level++;
				//Level Variables
				activeBall = 0;
				shotsUsed = 0;
				score = 0;
				scoreGain = 0;

				if(level > 15) {
					gameWon = true;
					setState(STATE_GAMEOVER);
				}
				
				startX = 108;
				startY = 268;
				balls = new DashBall[4];
				
				for(int i=0; i<balls.length; i++) {
					balls[i] = new DashBall(this,startX,startY,level);
					balls[i].resetAnchor();
				}
				buildObstacles();
			        	 // Past level 15 the win screen set above stays.
			        	 if(!gameWon) {
			        		 setState(STATE_GAME);
			        		 setPhase(ST_INIT);
			        	 }
			         }
				}
	          }
			break;
						
		// Any release on the help screen starts the game, even without a recorded press.
		case STATE_HELP:
			setState(STATE_GAME);
			break;

		}
		// Reset touchHeld flag 
		touchHeld = false;
	}

	
	/**
	 * Scrolls the menu's help screen (screen 4): every fourth drag event moves helpScroll one
	 * step, forward when the finger is above where it was pressed and back when below, kept
	 * between 0 and 16.
	 */
	protected final void pointerDragged(int x, int y) {
		switch(state){
					
			case STATE_MAIN :
				if (menu.screen == 4) {//scrollable help screen
					menu.dragCount++;
					if (menu.pressY > y) {
						if (menu.dragCount % 4==0 && menu.helpScroll < 16 ) {
							menu.helpScroll++;
						}
					} else if (menu.pressY < y) {
						if (menu.dragCount % 4==0 && menu.helpScroll > 0) {
							menu.helpScroll--;
						}
					}
				}
				
			break;		
		}
		
	}	
	/**
	 * Integer sine scaled by 16384 for any whole-degree angle: it folds the angle into 0 to 360,
	 * then maps each quadrant onto the 0 to 90 table with the right sign. Example: 200 reads
	 * -sinTable[20] = -5604, and -30 becomes 330 and reads -sinTable[30] = -8192.
	 */
	private static int sinScaled(int angle) {
	    // Java's % keeps the sign of the dividend, so -30 % 360 is -30 and adding 360 gives 330;
	    // exactly 360 is kept and reads -sinTable[0], which is 0.
	    if(angle < 0) {
	      angle = 360 + angle % 360;
	    }
	    else {
	      if(angle > 360) {
	        angle %= 360;
	      }
	    }
	    if(angle < 91) {
	      return sinTable[angle];
	     }
	     else {  
	      if(angle < 181) {
	        return sinTable[180 - angle];       
	      }
	      else {   
	        if(angle < 271) {
	          return -sinTable[angle - 180];       
	        }
	        else {			
	          return -sinTable[360 - angle];					
	        }
	      }
	    }
	  }

	/**
	 * Direction in whole degrees from the first point to the second, with y growing downward: 0 is
	 * right, 90 below, 180 left and 270 above. It takes the shorter axis difference over the
	 * longer times 1024, finds the first atanTable index whose entry is not below that ratio, then
	 * mirrors the result into the right quadrant by the signs of the differences.
	 */
	private static int angleBetween(int x1, int y1, int x2, int y2) {
		int dx, dy, ddx, ddy;
	    dx = Math.abs(x2 - x1);
	    dy = Math.abs(y2 - y1);
	    ddx = ddy = 0;
	    int angle = 0;
	    if(dx >= dy && dx > 0) {
	      ddx = (dy << 10) / dx;
	    }
	    else if(dy > 0) {
	      ddy = (dx << 10)/ dy;
	    }
	    // A zero ratio means the shorter side is under 1/1024 of the longer, so the direction is
	    // taken as lying exactly along the longer axis. Two equal points leave both ratios at 0
	    // and give 0.
	    if(ddx == 0 && ddy == 0) {
	      angle = dx >= dy ? 0 : 90;
	    }
	    else if(ddx == 1024 || ddy == 1024) {
	      // A ratio of exactly 1024 means the two differences are equal.
	      angle = 45;
	    }
	    else {
	      int i = 0;  
	      // When y is the longer side the ratio sits in ddy; it is searched the same way and
	      // turned into 90 - i below.
	      if(ddx == 0) {
	         ddx = ddy;
	      }
	      // The start thresholds 181, 353, 544 and 772 are table entries 10, 19, 28 and 37, so the
	      // scan starts at an entry no larger than the ratio and cannot pass the answer. Example:
	      // dx 100, dy 50 gives ratio 512, which starts at 19 (353) and stops at 27 (522), so 27,
	      // or 333 for a target up and to the right.
	      if(ddx < 181) {
	         i = 1;
	      }
	      else if(ddx < 353) {
	         i = 10;
	      }
	      else if(ddx < 544) {
	         i = 19;
	      }
	      else if(ddx < 772) {
	         i = 28;
	      }
	      else {
	         i = 37;
	      }
	      while(ddx > atanTable[i]) {
	         i++;
	      }
	      if(dx >= dy) {
	        angle = i;
	      }
	      else {
	         angle = 90 - i;
	      }
	    }
	    if(x2 < x1) {
	       angle = 180 - angle;
	    }
	    if(y2 < y1) {
	       angle = 360 - angle;
	    }
	    return angle;
	  }
	}
