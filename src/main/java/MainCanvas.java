/*
 * Drives the whole display and game loop from one full-screen canvas. The constructor builds a
 * fixed 240x320 offscreen buffer and starts a background thread. That thread's run loop keeps
 * drawing the screen chosen by the static currentScreen into the buffer, and paint only copies the
 * buffer to the display. currentScreen begins at the menu, moves to the loading screen when the
 * logo animation ends, and then to the intro screen at 100%; loading builds the screen objects in
 * stages keyed to the progress value. hideNotify, showNotify, paused and savedScreen together
 * handle pausing and resuming, and the static refresh helpers let other code push a frame and pace
 * timing.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so this same object is the body of the drawing thread started in the
 * constructor; the static instance field lets the static helpers below reach it.
 */
public class MainCanvas extends Canvas implements Runnable
{
    // — Screen ID constants
    public static final int SCREEN_MENU     = 104457;
    /**
     * Entered from the menu once its logo animation finishes; while current, drawLoading advances
     * the progress by one step each frame.
     */
    public static final int SCREEN_LOADING  = 145876;  // Loading screen ID
    /**
     * Set by drawLoading once progress passes 100%.
     */
    public static final int SCREEN_INTRO    = 1000;
    public static final int SCREEN_MAIN     = 2000;
    public static final int SCREEN_OPTIONS  = 3000;
    public static final int SCREEN_HELP     = 4000;
    /**
     * hideNotify and keyPressed test the range SCREEN_GAME to SCREEN_HOWTO, so the eight game-side
     * IDs must stay numerically inside 10000..80000 and no other screen ID may fall in it.
     */
    public static final int SCREEN_GAME     = 10000;
    public static final int SCREEN_SHOP     = 20000;
    public static final int SCREEN_RESULT   = 30000;
    public static final int SCREEN_STAGE    = 40000;
    public static final int SCREEN_SETTINGS = 50000;
    public static final int SCREEN_RANKING  = 60000;
    public static final int SCREEN_CREDITS  = 70000;
    public static final int SCREEN_HOWTO    = 80000;

    // — Active screen tracking
    public static int  currentScreen = SCREEN_MENU;
    public IntroScreen      introScreen;
    public MainScreen      mainScreen;
    public OptionsScreen   optionsScreen;
    public HelpScreen      helpScreen;
    public Game      game;
    /**
     * Every screen draws into this image on the loop thread; paint only copies it to the display.
     */
    public Image     buffer;
    public Graphics  bufferGraphics;
    /**
     * Assigned in the constructor before the thread starts; the static refresh helpers and the
     * exit branch of run go through it, so they must not be called before construction.
     */
    public static MainCanvas instance;
    public DataStore    dataStore;
    public Assets     assets;
    public int       offsetY = 80;

    // — Game-specific screen references
    public GameScreen     gameScreen;
    public StageScreen    stageScreen;
    public CreditsScreen  creditsScreen;
    public HowToScreen    howToScreen;
    public ShopScreen     shopScreen;
    public SettingsScreen settingsScreen;
    public RankingScreen  rankingScreen;
    public ResultScreen    resultScreen;

    /**
     * In the code shown, only loadMenuScreen adds to it, pushing the stage screen.
     */
    public Vector screenStack = new Vector();

    // — Pause / resume state
    static final int SCREEN_PAUSED = 90000;

    // — Font & glyph metrics
    Font font;
    /**
     * Measured once in the constructor from the small system font.
     */
    static int charWidth;
    /**
     * drawLoading uses this to lift the percentage text above the progress bar.
     */
    static int fontHeight;

    // — Loading screen animation
    static Image[] frameImages = new Image[4];
    int frameCounter = 0;
    int idleTicks    = 0;
    /**
     * Counts loop passes while frameReady is false; tickFrame resets it to 0 when it sets
     * frameReady.
     */
    int frameTicks   = 0;
    boolean frameReady = true;

    // — Loading progress
    Image[] spriteImages = new Image[3];
    int pendingIndex;
    /**
     * Starts at 1 and grows by 4 per loading frame, giving 1, 5, 9, ..., 97, 101. The stage checks
     * in drawLoading compare against 25, 49, 81 and 101, all in that sequence, so changing the
     * start or step would skip stages. It is also the width in pixels of the red fill.
     */
    int loadPercent = 1;

    // — Saved state during pause
    int savedScreen;
    /**
     * Set by hideNotify and cleared by showNotify or by the next key press; while true, the run
     * loop draws nothing into the buffer.
     */
    public boolean paused = false;

    // — Frame timing
    public static int  tickValue;
    /**
     * Time at which waitForFrameTime last released a frame; the next wait is measured from it.
     */
    static long lastFrameTime;

