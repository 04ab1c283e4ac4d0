/*
 * Keeps one current sound: play stops it, creates and prefetches the player for an id on first use
 * and reuses it afterwards, then records the id in playing. onHide sets Globals.soundPending when
 * a sound was playing, before stopping it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound players: one MMAPI Player per sound id, made from /sound<id>.mid.
 */
public class Assets
{
    Player[] players = new Player[2];
    int playing = -1;

    public void play(int id, boolean loop)
    {
        stop();
        try
        {
            if (players[id] == null)
            {
                players[id] = Manager.createPlayer(
                    getClass().getResourceAsStream("/sound" + id + ".mid"), "audio/midi");
                players[id].prefetch();
            }
            // A loop count of -1 repeats without end; 1 plays the sound once.
            players[id].setLoopCount(loop ? -1 : 1);
            players[id].start();
            playing = id;
        }
        catch (Exception e)
        {
            System.out.println("sound " + id + " failed: " + e);
        }
    }

    public void stop()
    {
        try
        {
            if (playing >= 0)
                players[playing].stop();
        }
        catch (Exception e) { }
        playing = -1;
    }

    public void onHide()
    {
        if (playing >= 0)
            Globals.soundPending = true;
        stop();
    }
}
