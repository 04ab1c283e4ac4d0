/**
 * The end of a round: cleared or failed, score, coins won and best score.
 */
public class ResultScreen extends BaseScreen
{
    public ResultScreen(int selected, int screenId)
    {
        super(selected, screenId);
        isList = false;
    }

    void update()
    {
        int[] s = GameState.state;
        title = s[5] == 1 ? "\u8fc7\u5173" : "\u5931\u8d25";
        rows  = new String[] { "\u5f97\u5206 " + s[2], "\u83b7\u5f97\u91d1\u5e01 " + s[4],
            "\u6700\u9ad8\u5206 " + MainCanvas.instance.dataStore.get(GameState.BEST + s[1]), "\u6309\u786e\u8ba4\u952e\u8fd4\u56de" };
    }

    void choose(int row)
    {
        back();
    }

    // Leaving the result ends the round's phases.
    void back()
    {
        GameState.state[0] = 0;
        super.back();
    }
}
