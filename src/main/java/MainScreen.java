/**
 * The main menu: start game, options, help, exit.
 */
public class MainScreen extends BaseScreen
{
    /**
     * Targets of the first three rows, in row order; the fourth row has no entry here and is
     * handled as exit in choose.
     */
    static final int[] TARGETS = { MainCanvas.SCREEN_STAGE, MainCanvas.SCREEN_OPTIONS, MainCanvas.SCREEN_HELP };

    public MainScreen()
    {
        super(0, MainCanvas.SCREEN_MAIN);
        title = "\u4e3b\u83dc\u5355";
        rows  = new String[] { "\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f" };
    }

    void choose(int row)
    {
        // Row 3 or any later row requests exit instead of a screen.
        if (row < TARGETS.length)
            MainCanvas.currentScreen = TARGETS[row];
        else
            IntroScreen.exitRequested = true;
    }
}
