/*
 * Tests the whole game end to end inside MicroEmulator: boot starts the MIDlet headless and waits
 * for the canvas, then the tests send raw device key codes to it and watch Globals.refreshCount to
 * know the run loop has drawn. The methods run in name order against one shared MIDlet, so each
 * relies on the screen, options and saved slots the earlier ones left. The z_ test goes last
 * because it ends the MIDlet.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Drives the real MIDlet in MicroEmulator's headless mode, booted once: the tests run in name
 * order, each going on from the screen the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    static MainCanvas c;

    @BeforeClass
    public static void boot() throws Exception
    {
        // Record stores are held in memory with this option, so saved slots do not carry over from
        // an earlier run.
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Game" });
        waitFor(() -> MainCanvas.instance != null);
        c = MainCanvas.instance;
    }

    static void waitFor(BooleanSupplier condition)
    {
        // Each wait polls every 20 ms and fails with an assertion after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            MainCanvas.sleep(20);
        }
    }

    // Waits until the loop has drawn the current screen again.
    static void frames(int n)
    {
        // Counts from the current refreshCount, so the wait ends only after n more refreshes.
        int target = Globals.refreshCount + n;
        waitFor(() -> Globals.refreshCount >= target);
    }

    static void press(int... keys)
    {
        for (int key : keys)
            c.keyPressed(key);
    }

    // Selects the row on the main menu or the hub, then chooses it.
    static void open(int screen, int row)
    {
        frames(1);
        // Only the main menu and the hub are expected here; any other screen is treated as the
        // hub.
        BaseScreen menu = MainCanvas.currentScreen == MainCanvas.SCREEN_MAIN ? c.mainScreen : c.stageScreen;
        // -2 maps to 146, which moves the selection down one row and wraps, so the loop reaches
        // any row.
        while (menu.selected != row)
            press(-2);
        // -5 maps to 131, which chooses the selected row.
        press(-5);
        assertEquals(screen, MainCanvas.currentScreen);
        // One more frame lets the opened screen run update and build its rows.
        frames(1);
    }

    @Test
    public void a0_hiddenTwiceAndPausedAtThePromptComesBackToIt()
    {
        // Before loading reaches 25% there are no sounds to stop.
        assertNull(c.assets);
        c.hideNotify();
        c.hideNotify();
        c.game.pauseApp();
        c.game.startApp();
        c.showNotify();
        // startApp turned the 1 from pauseApp into 2; the loop clears it once it has resumed the
        // screen.
        waitFor(() -> Game.interruptState == 0);
        press(-5);
        assertEquals(MainCanvas.SCREEN_MENU, MainCanvas.currentScreen);
    }

    @Test
    public void a1_soundPromptAnswersOnlySoftKeys()
    {
        assertEquals(MainCanvas.SCREEN_MENU, MainCanvas.currentScreen);
        // -1 is up; a non-soft key must leave the prompt showing.
        press(-1);
        assertTrue(c.showMenuPrompt);
        // -7, the right soft key, answers no: sound option 0 and no MIDI player made.
        press(-7);
        assertFalse(c.showMenuPrompt);
        assertEquals(0, Globals.options.get(2));
        assertNull(c.midiPlayer);

        c.showMenuPrompt = true;   // asked again, answered the other way
        // -6, the left soft key, answers yes, saves sound on and starts the player.
        press(-6);
        assertEquals(1, Globals.options.get(2));
        assertEquals(Player.STARTED, c.midiPlayer.getState());
    }

    @Test
    public void a2_logoRunsThroughLoadingToCover()
    {
        waitFor(() -> MainCanvas.currentScreen == MainCanvas.SCREEN_INTRO);
        assertEquals(101, c.loadPercent);
        // Sound 1 is asked for right after the switch to the cover.
        waitFor(() -> c.assets.playing == 1);
        // Loading leaves the hub on top of screenStack, which game-side screens go back to.
        assertSame(c.stageScreen, c.screenStack.lastElement());
        // The bundled level table has four stages.
        assertEquals(4, c.gameScreen.table.length);
        assertNull(c.menuImages);
    }

    @Test
    public void b1_coverLeadsToMainMenuOptionsAndHelp()
    {
        press(-5);
        assertEquals(MainCanvas.SCREEN_MAIN, MainCanvas.currentScreen);
        open(MainCanvas.SCREEN_OPTIONS, 1);
        // Down to the speed row, then right raises speed from 0 to 1.
        press(-2, -4);
        assertEquals(1, Globals.options.get(4));
        // Up to the sound row, then left saves sound off and stops the current sound.
        press(-1, -3);
        assertEquals(0, Globals.options.get(2));
        assertEquals(-1, c.assets.playing);

        // What the sound prompt and the options set is what a new start loads.
        DataStore reloaded = new DataStore();
        // A fresh DataStore reads the record store, so this checks what was written rather than
        // the in-memory values.
        reloaded.load();
        assertEquals(0, reloaded.get(2));
        assertEquals(1, reloaded.get(4));

        // -7 maps to 190, back.
        press(-7);
        assertEquals(MainCanvas.SCREEN_MAIN, MainCanvas.currentScreen);
        open(MainCanvas.SCREEN_HELP, 2);
        press(-7);
        assertEquals(MainCanvas.SCREEN_MAIN, MainCanvas.currentScreen);
    }

    static int refreshesIn(int ms)
    {
        int start = Globals.refreshCount;
        MainCanvas.sleep(ms);
        return Globals.refreshCount - start;
    }

    @Test
    public void b2_speedOptionShortensTheFrameGap()
    {
        Globals.options.set(4, 0);
        int slow = refreshesIn(1500);
        Globals.options.set(4, 3);
        int fast = refreshesIn(1500);
        // Speed 3 must give more than 3 extra refreshes in the same 1.5 s than speed 0.
        assertTrue(slow + " then " + fast, fast > slow + 3);
    }

    @Test
    public void b3_pauseScreenReturnsToTheScreenWithSound()
    {
        Globals.options.set(2, 1);
        c.hideNotify();
        assertEquals(MainCanvas.SCREEN_PAUSED, MainCanvas.currentScreen);
        press(-5);   // the first key only unpauses
        assertEquals(MainCanvas.SCREEN_PAUSED, MainCanvas.currentScreen);
        press(-5);
        assertEquals(MainCanvas.SCREEN_MAIN, MainCanvas.currentScreen);
        // Back on the main menu with sound on, onResume starts sound 0 again.
        assertEquals(0, c.assets.playing);
    }

    @Test
    public void c1_hubStartsARoundAndArrowsMoveTheBasket()
    {
        open(MainCanvas.SCREEN_STAGE, 0);
        // Four stage rows plus one per MORE entry.
        assertEquals(4 + StageScreen.MORE.length, c.stageScreen.rows.length);
        press(-5);
        assertEquals(MainCanvas.SCREEN_GAME, MainCanvas.currentScreen);
        assertEquals(MainCanvas.SCREEN_INTRO, GameState.state[0]);
        // Once the ready frames have run out, the phase turns to 444, play.
        waitFor(() -> GameState.state[0] == 444);

        int start = c.gameScreen.basket;
        // -4 maps to right, setting move to 1 until a release; each step moves the basket one
        // column.
        press(-4);
        frames(2);
        assertTrue(c.gameScreen.basket > start);
        // keyReleased zeroes move whatever the key; one frame passes before the position is read,
        // then two more must leave it unchanged.
        c.keyReleased(-4);
        frames(1);
        int stopped = c.gameScreen.basket;
        frames(2);
        assertEquals(stopped, c.gameScreen.basket);
    }

    @Test
    public void c2_interruptHoldsTheLoopAndResumesTheRound()
    {
        // pauseApp sets interruptState to 1: the loop stops drawing and the sound is stopped with
        // soundPending set.
        c.game.pauseApp();
        waitFor(() -> c.assets.playing == -1);
        assertTrue(Globals.soundPending);
        int held = Globals.refreshCount;
        MainCanvas.sleep(600);
        assertEquals(held, Globals.refreshCount);

        c.game.startApp();
        waitFor(() -> Globals.refreshCount > held);
        assertEquals(0, Game.interruptState);
        // GameScreen.onResume put the round that was in play back into the ready phase.
        assertEquals(MainCanvas.SCREEN_INTRO, GameState.state[0]);
        // The pending sound 0 is played again after the resume.
        assertEquals(0, c.assets.playing);
        // Back from a round returns to the hub on the screen stack.
        press(-7);
        assertEquals(MainCanvas.SCREEN_STAGE, MainCanvas.currentScreen);
    }

    // The item reaches the bottom row in column col on this step.
    static void drop(GameScreen round, int col)
    {
        round.itemCol  = col;
        round.itemRow  = GameScreen.ROWS - 2;
        // With fallTick one short of speed, this step moves the item to row ROWS - 1, where the
        // catch or miss is decided.
        round.fallTick = round.speed - 1;
        round.step();
    }

    @Test
    public void c3_roundCatchMissClearAndFail()
    {
        GameScreen round = c.gameScreen;
        int[] s = GameState.state;
        int coins = c.dataStore.get(GameState.COINS);
        round.start(0);
        drop(round, round.basket);
        assertEquals(1, s[2]);
        drop(round, (round.basket + 1) % GameScreen.COLS);
        // A miss costs a life: stage 0 starts with 3 when no extra lives were bought, so 2 remain.
        assertEquals(2, s[3]);

        // With the score at 4 the next catch is the fifth, which reaches stage 0's goal: the round
        // ends cleared, adds 10 coins and saves 5 as the best.
        s[2] = 4;
        drop(round, round.basket);
        assertEquals(2000, s[0]);
        assertEquals(1, s[5]);
        assertEquals(coins + 10, c.dataStore.get(GameState.COINS));
        assertEquals(5, c.dataStore.get(GameState.BEST));

        round.start(0);
        // One life left, so a miss ends the round failed: no coins added and the best of 5 kept.
        s[3] = 1;
        drop(round, (round.basket + 1) % GameScreen.COLS);
        assertEquals(2000, s[0]);
        assertEquals(0, s[5]);
        assertEquals(coins + 10, c.dataStore.get(GameState.COINS));
        assertEquals(5, c.dataStore.get(GameState.BEST));
    }

    @Test
    public void c4_roundOverHiddenGoesToResultWithoutMusic()
    {
        // Put back on the game screen so the hide reaches the round while it is over.
        MainCanvas.currentScreen = MainCanvas.SCREEN_GAME;   // the failed round of c3, on screen
        c.hideNotify();
        assertEquals(MainCanvas.SCREEN_RESULT, GameState.state[0]);
        c.showNotify();
        // After the show this key unpauses; with the phase at SCREEN_RESULT, onResume starts no
        // sound.
        press(-5);
        assertEquals(-1, c.assets.playing);
        waitFor(() -> MainCanvas.currentScreen == MainCanvas.SCREEN_RESULT);
        frames(1);
        // The first result row ends in the round's score.
        assertTrue(c.resultScreen.rows[0].endsWith(" " + GameState.state[2]));
        press(-5);
        assertEquals(MainCanvas.SCREEN_STAGE, MainCanvas.currentScreen);
    }

    @Test
    public void c5_shopSellsALifeOnlyForEnoughCoinsAndTheNextRoundSpendsIt()
    {
        // 25 coins: enough for one life, leaving 5.
        c.dataStore.set(GameState.COINS, ShopScreen.PRICE + 5);
        // Hub row 4 is the first MORE entry, the shop, right after the four stages.
        open(MainCanvas.SCREEN_SHOP, 4);
        // Row 0 chosen twice: the first buys, the second fails for lack of coins.
        press(-5, -5);
        assertEquals(5, c.dataStore.get(GameState.COINS));
        assertEquals(1, c.dataStore.get(GameState.EXTRA_LIVES));
        press(-7);
        open(MainCanvas.SCREEN_GAME, 0);
        // The next round adds the bought life to stage 0's 3 and zeroes the saved count.
        assertEquals(3 + 1, GameState.state[3]);
        assertEquals(0, c.dataStore.get(GameState.EXTRA_LIVES));
        press(-7);
    }

    @Test
    public void c6_hubPagesShowTheirContentAndGoBack()
    {
        // Hub rows 5 to 8 open the rest of MORE in order.
        open(MainCanvas.SCREEN_SETTINGS, 5);
        // Right on the sound row turns sound back on.
        press(-4);
        assertEquals(1, Globals.options.get(2));
        press(-7);
        open(MainCanvas.SCREEN_RANKING, 6);
        // The best of 5 saved for stage 0 by c3.
        assertTrue(c.rankingScreen.rows[0].endsWith(" 5"));
        press(-7);
        open(MainCanvas.SCREEN_HOWTO, 7);
        press(-7);
        open(MainCanvas.SCREEN_CREDITS, 8);
        press(-7);
        assertEquals(MainCanvas.SCREEN_STAGE, MainCanvas.currentScreen);
    }

    @Test
    public void d1_parseTableSkipsBlankLines()
    {
        // Covers a blank line, spaces around cells, a CRLF ending and a trailing newline.
        int[][] table = DataLoader.parseTable("1,2\n\n 3, 4 \r\n\n5\n".getBytes());
        assertArrayEquals(new int[][] { { 1, 2 }, { 3, 4 }, { 5 } }, table);
        assertNull(DataLoader.readResource("/missing.txt"));
    }

    @Test
    public void d2_loadImagesReadsAPack()
    {
        assertEquals(10, c.loadImages("G_Plus_Logo").length);
        assertNull(c.loadImages("missing"));
    }

    @Test
    public void d3_mapKeyCodeMapsSoftArrowAndDigitKeys()
    {
        // Soft keys, arrows and digits 2, 4, 5, 6 and 8 map to the game's codes; any other code,
        // such as 57, passes through.
        int[][] pairs = { { -6, 8 }, { -7, 190 }, { -5, 131 }, { -1, 141 }, { -2, 146 }, { -3, 142 },
            { -4, 145 }, { 50, 141 }, { 52, 142 }, { 53, 131 }, { 54, 145 }, { 56, 146 }, { 57, 57 } };
        for (int[] pair : pairs)
            assertEquals(pair[1], c.mapKeyCode(pair[0], true));
        // With the flag false the code comes back unmapped.
        assertEquals(50, c.mapKeyCode(50, false));
    }

    @Test
    public void z_exitFromMainMenuAndCoverEndsTheMIDlet()
    {
        // Back from the hub to the main menu, then its fourth row, exit.
        press(-7);
        open(MainCanvas.SCREEN_MAIN, 3);
        // The emulator's current MIDlet changes once this one has ended.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != c.game);
        // The loop is through the exit, and the launcher that took the display hid the canvas.
        waitFor(() -> !IntroScreen.exitRequested && c.paused);

        // The cover shows once, after loading; it is brought back for its right soft key, and the
        // MIDlet's destroyApp then stops the sound.
        c.showNotify();
        MainCanvas.currentScreen = MainCanvas.SCREEN_INTRO;
        // A sound is started so that its stop by destroyApp can be seen.
        Globals.playSound(0, true);
        press(-7);
        waitFor(() -> !IntroScreen.exitRequested && c.assets.playing == -1);
    }
}
