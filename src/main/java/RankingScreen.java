/**
 * The best score of each stage, as saved.
 */
public class RankingScreen extends BaseScreen
{
    public RankingScreen(int selected, int screenId)
    {
        super(selected, screenId);
        title  = "\u6392\u884c\u699c";
        isList = false;
    }

    void update()
    {
        // One row per level-table row, so with no table loaded the screen is empty; row i shows
        // the score saved at slot BEST + i.
        rows = new String[table == null ? 0 : table.length];
        for (int i = 0; i < rows.length; i++)
            rows[i] = "\u7b2c" + (i + 1) + "\u5173  \u6700\u9ad8\u5206 " + MainCanvas.instance.dataStore.get(GameState.BEST + i);
    }
}
