/**
 * The hub of the game side: one row per stage of the level table, then the other game-side
 * screens.
 */
public class StageScreen extends BaseScreen
{
    /**
     * Screens for the rows after the stages, in the same order as the labels update appends.
     */
    static final int[] MORE = { MainCanvas.SCREEN_SHOP, MainCanvas.SCREEN_SETTINGS, MainCanvas.SCREEN_RANKING,
        MainCanvas.SCREEN_HOWTO, MainCanvas.SCREEN_CREDITS };

    public StageScreen(int selected, int screenId)
    {
        super(selected, screenId);
        title = "\u9009\u62e9\u5173\u5361";
    }

    int stageCount()
    {
        return table == null ? 0 : table.length;
    }

    void update()
    {
        // Stage rows come first, then one row per MORE entry; with 4 stages that gives 9 rows, 0
        // to 3 for stages and 4 to 8 for the others.
        String[] list = new String[stageCount() + MORE.length];
        for (int i = 0; i < stageCount(); i++)
            list[i] = "\u7b2c" + (i + 1) + "\u5173  \u76ee\u6807" + table[i][0];
        String[] more = { "\u5546\u5e97", "\u6e38\u620f\u8bbe\u7f6e", "\u6392\u884c\u699c", "\u73a9\u6cd5", "\u5236\u4f5c\u4eba\u5458" };
        System.arraycopy(more, 0, list, stageCount(), more.length);
        rows = list;
    }

    void choose(int row)
    {
        if (row < stageCount())
        {
            // start sets the round's numbers and ready phase before the switch, so the game
            // screen's first frame already has them.
            MainCanvas.instance.gameScreen.start(row);
            MainCanvas.currentScreen = MainCanvas.SCREEN_GAME;
        }
        else
            MainCanvas.currentScreen = MORE[row - stageCount()];
    }

    void back()
    {
        MainCanvas.currentScreen = MainCanvas.SCREEN_MAIN;
    }
}
