/*
 * Turns resources into bytes and bytes into int tables. readResource reads a classpath resource in
 * 512-byte chunks and returns null when it is missing or any read fails. parseTable splits the
 * bytes into lines and comma-separated integers, giving one int array per non-blank line, and each
 * row keeps its own length.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads resources and parses the comma-separated level table.
 */
public class DataLoader
{
    public static byte[] readResource(String path)
    {
        try
        {
            InputStream is = DataLoader.class.getResourceAsStream(path);
            if (is == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int n;
            // read returns -1 at the end of the stream, and the loop also stops on a read of 0
            // bytes.
            while ((n = is.read(chunk)) > 0)
                out.write(chunk, 0, n);
            is.close();
            return out.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * One int row per non-empty line, the values separated by commas.
     */
    public static int[][] parseTable(byte[] raw)
    {
        Vector rows = new Vector();
        String text = new String(raw);
        int start = 0;
        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            // trim also removes a trailing carriage return, so CRLF line endings parse like LF
            // ones.
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0)
                continue;

            Vector cells = new Vector();
            int from = 0;
            int comma;
            while ((comma = line.indexOf(',', from)) >= 0)
            {
                cells.addElement(line.substring(from, comma));
                from = comma + 1;
            }
            cells.addElement(line.substring(from));

            int[] row = new int[cells.size()];
            for (int i = 0; i < row.length; i++)
                row[i] = Integer.parseInt(((String) cells.elementAt(i)).trim());
            rows.addElement(row);
        }

        int[][] table = new int[rows.size()][];
        rows.copyInto(table);
        return table;
    }
}
