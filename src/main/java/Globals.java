/**
 * Shared screen size, counters, options and sound state.
 */
public class Globals
{
    public static int screenWidth;
    public static int screenHeight;
    public static int drawCount;
    public static int refreshCount;

    // Slot 2: sound 1 on / 0 off; slot 4: speed 0..3.
    public static DataStore options = new DataStore();

    public static int currentSound;
    public static boolean soundPending;

    public static void playSound(int id, boolean loop)
    {
        currentSound = id;
        if (options.get(2) == 1)
            MainCanvas.instance.assets.play(id, loop);
    }

    // Stops the sounds on a hide or an interrupt. They exist only once loading has reached 25%.
    public static void handleInterrupt()
    {
        if (MainCanvas.instance.assets != null)
            MainCanvas.instance.assets.onHide();
    }

    public static void resumeSound(int id, boolean pending)
    {
        if (pending)
            playSound(id, true);
        soundPending = false;
    }

    public static void tick()
    {
        MainCanvas.tickValue++;
    }
}