    // — Layout constants
    static final int SCREEN_WIDTH  = 240;
    /**
     * Fixed logical size; the constructor copies both values into Globals and Gfx, and paint draws
     * its border from these constants directly.
     */
    static final int SCREEN_HEIGHT = 320;

    // — Menu drawing state
    static int menuX = 120;
    /**
     * Vertical anchor for the logo images drawn in PHASE_LOGO.
     */
    static int menuBaseY = 160;
    static int smallFontHeight;
    /**
     * Loaded by loadImages from the packed logo resource. drawMenu reads indices 0 to 6 plus
     * menuOffsets[i] + 7, which runs from 7 to 9, so the resource must hold at least ten images.
     */
    Image[] menuImages;
    Image titleImage;
    Image soundFlagImage;
    /**
     * Frame counter for the menu animation, wrapped modulo 100 and reset to 0 at each phase or
     * sub-state change.
     */
    int animTick;
    /**
     * Stays true until the player picks sound on or off; handleMenuKey ignores keys once it is
     * false, and loadMenuAssets loads the sound flag image only while it is true.
     */
    boolean showMenuPrompt = true;
    int menuDelay = 20;

    // — Music
    Player midiPlayer;

    // — Menu phase enum
    static final int PHASE_PROMPT = 0;
    static final int PHASE_LOGO = 1;
    static final int PHASE_2 = 2;
    int menuState;
    /**
     * Steps 0, 1, 2 within PHASE_LOGO, advancing after 20 animation ticks each.
     */
    int menuSubState;
    /**
     * Three cycling values, each 0..2, that select which of images 7..9 to show in sub-state 1.
     */
    int[] menuOffsets;

    /**
     * Sets up the buffer and font, loads menu images and options, and starts the loop thread last,
     * so run never sees an unset buffer or font.
     */
    public MainCanvas(Game game)
    {
        // Collects garbage before the full-screen buffer allocation below.
        System.gc();
        this.game = game;
        instance   = this;

        // The logical size is fixed at 240x320 whatever the real display size is.
        setFullScreenMode(true);
        Globals.screenWidth      = SCREEN_WIDTH;
        Globals.screenHeight = SCREEN_HEIGHT;
        Gfx.viewWidth  = Globals.screenWidth;
        Gfx.viewHeight = Globals.screenHeight;

        // Same size as the logical screen; paint passes the centre of this area, (120,160), with
        // anchor 3.
        buffer         = Image.createImage(Globals.screenWidth, Globals.screenHeight);
        bufferGraphics = buffer.getGraphics();

        font       = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth  = font.stringWidth("\u554a");   // '啊'
        fontHeight = font.getHeight();

        // Loaded synchronously because the first screen is the menu, and drawMenu reads these
        // images on the very first frame.
        loadMenuAssets();
        Globals.options.load();

        // Started last so every field above is set before run begins.
        new Thread(this).start();
    }

    // ────────────────────────────────────────────────
    // Level data loading
    // ────────────────────────────────────────────────

    private void loadLevelData()
    {
        // Reads and parses the table once and hands the same array to all eight game-side screens;
        // if the resource is missing it returns and none of them gets data.
        byte[] raw = DataLoader.readResource("/1561.txt");
        if (raw == null) return;

        int[][] data = DataLoader.parseTable(raw);

        // All eight screens must already exist; loadFrames constructs them just before calling
        // this.
        gameScreen.loadData(data);
        stageScreen.loadData(data);
        creditsScreen.loadData(data);
        howToScreen.loadData(data);
        shopScreen.loadData(data);
        settingsScreen.loadData(data);
        rankingScreen.loadData(data);
        resultScreen.loadData(data);
    }

    // ────────────────────────────────────────────────
    // Frame timer tick (sub-interval counting)
    // ────────────────────────────────────────────────

    void tickFrame()
    {
        // Called each loop pass while frameReady is false; on the third call (counter 1, 2, then
        // 3) it sets frameReady and resets the counter to 0.
        ++frameTicks;
        if (frameTicks > 2)
        {
            frameReady = true;
            frameTicks = 0;
        }
    }

    // ────────────────────────────────────────────────
    // Main loop — runs on background thread
    // ────────────────────────────────────────────────

