import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers and the image cache the screens load their art through.
 */
public class Gfx
{
    public static int viewWidth;
    public static int viewHeight;

    static Hashtable cache = new Hashtable();

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor)
    {
        if (img != null)
            g.drawImage(img, x, y, anchor);
    }

    /**
     * The image at the resource path, loaded once; null when it cannot be loaded.
     */
    public static Image getImage(String path)
    {
        Image img = (Image) cache.get(path);
        if (img == null)
        {
            try
            {
                img = Image.createImage(path);
                cache.put(path, img);
            }
            catch (Exception e) { }
        }
        return img;
    }

    public static void clearCache()
    {
        cache.clear();
    }
}
