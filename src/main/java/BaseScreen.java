import javax.microedition.lcdui.Graphics;

/**
 * Shared base of the screens: a title and rows of text, one of them selected when the rows are a
 * list. Keys 141/146 move the selection, 131 or 8 choose, 190 goes back.
 */
public class BaseScreen
{
    public int selected;
    public int screenId;
    public int[][] table;

    String title = "";
    String[] rows = {};
    boolean isList = true;

    public BaseScreen(int selected, int screenId)
    {
        this.selected = selected;
        this.screenId = screenId;
    }

    public void loadData(int[][] data)
    {
        table = data;
    }

    // Sets title and rows before each frame.
    void update() { }

    // Draws what a screen shows beside its rows.
    void paint(Graphics g) { }

    // Fire or left soft key on the selected row.
    void choose(int row) { }

    // Front screens go back to the main menu, game-side ones to the hub on top of screenStack.
    void back()
    {
        if (screenId < MainCanvas.SCREEN_GAME)
            MainCanvas.currentScreen = MainCanvas.SCREEN_MAIN;
        else
            MainCanvas.currentScreen = ((BaseScreen) MainCanvas.instance.screenStack.lastElement()).screenId;
    }

    public void draw(Graphics g)
    {
        update();
        g.setColor(0);
        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        g.setColor(0xffffff);
        g.drawString(title, Globals.screenWidth / 2, MainCanvas.instance.offsetY - 2 * MainCanvas.fontHeight,
            Graphics.TOP | Graphics.HCENTER);

        // Rows are wrapped by the width of a wide glyph, so no line runs past the screen.
        int perLine = (Globals.screenWidth - 16) / MainCanvas.charWidth;
        int y = MainCanvas.instance.offsetY;
        for (int i = 0; i < rows.length; i++)
        {
            boolean marked = isList && i == selected;
            String text = (marked ? "> " : "") + rows[i];
            g.setColor(marked ? 0xffff00 : 0xffffff);
            for (int from = 0; from < text.length(); from += perLine)
            {
                g.drawString(text.substring(from, Math.min(text.length(), from + perLine)), 8, y, 0);
                y += MainCanvas.fontHeight;
            }
        }
        paint(g);
        MainCanvas.refreshFrame();
    }

    public void keyPressed(int key)
    {
        if (key == 141 && rows.length > 0)
            selected = (selected + rows.length - 1) % rows.length;
        else if (key == 146 && rows.length > 0)
            selected = (selected + 1) % rows.length;
        else if (key == 131 || key == 8)
            choose(selected);
        else if (key == 190)
            back();
    }

    public void keyReleased(int keyCode) { }

    public void onResume()
    {
        if (GameState.state[0] != 2000 && GameState.state[0] != MainCanvas.SCREEN_RESULT)
            Globals.playSound(0, true);
    }
}
