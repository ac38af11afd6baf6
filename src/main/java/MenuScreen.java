import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    GameCanvas midlet;
    int width;
    int height;

    /**
     * menuItem 1 is Play. dispatchAction maps 0 continue, 1 new game, 2 options, 3 help, 4 about,
     * 5 exit.
     */
    public MenuScreen(GameCanvas midlet)
    {
        // FACE_SYSTEM, STYLE_BOLD, SIZE_LARGE.
        font = Font.getFont(0, 1, 16);
        paused = false;
        soundEnabled = true;
        vibrateEnabled = true;
        menuItem = 1;
        this.midlet = midlet;
        width = midlet.width;
        height = midlet.height;
    }

    public final void loadLogo()
    {
        try
        {
            // This puts the splash in backgroundImage, and loadMenu only loads menubg while
            // backgroundImage is null. Any failing load skips the rest and is only logged.
            logoImage = Image.createImage("/res/menu/logo.png");
            backgroundImage = Image.createImage("/res/menu/splash.png");
            aboutLogoImage = Image.createImage("/res/menu/aboutLogo.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        screen = 0;
    }

    public final void loadMenu()
    {
        if(backgroundImage == null)
            try
            {
                backgroundImage = Image.createImage("/res/menu/menubg.png");
                gameLogoImage = Image.createImage("/res/menu/gamelogo.png");
                helpImage = Image.createImage("/res/menu/help0.png");
                aboutImage = Image.createImage("/res/menu/about0.png");
                optionImage = Image.createImage("/res/menu/option0.png");
                arrowUpImage = Image.createImage("/res/arrowup.png");
                arrowDownImage = Image.createImage("/res/arrowdown.png");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        // Buttons are built once; continueButton stands for the whole set.
        if(continueButton == null)
        {
            continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
            playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
            optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
            helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
            aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
            exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
            soundOnButton = new Button(60, 110, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
            soundOffButton = new Button(60, 110, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
            vibrateOnButton = new Button(36, 170, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
            vibrateOffButton = new Button(36, 170, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
            backButton = new Button(width - 45, height - 27, "/res/back.png", "/res/back1.png");
        }
        if(paused)
        {
            // A paused menu adds Continue on top and selects it. Six buttons at a 48 px pitch end
            // with Exit at y 260, while the fresh menu's five at 50 px end at 241.
            menuItem = 0;
            continueButton.setPosition(111, 20);
            playButton.setPosition(106, continueButton.y + 48);
            optionButton.setPosition(120, playButton.y + 48);
            helpButton.setPosition(137, optionButton.y + 48);
            aboutButton.setPosition(134, helpButton.y + 48);
            exitButton.setPosition(142, aboutButton.y + 48);
        } else
        {
            menuItem = 1;
            playButton.setPosition(106, 41);
            optionButton.setPosition(120, playButton.y + 50);
            helpButton.setPosition(137, optionButton.y + 50);
            aboutButton.setPosition(134, helpButton.y + 50);
            exitButton.setPosition(142, aboutButton.y + 50);
        }
        screen = 1;
    }

    void dispatchAction()
    {
        switch(menuItem)
        {
        case 1:
            setScreen(7);
            break;

        case 0:
            // Resumes by copying pausedState and pausedPhase back into the canvas.
            midlet.state = midlet.pausedState;
            midlet.phase = midlet.pausedPhase;
            break;

        case 2:
            setScreen(3);
            break;

        case 3:
            setScreen(4);
            break;

        case 4:
            setScreen(5);
            break;

        case 5:
            midlet.midlet.quit();
            break;
        }
    }

    Font font;
    int screen;
    boolean paused;
    boolean soundEnabled;
    boolean vibrateEnabled;
    Button continueButton;
    Button playButton;
    Button optionButton;
    Button helpButton;
    Button aboutButton;
    Button exitButton;
    Button soundOnButton;
    Button soundOffButton;
    Button vibrateOnButton;
    Button vibrateOffButton;
    Button backButton;
    int menuItem;
    Image logoImage;
    Image backgroundImage;
    Image gameLogoImage;
    Image aboutLogoImage;
    Image helpImage;
    Image aboutImage;
    Image optionImage;
    Image arrowUpImage;
    Image arrowDownImage;
    Image helpTextImage;
    int helpScroll;
    int selectedItem;
    int itemCount;
    byte state;
    public final void setScreen(int s)
    {
        switch(s)
        {
        case 0:
            loadLogo();
            break;

        case 1:
            loadMenu();
            break;

        case 4:
            // Help always opens scrolled to the top; its text image is loaded only once.
            helpScroll = 0;
            if(helpTextImage == null)
                try
                {
                    helpTextImage = Image.createImage("/res/helpText.png");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            break;

        case 7:
            // From now on loadMenu shows Continue and selects it.
            paused = true;
            midlet.setState(5);
            midlet.restartGame();
            break;
        }
        // loadLogo and loadMenu set screen themselves; this assigns the same value in every case.
        screen = s;
    }
}