    public void run()
    {
        // Short delay before the first frame.
        sleep(60);

        // Bound once to the buffer's graphics, before any drawing happens.
        Overlay.init(bufferGraphics, Globals.screenWidth, Globals.screenHeight);

        // The loop never ends by itself; the app leaves only through the destroy branch below.
        while (true)
        {
            if (!frameReady)
                tickFrame();

            // While paused, nothing is drawn into the buffer; the loop only sleeps and repaints,
            // so paint shows just the border.
            if (paused == false)
            {
                try
                {
                    drawScreen(bufferGraphics);
                    Globals.drawCount++;
                }
                catch (Exception e)
                {
                    // An exception is printed and the loop goes on to the next frame, so one bad
                    // frame does not stop the thread.
                    System.out.println("error=:");
                    e.printStackTrace();
                }
                catch (Error e)
                {
                    // An Error such as running out of memory also calls Gfx.clearCache and
                    // collects garbage before the next pass.
                    System.out.println("error02=:");
                    e.printStackTrace();
                    Gfx.clearCache();
                    System.gc();
                }
            }
            else
            {
                sleep(100);
                repaint();
            }

            // Polled once per loop pass. The platform request is tried first and any failure is
            // ignored, then the MIDlet is destroyed and the flag cleared.
            if (IntroScreen.exitRequested)
            {
                try
                {
                    instance.game.platformRequest("http://portal.example/gamecms/go/jpgd");
                }
                catch (Exception e) { }

                instance.game.destroyApp(true);
                instance.game.notifyDestroyed();
                IntroScreen.exitRequested = false;
            }
        }
    }

    void updateTick()
    {
        // Intentionally empty
    }

    void releaseSprites()
    {
        // Leaves spriteImages null, so this may run only once unless the array is created again.
        for (int i = 0; i < spriteImages.length; i++)
            spriteImages[i] = null;
        spriteImages = null;
        System.gc();
    }

    // ────────────────────────────────────────────────
    // Phase 1 (at 25%): create all UI screen objects
    // ────────────────────────────────────────────────

    void createScreens()
    {
        // Runs once, when loadPercent reaches 25. It must come before loadMenuScreen at 81, which
        // calls introScreen.init on the object created here.
        dataStore   = new DataStore();
        dataStore.load();
        assets  = new Assets();
        mainScreen  = new MainScreen();
        introScreen = new IntroScreen();
        optionsScreen  = new OptionsScreen();
        helpScreen  = new HelpScreen();
    }

    // ────────────────────────────────────────────────
    // Phase 2 (at 49%): create the game-side screens + load animation frames
    // ────────────────────────────────────────────────

    void loadFrames()
    {
        // Runs once, at 49%. Each screen gets the same ID that drawScreen and keyPressed use to
        // dispatch to it.
        stageScreen = new StageScreen(0, SCREEN_STAGE);
        gameScreen     = new GameScreen(0, SCREEN_GAME);
        shopScreen     = new ShopScreen(0, SCREEN_SHOP);
        resultScreen   = new ResultScreen(0, SCREEN_RESULT);
        settingsScreen = new SettingsScreen(0, SCREEN_SETTINGS);
        rankingScreen  = new RankingScreen(0, SCREEN_RANKING);
        creditsScreen  = new CreditsScreen(0, SCREEN_CREDITS);
        howToScreen    = new HowToScreen(0, SCREEN_HOWTO);
        // Needs all eight screens above to exist, since loadLevelData calls loadData on each.
        loadLevelData();
        // Loads /q12/000.png to /q12/003.png into the four slots; a frame that fails to load stays
        // null and no error is reported.
        for (int i = 0; i < frameImages.length; i++)
        {
            try
            {
                frameImages[i] = Image.createImage("/q12/00" + i + ".png");
            }
            catch (IOException e) { }
        }
    }

    // ────────────────────────────────────────────────
    // Phase 3 (at 81%): load level data into the stage screen
    // ────────────────────────────────────────────────

    void loadMenuScreen()
    {
        // Runs once, at 81%. The stage screen is pushed before the resource is read, so it is on
        // the stack even when the read fails.
        screenStack.addElement(stageScreen);

        byte[] raw = DataLoader.readResource("/1561.txt");
        if (raw == null) return;

        // Parses the table again and loads it into stageScreen a second time, after loadLevelData
        // already did so at 49%.
        int[][] data = DataLoader.parseTable(raw);
        stageScreen.loadData(data);
        // Reached only when the resource was read, so a missing table also skips the intro
        // screen's init.
        introScreen.init(0, 0, 0, 0);
    }

    // ────────────────────────────────────────────────
    // Loading screen — draws progress bar (0–100%)
    // ────────────────────────────────────────────────

    void drawLoading(Graphics g)
    {
        // Redraws the whole frame each step, so the bar never shows stale pixels.
        g.setColor(0);
        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);

        // Draw bar border
        g.setColor(0x00ff00);
        // Two nested outlines form a double border. On 240x320 the inner one starts at (69,157)
        // and the outer at (68,156), around a fill that starts at x = 70.
        g.drawRect(Globals.screenWidth / 2 - 51, Globals.screenHeight / 2 - 3, 102, 5);
        g.drawRect(Globals.screenWidth / 2 - 52, Globals.screenHeight / 2 - 4, 104, 7);

        // Draw filled portion
        g.setColor(0xff0000);
        // The fill width equals loadPercent in pixels, from 1 up to 97 on the last drawn step.
        g.fillRect(Globals.screenWidth / 2 - 50, Globals.screenHeight / 2 - 1, loadPercent, 2);

