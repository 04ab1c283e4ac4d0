/**
 * Game-side numbers, shared by the game-side screens.
 */
public class GameState
{
    // state[0]: phase (MainCanvas.SCREEN_INTRO ready, 444 playing, 2000 over,
    // MainCanvas.SCREEN_RESULT result), then stage, score, lives, coins won, cleared (1/0).
    public static int[] state = new int[6];

    // Slots of MainCanvas.dataStore; options use the slots below 10.
    static final int COINS       = 10;
    static final int EXTRA_LIVES = 11;
    static final int BEST        = 12;   // best score of stage i at BEST + i
}
