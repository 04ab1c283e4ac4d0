/**
 * The credits.
 */
public class CreditsScreen extends BaseScreen
{
    public CreditsScreen(int selected, int screenId)
    {
        super(selected, screenId);
        title  = "\u5236\u4f5c\u4eba\u5458";
        // With isList false the base draw gives no row the marker or yellow highlight, so the rows
        // read as static text.
        isList = false;
        rows   = new String[] { "\u7b56\u5212\u3001\u7a0b\u5e8f\u3001\u7f8e\u672f\u3001\u97f3\u4e50\uff1a", "\u6e38\u620f\u5f00\u53d1\u7ec4", "\u611f\u8c22\u6e38\u73a9\uff01" };
    }
}
