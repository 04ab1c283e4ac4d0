/**
 * The keys.
 */
public class HelpScreen extends BaseScreen
{
    public HelpScreen()
    {
        super(0, MainCanvas.SCREEN_HELP);
        title  = "\u5e2e\u52a9";
        // Not a list: the base draw wraps each of the three rows to the screen width and gives
        // none of them the selection marker.
        isList = false;
        rows   = new String[] { "\u4e0a\u4e0b\u952e\u62162\u30018\u952e\u9009\u62e9\uff0c\u786e\u8ba4\u952e\u30015\u952e\u6216\u5de6\u8f6f\u952e\u786e\u5b9a\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002",
            "\u6e38\u620f\u4e2d\u6309\u4f4f\u5de6\u53f3\u952e\u62164\u30016\u952e\u79fb\u52a8\u7bee\u5b50\u3002", "\u8bbe\u7f6e\u4e2d\u5de6\u53f3\u952e\u4fee\u6539\u58f0\u97f3\u548c\u901f\u5ea6\u3002" };
    }
}
