/*
 * Runs the menus around the game. The screen field selects what render draws and how keys and
 * pointer events act: 0 logo, 1 main menu, 3 options, 4 help, 5 about. setScreen switches screens;
 * screen 1 builds the buttons once and lays them out, and 7 marks the menu as paused and then has
 * GameCanvas start a game. Both key and pointer input lead to dispatchAction, which uses menuItem
 * to resume, start, open a subscreen or quit through the canvas and its midlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    GameCanvas canvas;
    int width;
    int height;

    /**
     * Sound and vibration default to on and Play is selected; width and height are copied from the
     * canvas once, so the layout uses the canvas size at this moment.
     */
    public MenuScreen(GameCanvas canvas)
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        paused = false;
        soundEnabled = true;
        vibrateEnabled = true;
        menuItem = 1;
        this.canvas = canvas;
        width = canvas.width;
        height = canvas.height;
    }

    public final void loadLogo()
    {
        try
        {
            logoImage = Image.createImage("/res/menu/logo.png");
            // The splash goes into backgroundImage, the image render draws behind every screen.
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
        // The menu images load only while backgroundImage is null.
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
        // Buttons are built once; later calls only move them.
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
            // Indexed by menuItem.
            menuButtons = new Button[] {continueButton, playButton, optionButton, helpButton, aboutButton, exitButton};
        }
        // Paused: Continue sits at y 20 and each button 48 px below the last, down to 260.
        // Otherwise Play starts at 41 in steps of 50, down to 241. menuItem starts on the top
        // visible entry.
        if(paused)
        {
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
        // menuItem indexes menuButtons: 0 Continue, 1 Play, 2 Options, 3 Help, 4 About, 5 Exit.
        switch(menuItem)
        {
        case 1:
            setScreen(7);
            break;

        case 0:
            // Continue puts back the state and phase held in the canvas's paused fields.
            canvas.state = canvas.pausedState;
            canvas.phase = canvas.pausedPhase;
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
            canvas.midlet.quit();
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
    Button menuButtons[];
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
    // y of the last pointer press and the drags since then; GameCanvas scrolls help with them.
    int pressY;
    int dragCount;
    int selectedItem;
    int itemCount;
    byte state;
    public final void setScreen(int s)
    {
        // Screens 3 and 5 need no loading and only set screen; 0 and 1 also set it inside their
        // loaders.
        switch(s)
        {
        case 0:
            loadLogo();
            break;

        case 1:
            loadMenu();
            break;

        case 4:
            // Help reopens scrolled to the top, and its text image loads on first use.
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
            // paused is set first so the next visit to the menu includes Continue.
            paused = true;
            canvas.setState(GameCanvas.STATE_HELP);
            canvas.restartGame();
            break;
        }
        screen = s;
    }

    Button soundButton()
    {
        return soundEnabled ? soundOnButton : soundOffButton;
    }

    Button vibrateButton()
    {
        return vibrateEnabled ? vibrateOnButton : vibrateOffButton;
    }

    /**
     * Draws the button, and over it its pressed image when it is the selected one.
     */
    private void paintButton(Graphics g, Button button, boolean selected)
    {
        button.paint(g);
        // A button that is already pressed is painted once; otherwise the pressed flag is raised
        // only for the second paint and then cleared, so the highlight never leaves it pressed.
        if(selected && button.pressed == 0)
        {
            button.pressed = 1;
            button.paint(g);
            button.pressed = 0;
        }
    }

    public final void render(Graphics g)
    {
        // The splash on screen 0, menubg on the others.
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch(screen)
        {
        case 0:
            g.drawImage(logoImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            break;

        case 1:
            g.drawImage(gameLogoImage, 8, height >> 1, Graphics.LEFT | Graphics.VCENTER);
            // Continue is shown only while paused.
            for(int i = paused ? 0 : 1; i < menuButtons.length; i++)
                paintButton(g, menuButtons[i], i == menuItem);
            break;

        case 3:
            g.drawImage(optionImage, width >> 1, 20, Graphics.TOP | Graphics.HCENTER);
            paintButton(g, soundButton(), selectedItem == 0);
            paintButton(g, vibrateButton(), selectedItem == 1);
            backButton.paint(g);
            break;

        case 4:
            // The text scrolls 10 px a step inside the band below the title.
            g.clipRect(0, 70, width, height - 100);
            g.drawImage(helpTextImage, width >> 1, 70 - helpScroll * 10, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, width, height);
            g.drawImage(helpImage, width >> 1, 20, Graphics.TOP | Graphics.HCENTER);
            // Arrows appear only while more text lies above or below.
            if(helpScroll > 0)
                g.drawImage(arrowUpImage, width >> 1, 70, Graphics.BOTTOM | Graphics.HCENTER);
            if(helpScroll < 16)
                g.drawImage(arrowDownImage, width >> 1, height - 30, Graphics.TOP | Graphics.HCENTER);
            backButton.paint(g);
            break;

        case 5:
            g.drawImage(aboutImage, width >> 1, 20, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(aboutLogoImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            backButton.paint(g);
            break;
        }
    }

    /**
     * key is pressedKey as GameCanvas.keyPressed reduces it; 0 is no key.
     */
    public final void handleKey(int key)
    {
        switch(screen)
        {
        case 1:
            // Up stops at Continue when paused and at Play otherwise, down stops at Exit, and key
            // 5 runs the highlighted entry.
            if(key == Canvas.KEY_NUM2 && menuItem > (paused ? 0 : 1))
                menuItem--;
            else
            if(key == Canvas.KEY_NUM8 && menuItem < 5)
                menuItem++;
            else
            if(key == Canvas.KEY_NUM5)
                dispatchAction();
            break;

        case 3:
            // selectedItem 0 is sound, 1 is vibration.
            if(key == Canvas.KEY_NUM2)
                selectedItem = 0;
            else
            if(key == Canvas.KEY_NUM8)
                selectedItem = 1;
            else
            if(key == Canvas.KEY_NUM5)
            {
                // Key 5 toggles the selected setting.
                if(selectedItem == 0)
                    soundEnabled = !soundEnabled;
                else
                    vibrateEnabled = !vibrateEnabled;
            }
            break;

        case 4:
            // The same bounds as dragging in GameCanvas.pointerDragged.
            if(key == Canvas.KEY_NUM2 && helpScroll > 0)
                helpScroll--;
            else
            if(key == Canvas.KEY_NUM8 && helpScroll < 16)
                helpScroll++;
            break;
        }
        // The right soft key sits under backButton.
        if(key == canvas.rightSoftKey && screen >= 3 && screen <= 5)
            setScreen(1);
    }

    public final void pointerPressed(int x, int y)
    {
        // Every press restarts the drag tracking.
        pressY = y;
        dragCount = 0;
        switch(screen)
        {
        case 1:
            // Only visible buttons are pressed, so the hidden Continue ignores touches while not
            // paused.
            for(int i = paused ? 0 : 1; i < menuButtons.length; i++)
                menuButtons[i].press(x, y);
            break;

        case 3:
            soundButton().press(x, y);
            vibrateButton().press(x, y);
            // fall through: backButton
        case 4:
        case 5:
            backButton.press(x, y);
            break;
        }
    }

    public final void pointerReleased(int x, int y)
    {
        switch(screen)
        {
        case 1:
            int item = -1;
            // If several buttons report a release, the one with the highest index wins.
            for(int i = paused ? 0 : 1; i < menuButtons.length; i++)
                if(menuButtons[i].release(x, y))
                    item = i;
            if(item != -1)
            {
                menuItem = item;
                dispatchAction();
            }
            break;

        case 3:
            // Option buttons toggle their setting on release; the fall-through then lets back
            // return to the menu.
            if(soundButton().release(x, y))
                soundEnabled = !soundEnabled;
            if(vibrateButton().release(x, y))
                vibrateEnabled = !vibrateEnabled;
            // fall through: backButton
        case 4:
        case 5:
            if(backButton.release(x, y))
                setScreen(1);
            break;
        }
    }
}
