/**
 * Sells an extra life for coins; the next round spends it.
 */
public class ShopScreen extends BaseScreen
{
    static final int PRICE = 20;

    /**
     * Result of the last purchase, shown as the third row until the next choose replaces it.
     */
    String message = "";

    public ShopScreen(int selected, int screenId)
    {
        super(selected, screenId);
        title = "\u5546\u5e97";
    }

    void update()
    {
        DataStore store = MainCanvas.instance.dataStore;
        rows = new String[] { "\u8d2d\u4e70\u4e00\u6761\u751f\u547d\uff08" + PRICE + "\u91d1\u5e01\uff09",
            "\u91d1\u5e01 " + store.get(GameState.COINS) + "   \u989d\u5916\u751f\u547d " + store.get(GameState.EXTRA_LIVES), message };
    }

    void choose(int row)
    {
        DataStore store = MainCanvas.instance.dataStore;
        int coins = store.get(GameState.COINS);
        // Only row 0 buys; the balance row and the message row do nothing when chosen.
        if (row != 0)
            return;
        // With 25 coins the first purchase leaves 5; a second one then fails since 5 < 20 and
        // changes nothing but the message.
        if (coins < PRICE)
            message = "\u91d1\u5e01\u4e0d\u8db3";
        else
        {
            // Coins and lives are saved by two separate set calls, each writing its own record.
            store.set(GameState.COINS, coins - PRICE);
            store.set(GameState.EXTRA_LIVES, store.get(GameState.EXTRA_LIVES) + 1);
            message = "\u8d2d\u4e70\u6210\u529f";
        }
    }
}
