import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The round: a basket on the bottom row catches items that fall from random columns.
 * Level row: goal (catches to clear), lives, fall speed (frames per row), reward (coins).
 */
public class GameScreen extends BaseScreen
{
    static final int COLS = 8;
    static final int ROWS = 7;
    static final int CELL = 30;

    Random random = new Random();
    int goal;
    int speed;
    int reward;
    int basket;
    int move;
    int itemCol;
    int itemRow;
    int fallTick;
    int endTick;

    public GameScreen(int selected, int screenId)
    {
        super(selected, screenId);
    }

    // Starts a round of the stage in the ready phase.
    public void start(int stage)
    {
        int[] s = GameState.state;
        DataStore store = MainCanvas.instance.dataStore;
        goal   = table[stage][0];
        speed  = table[stage][2];
        reward = table[stage][3];
        s[1] = stage;
        s[2] = 0;
        // Lives bought in the shop are spent by this round.
        s[3] = table[stage][1] + store.get(GameState.EXTRA_LIVES);
        store.set(GameState.EXTRA_LIVES, 0);
        basket = COLS / 2;
        move   = 0;
        newItem();
        MainCanvas.instance.frameCounter = 0;
        s[0] = MainCanvas.SCREEN_INTRO;
        Globals.playSound(0, true);
    }

    void newItem()
    {
        itemCol  = random.nextInt(COLS);
        itemRow  = 0;
        fallTick = 0;
    }

    // One frame of play: the basket moves, the item falls, and on the bottom row it is caught or
    // missed.
    void step()
    {
        int[] s = GameState.state;
        basket = Math.max(0, Math.min(COLS - 1, basket + move));
        if (++fallTick >= speed)
        {
            fallTick = 0;
            if (++itemRow == ROWS - 1)
            {
                if (itemCol == basket)
                    s[2]++;
                else
                    s[3]--;
                newItem();
            }
        }
        if (s[2] >= goal)
            end(true);
        else if (s[3] <= 0)
            end(false);
    }

    // Saves the coins won and the best score, then shows the end for a few frames.
    void end(boolean cleared)
    {
        int[] s = GameState.state;
        DataStore store = MainCanvas.instance.dataStore;
        s[4] = cleared ? reward : 0;
        s[5] = cleared ? 1 : 0;
        store.set(GameState.COINS, store.get(GameState.COINS) + s[4]);
        if (s[2] > store.get(GameState.BEST + s[1]))
            store.set(GameState.BEST + s[1], s[2]);
        endTick = 0;
        s[0] = 2000;
    }

    void update()
    {
        int[] s = GameState.state;
        if (s[0] == 444)
            step();
        else if (s[0] == 2000 && ++endTick > 10)
            s[0] = MainCanvas.SCREEN_RESULT;
        if (s[0] == MainCanvas.SCREEN_RESULT)
            MainCanvas.currentScreen = MainCanvas.SCREEN_RESULT;
        title = "\u5f97\u5206 " + s[2] + "/" + goal + "   \u751f\u547d " + s[3];
    }

    void paint(Graphics g)
    {
        int[] s = GameState.state;
        MainCanvas canvas = MainCanvas.instance;
        int top = canvas.offsetY;
        if (s[0] == MainCanvas.SCREEN_INTRO)
        {
            // Ready: the q12 frames in turn, each until the loop sets frameReady again.
            Gfx.drawImage(g, MainCanvas.frameImages[canvas.frameCounter], Globals.screenWidth / 2, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0xffffff);
            g.drawString("\u51c6\u5907", Globals.screenWidth / 2, 220, Graphics.TOP | Graphics.HCENTER);
            if (canvas.frameReady)
            {
                canvas.frameReady = false;
                if (++canvas.frameCounter == MainCanvas.frameImages.length)
                {
                    canvas.frameCounter = 0;
                    s[0] = 444;
                }
            }
            return;
        }
        g.setColor(0x404040);
        g.drawRect(0, top, COLS * CELL - 1, ROWS * CELL - 1);
        g.setColor(0xffcc00);
        g.fillArc(itemCol * CELL + 6, top + itemRow * CELL + 6, CELL - 12, CELL - 12, 0, 360);
        g.setColor(0x00c000);
        g.fillRect(basket * CELL + 2, top + (ROWS - 1) * CELL + CELL / 2, CELL - 4, CELL / 2 - 2);
        if (s[0] != 444)
        {
            g.setColor(0xffffff);
            g.drawString(s[5] == 1 ? "\u8fc7\u5173\uff01" : "\u5931\u8d25\uff01", Globals.screenWidth / 2, 160, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void keyPressed(int key)
    {
        if (key == 142 || key == 145)
            move = key == 145 ? 1 : -1;
        else
            super.keyPressed(key);
    }

    public void keyReleased(int keyCode)
    {
        move = 0;
    }

    // Back to the ready phase when the MIDlet was interrupted during play.
    public void onResume()
    {
        if (GameState.state[0] == 444)
            GameState.state[0] = MainCanvas.SCREEN_INTRO;
        super.onResume();
    }
}