        // Percentage text
        g.setColor(0, 255, 255);
        // Centred horizontally by measuring the same string, and placed above the bar by
        // fontHeight + 5 minus 3 pixels.
        g.drawString("\u52a0\u8f7d\u4e2d" + loadPercent + "%",
            Globals.screenWidth / 2 - g.getFont().stringWidth("\u52a0\u8f7d\u4e2d" + loadPercent + "%") / 2,
            Globals.screenHeight / 2 + 3 - fontHeight - 5, 0);

        // Incremented after drawing, so the bar shows the value from before the stage triggered
        // below.
        loadPercent += 4;

        // Exact matches fire each stage once per loading pass: 25 (the 7th step) builds the UI
        // screens, 49 the game screens and frames, 81 the stage data, and 101 leaves loading.
        if (loadPercent == 25)
        {
            createScreens();
        }
        else if (loadPercent == 49)
        {
            loadFrames();
        }
        else if (loadPercent == 81)
        {
            loadMenuScreen();
        }
        else if (loadPercent >= 101)
        {
            // Switches to the intro screen and starts sound 1 through Globals.playSound.
            currentScreen = SCREEN_INTRO;
            Globals.playSound(1, true);
        }

        // Paces loading at about 100 ms per step, so the 25 steps from 1 to 101 take at least 2.5
        // seconds plus the stage work.
        sleep(100);
        repaint();
    }

    // ────────────────────────────────────────────────
    // Screen dispatch
    // ────────────────────────────────────────────────

    private void drawScreen(Graphics g)
    {
        // Set each frame because the screens may change the font on the shared buffer graphics.
        g.setFont(font);

        // Game-side screens get a full-screen fill before drawing. The colour is set to black only
        // when GameState.state[0] is 444; otherwise the fill uses whatever colour the graphics
        // already holds.
        if (currentScreen == SCREEN_GAME || currentScreen == SCREEN_SHOP
            || currentScreen == SCREEN_RESULT || currentScreen == SCREEN_STAGE
            || currentScreen == SCREEN_SETTINGS || currentScreen == SCREEN_RANKING
            || currentScreen == SCREEN_CREDITS || currentScreen == SCREEN_HOWTO)
        {
            if (GameState.state[0] == 444)
                g.setColor(0);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        }

        switch (currentScreen)
        {
            case SCREEN_INTRO:
                introScreen.draw(g);
                break;
            case SCREEN_MAIN:
                mainScreen.draw(g);
                break;
            case SCREEN_OPTIONS:
                optionsScreen.draw(g);
                break;
            case SCREEN_HELP:
                helpScreen.draw(g);
                break;
            case SCREEN_GAME:
                gameScreen.draw(g);
                break;
            case SCREEN_SHOP:
                shopScreen.draw(g);
                break;
            case SCREEN_RESULT:
                resultScreen.draw(g);
                break;
            case SCREEN_STAGE:
                stageScreen.draw(g);
                break;
            case SCREEN_SETTINGS:
                settingsScreen.draw(g);
                break;
            case SCREEN_RANKING:
                rankingScreen.draw(g);
                break;
            case SCREEN_CREDITS:
                creditsScreen.draw(g);
                break;
            case SCREEN_HOWTO:
                howToScreen.draw(g);
                break;
            // Reached after showNotify clears paused while currentScreen is still SCREEN_PAUSED;
            // the message stays up until the fire key restores savedScreen.
            case SCREEN_PAUSED:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                g.setColor(255, 255, 255);
                g.drawString("5\u952e\u6216\u786e\u8ba4\u952e\u7ee7\u7eed",
                    Globals.screenWidth / 2 - g.getFont().stringWidth("5\u952e\u6216\u786e\u8ba4\u952e\u7ee7\u7eed") / 2,
                    Globals.screenHeight / 2 - g.getFont().getHeight(), 0);
                sleep(100);
                // Uses refreshAndWait, which skips the speed-based frame wait; pacing here comes
                // from the 100 ms sleep.
                refreshAndWait();
                break;
            case SCREEN_MENU:
                // run always passes bufferGraphics as g, so this is the same object.
                drawMenu(bufferGraphics);
                break;
            case SCREEN_LOADING:
                drawLoading(g);
                break;
        }
    }

    // ────────────────────────────────────────────────
    // Handle an interruption reported by the MIDlet
    // ────────────────────────────────────────────────

    private void checkPendingGameState()
    {
        // A positive Game.interruptState is handled through Globals.handleInterrupt. The calling
        // thread then blocks in 500 ms steps for as long as the value stays 1, so another thread
        // must change it before drawing resumes.
        if (Game.interruptState > 0)
        {
            Globals.handleInterrupt();
            while (Game.interruptState == 1)
            {
                sleep(500);
            }
            Game.interruptState = 0;

            // Only the game, shop, result and stage screens get onResume; other screens resume
            // without a callback.
            switch (currentScreen)
            {
                case SCREEN_GAME:
                    gameScreen.onResume();
                    break;
                case SCREEN_SHOP:
                    shopScreen.onResume();
                    break;
                case SCREEN_RESULT:
                    resultScreen.onResume();
                    break;
                case SCREEN_STAGE:
                    stageScreen.onResume();
                    break;
            }
            System.gc();
        }
    }

    // ────────────────────────────────────────────────
    // Lifecycle: hideNotify (app minimized / lost focus)
    // ────────────────────────────────────────────────

    protected void hideNotify()
    {
        // Covers the eight game-side IDs from 10000 to 80000. A state of 2000 is replaced by the
        // value of SCREEN_RESULT.
        if (currentScreen >= SCREEN_GAME && currentScreen <= SCREEN_HOWTO)
        {
            if (GameState.state[0] == 2000)
                GameState.state[0] = SCREEN_RESULT;
        }

        // Menu music runs on midiPlayer rather than through Globals, so it is stopped and dropped
        // here. Any exception, for example when no player was ever created, is ignored; playMusic
        // creates a new player on the next call.
        if (currentScreen == SCREEN_MENU)
        {
            try
            {
                midiPlayer.stop();
                midiPlayer = null;
            }
            catch (Exception e) { }
        }
        else
            Globals.handleInterrupt();

        // Guarded so a second hide while already paused keeps the original screen in savedScreen
        // instead of storing SCREEN_PAUSED.
        if (currentScreen != SCREEN_PAUSED)
        {
            savedScreen   = currentScreen;
            currentScreen = SCREEN_PAUSED;
        }
        paused = true;
    }

    // ────────────────────────────────────────────────
    // Lifecycle: showNotify (app restored)
    // ────────────────────────────────────────────────

    protected void showNotify()
    {
        // Only clears paused; currentScreen stays SCREEN_PAUSED, so the loop draws the pause
        // message until the fire key is pressed.
        paused = false;
    }

    // ────────────────────────────────────────────────
    // Paint — blit offscreen buffer + viewport border
    // ────────────────────────────────────────────────

    protected void paint(Graphics g)
    {
        // The buffer is skipped while paused, but the 1-pixel white border around the 240x320 area
        // is drawn on every paint.
        if (paused == false)
            Gfx.drawImage(g, buffer, Globals.screenWidth / 2, Globals.screenHeight / 2, 3);

        g.setColor(0xffffff);
        g.drawLine(0, 0, SCREEN_WIDTH, 0);
        g.drawLine(0, 0, 0, SCREEN_HEIGHT);
        g.drawLine(SCREEN_WIDTH - 1, 0, SCREEN_WIDTH - 1, SCREEN_HEIGHT);
        g.drawLine(0, SCREEN_HEIGHT - 1, SCREEN_WIDTH, SCREEN_HEIGHT - 1);
    }

    // ────────────────────────────────────────────────
    // Input dispatch
    // ────────────────────────────────────────────────

    public void keyPressed(int keyCode)
    {
        // While paused, a key press only unpauses and resumes sound; it is not passed to any
        // screen.
        if (paused == false)
        {
            // Key 5 is dropped while GameState.state[0] equals the intro ID (1000), unless the
            // pause screen is showing.
            if (GameState.state[0] == SCREEN_INTRO && keyCode == KEY_NUM5 && currentScreen != SCREEN_PAUSED)
                return;

            // wantGameAction is true, so the number keys 2, 4, 5, 6 and 8 map to the same codes as
            // the direction and fire keys.
            int key = mapKeyCode(keyCode, true);

            switch (currentScreen)
            {
                case SCREEN_INTRO:
                    introScreen.keyPressed(key);
                    break;
                case SCREEN_MAIN:
                    mainScreen.keyPressed(key);
                    break;
                case SCREEN_OPTIONS:
                    optionsScreen.keyPressed(key);
                    break;
                case SCREEN_HELP:
                    helpScreen.keyPressed(key);
                    break;
                case SCREEN_GAME:
                    gameScreen.keyPressed(key);
                    break;
                case SCREEN_SHOP:
                    shopScreen.keyPressed(key);
                    break;
                case SCREEN_RESULT:
                    resultScreen.keyPressed(key);
                    break;
                case SCREEN_STAGE:
                    stageScreen.keyPressed(key);
                    break;
                case SCREEN_SETTINGS:
                    settingsScreen.keyPressed(key);
                    break;
                case SCREEN_RANKING:
                    rankingScreen.keyPressed(key);
                    break;
                case SCREEN_CREDITS:
                    creditsScreen.keyPressed(key);
                    break;
                case SCREEN_HOWTO:
                    howToScreen.keyPressed(key);
                    break;
                case SCREEN_PAUSED:
                    // 131 is what mapKeyCode returns for -5, 65541 and KEY_NUM5.
                    if (key == 131)   // Fire key resumes
                    {
                        currentScreen = savedScreen;
                        // Sound 0 restarts for any restored screen except menu and loading. For
                        // the game-side range, it restarts only when state[0] is neither 2000 nor
                        // the SCREEN_RESULT value.
                        if (currentScreen != SCREEN_MENU && currentScreen != SCREEN_LOADING
                            && currentScreen < SCREEN_PAUSED)
                        {
                            if (currentScreen >= SCREEN_GAME && currentScreen <= SCREEN_HOWTO)
                            {
                                if (GameState.state[0] != 2000
                                    && GameState.state[0] != SCREEN_RESULT)
                                    Globals.playSound(0, true);
                            }
                            else
                                Globals.playSound(0, true);
                        }
                    }
                    break;
                case SCREEN_MENU:
                    handleMenuKey(key);
                    break;
            }
        }
        else
        {
            paused = false;
            // Resumes the recorded sound only when Globals.soundPending is set.
            if (Globals.soundPending)
                Globals.resumeSound(Globals.currentSound, Globals.soundPending);
        }
    }

    public void keyReleased(int keyCode)
    {
        // Passes the raw device code without mapKeyCode, unlike keyPressed; the menu, loading and
        // pause screens ignore releases.
        switch (currentScreen)
        {
            case SCREEN_INTRO:
                introScreen.keyReleased(keyCode);
                break;
            case SCREEN_MAIN:
                mainScreen.keyReleased(keyCode);
                break;
            case SCREEN_OPTIONS:
                optionsScreen.keyReleased(keyCode);
                break;
            case SCREEN_HELP:
                helpScreen.keyReleased(keyCode);
                break;
            case SCREEN_GAME:
                gameScreen.keyReleased(keyCode);
                break;
            case SCREEN_SHOP:
                shopScreen.keyReleased(keyCode);
                break;
            case SCREEN_RESULT:
                resultScreen.keyReleased(keyCode);
                break;
            case SCREEN_STAGE:
                stageScreen.keyReleased(keyCode);
                break;
            case SCREEN_SETTINGS:
                settingsScreen.keyReleased(keyCode);
                break;
            case SCREEN_RANKING:
                rankingScreen.keyReleased(keyCode);
                break;
            case SCREEN_CREDITS:
                creditsScreen.keyReleased(keyCode);
                break;
            case SCREEN_HOWTO:
                howToScreen.keyReleased(keyCode);
                break;
        }
    }

    /**
     * Ignores both arguments and always returns true.
     */
    protected boolean checkKey(int keyCode, int g)
    {
        return true;
    }

    /**
     * Maps device key codes (and, if requested, number keys) to internal key codes.
     */
    public int mapKeyCode(int keyCode, boolean wantGameAction)
    {
        // Device codes are mapped first, whatever wantGameAction is. For example, -5 becomes 131
        // and -3 becomes 142; KEY_NUM4 (52) becomes 142 only when wantGameAction is true, and is
        // otherwise returned as 52. Any code not listed is returned unchanged.
        switch (keyCode)
        {
            case -7: return 190;
            case -6: return 8;
            case -5: return 131;
            case -4: return 145;
            case -3: return 142;
            case -2: return 146;
            case -1: return 141;
            case 65541: return 131;
        }

        if (wantGameAction)
        {
            switch (keyCode)
            {
                case KEY_NUM4: return 142;
                case KEY_NUM6: return 145;
                case KEY_NUM5: return 131;
                case KEY_NUM8: return 146;
                case KEY_NUM2: return 141;
            }
        }
        return keyCode;
    }

    // ────────────────────────────────────────────────
    // Frame synchronization
    // ────────────────────────────────────────────────

    /**
     * Refresh the display, then wait until the frame time has passed.
     */
    public static void refreshFrame()
    {
        // Order matters: the interrupt check may block first, the overlay updates, repaint plus
        // serviceRepaints paints the buffer before returning, and only then is the frame time
        // waited out.
        instance.checkPendingGameState();
        Overlay.update();
        instance.repaint();
        instance.serviceRepaints();
        instance.waitForFrameTime();
        Globals.refreshCount++;
    }

    /**
     * Refresh the display without waiting for the frame time.
     */
    public static void refreshAndWait()
    {
        // Same first steps as refreshFrame, but it skips waitForFrameTime and calls Globals.tick
        // instead.
        instance.checkPendingGameState();
        Overlay.update();
        instance.repaint();
        instance.serviceRepaints();
        Globals.refreshCount++;
        Globals.tick();
    }

    /**
     * Draw one frame, then sleep for the given milliseconds.
     */
    public static void drawAndSleep(int ms)
    {
        refreshFrame();
        sleep(ms);
    }

    /**
     * Sleep current thread for the given number of milliseconds.
     */
    public static void sleep(int ms)
    {
        try
        {
            // If interrupted, the trace is printed and the method returns early without
            // rethrowing.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Block until moving to the next frame (based on the speed option).
     */
    private void waitForFrameTime()
    {
        // Speed option 0 gives 170 ms, 1 gives 140 and 3 gives 80; at option 6 or above the limit
        // is zero or negative, so the wait ends after a single 25 ms sleep.
        int minElapsed = 170 - 30 * Globals.options.get(4);

        // The do-while always sleeps at least 25 ms, even when the frame time has already passed.
        do
        {
            sleep(25);
        }
        while (System.currentTimeMillis() - lastFrameTime <= minElapsed);

        // Taken after the wait, so the next frame is measured from the moment this one was
        // released.
        lastFrameTime = System.currentTimeMillis();
    }

    // ────────────────────────────────────────────────
    // Menu screen (title / main menu)
    // ────────────────────────────────────────────────

    void releaseMenuImages()
    {
        // Called when the menu animation ends; drawMenu must not run afterwards, since it reads
        // these images without null checks.
        menuImages      = null;
        titleImage      = null;
        soundFlagImage  = null;
        System.gc();
    }

    public void drawMenu(Graphics g)
    {
        System.out.println("m_nCurScreen===========" + menuState);
        try
        {
            g.setColor(0);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        }
        catch (Exception e)
        {
            System.out.println("tttt");
        }

        // The first switch draws the current phase; the second advances the animation state for
        // the next frame.
        switch (menuState)
        {
            case PHASE_PROMPT:
                // The title is centred at (120,80), image 0 hangs from its top centre at y = 200,
                // and the sound flag sits bottom-centred on the screen's lower edge.
                g.drawImage(titleImage, menuX, 80, 3);
                g.drawImage(menuImages[0], menuX, menuBaseY + 40, 17);
                if (showMenuPrompt)
                    g.drawImage(soundFlagImage, menuX, SCREEN_HEIGHT, 33);
                break;

            case PHASE_LOGO:
                g.drawImage(menuImages[1], menuX, menuBaseY, 3);

                switch (menuSubState)
                {
                    case 0:
                        // SCREEN_WIDTH / 120 is 2 with integer division, so these images sit 2
                        // pixels right of menuX, less widths and gaps.
                        g.drawImage(menuImages[2], menuX + SCREEN_WIDTH / 120 - menuImages[2].getWidth() - 4, menuBaseY + 11, 3);
                        g.drawImage(menuImages[3], menuX + SCREEN_WIDTH / 120, menuBaseY + 3, 3);
                        g.drawImage(menuImages[4], menuX + SCREEN_WIDTH / 120 + menuImages[4].getWidth() + 5, menuBaseY + 3, 3);
                        break;
                    case 1:
                        g.drawImage(menuImages[menuOffsets[0] + 7], menuX - menuImages[2].getWidth() - SCREEN_WIDTH / 120, menuBaseY + 12, 3);
                        g.drawImage(menuImages[menuOffsets[1] + 7], menuX + SCREEN_WIDTH / 120, menuBaseY + 12, 3);
                        g.drawImage(menuImages[menuOffsets[2] + 7], menuX + menuImages[2].getWidth() + SCREEN_WIDTH / 120 * 3, menuBaseY + 12, 3);
                        break;
                    case 2:
                        g.drawImage(menuImages[5], menuX - menuImages[2].getWidth() - 4, menuBaseY + 11, 3);
                        g.drawImage(menuImages[2], menuX + 5, menuBaseY + 8, 3);
                        g.drawImage(menuImages[6], menuX + menuImages[6].getWidth() + 25, menuBaseY + 13, 3);
                        break;
                }
                break;
        }

        switch (menuState)
        {
            case PHASE_PROMPT:
                if (!showMenuPrompt)
                {
                    // Counts 20 frames after the prompt is dismissed before switching to
                    // PHASE_LOGO.
                    animTick = (animTick + 1) % 100;
                    if (animTick >= 20)
                    {
                        animTick  = 0;
                        menuState = PHASE_LOGO;
                    }
                }
                break;

            case PHASE_LOGO:
                // On the first frame only offset 0 advances, on the second offsets 0 and 1, and
                // from the third all three advance every frame, which staggers the cycling images.
                animTick = (animTick + 1) % 100;
                if (animTick >= 1)
                    menuOffsets[0] = (menuOffsets[0] + 1) % 3;
                if (animTick >= 2)
                    menuOffsets[1] = (menuOffsets[1] + 1) % 3;
                if (animTick >= 3)
                    menuOffsets[2] = (menuOffsets[2] + 1) % 3;

                switch (menuSubState)
                {
                    case 0:
                        // Each sub-state lasts 20 frames of about 100 ms, roughly 2 seconds,
                        // before moving on.
                        if (animTick >= 20)
                        {
                            menuSubState = 1;
                            animTick     = 0;
                        }
                        sleep(100);
                        repaint();
                        // Each sub-state returns here so the frame sleeps exactly once. The sleep
                        // at the end of the method is only for PHASE_PROMPT.
                        return;
                    case 1:
                        if (animTick >= 20)
                        {
                            menuSubState = 2;
                            animTick     = 0;
                        }
                        sleep(100);
                        repaint();
                        return;
                    case 2:
                        if (animTick >= 20)
                        {
                            // After the last sub-state the canvas moves to loading and frees the
                            // menu images; the return below keeps this frame from drawing the menu
                            // again.
                            currentScreen = SCREEN_LOADING;
                            releaseMenuImages();
                        }
                        sleep(100);
                        repaint();
                        return;
                }
                break;
        }

        // Reached only from PHASE_PROMPT, since every PHASE_LOGO sub-state returns early.
        sleep(100);
        repaint();
    }

    public void handleMenuKey(int keyCode)
    {
        // Keys count only while the prompt shows; after a choice the menu runs on its own and
        // codes other than 8 and 190 are ignored.
        if (!showMenuPrompt) return;

        switch (keyCode)
        {
            case 8:   // Left soft key: sound on
                showMenuPrompt = false;
                menuState      = PHASE_LOGO;
                animTick       = 0;
                playMusic();
                // Option 2 records the sound choice: 1 when the music was started, 0 when
                // declined.
                Globals.options.set(2, 1);
                break;
            case 190:  // Right soft key: sound off
                showMenuPrompt = false;
                menuState      = PHASE_LOGO;
                animTick       = 0;
                Globals.options.set(2, 0);
                break;
        }
    }

    public void playMusic()
    {
        try
        {
            // The player is created and prefetched once; later calls restart the same player.
            if (midiPlayer == null)
            {
                midiPlayer = Manager.createPlayer(
                    getClass().getResourceAsStream("/G+.mid"), "audio/midi");
                midiPlayer.prefetch();
            }
            midiPlayer.start();
        }
        catch (Exception e)
        {
            // Failure is only printed; the menu goes on without music.
            System.out.println("$$$$$$$$$\u6ca1\u6709\u8f7d\u5165G+.mid\u58f0\u97f3\u6587\u4ef6!$$$$$$$$$$$");
        }
    }

    /**
     * Load multiple images from a packed resource file.
     * Format: 2-byte image count, then for each: 2-byte length + image data.
     * Automatically handles multi-file splitting (fileName0, fileName1, etc.).
     */
    Image[] loadImages(String fileName)
    {
        // The first part is opened as "/" + fileName + "0", for example "/G_Plus_Logo0". Any
        // exception, including a short read, returns null rather than a partial array.
        Image[] images = null;
        try
        {
            int lengthHigh  = 0;
            int currentFile = 0;
            InputStream is  = getClass().getResourceAsStream(
                "/" + fileName + currentFile);

            // A missing first part returns null at once.
            if (is == null)
                return images;

            // Big-endian count from two bytes: 0x00 then 0x0A gives 10 images.
            int imageCount = (is.read() << 8) | is.read();
            images = new Image[imageCount];

            for (int i = 0; i < imageCount; i++)
            {
                lengthHigh = is.read();
                // A high byte of -1 means the current part ended exactly at an image boundary;
                // reading then continues with the next numbered part, so no length field or image
                // may span two parts.
                if (lengthHigh == -1)
                {
                    is.close();
                    is = getClass().getResourceAsStream(
                        fileName + ++currentFile);
                    lengthHigh = is.read();
                }

                int length = (lengthHigh << 8) | is.read();
                byte[] buffer = new byte[length];
                // readFully reads the exact length or throws, which ends up in the catch and
                // yields null.
                new DataInputStream(is).readFully(buffer, 0, length);
                images[i] = Image.createImage(buffer, 0, length);
                buffer = null;
            }

            is.close();
            is = null;
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(" ---- " + fileName + "  -- Error");
            images = null;
        }
        return images;
    }

    /**
     * Load all menu-related image resources.
     */
    void loadMenuAssets()
    {
        // Any failure is ignored and leaves later fields unset; menuOffsets is allocated last, so
        // a failed image load leaves it null.
        try
        {
            smallFontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
            titleImage  = Image.createImage("/title.png");
            menuImages   = loadImages("G_Plus_Logo");
            // The sound flag image is needed only while the prompt is shown.
            if (showMenuPrompt)
                soundFlagImage = Image.createImage("/sndFlag.png");
            menuOffsets = new int[3];
        }
        catch (Exception e) { }
    }
}
