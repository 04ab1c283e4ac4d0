import javax.microedition.rms.RecordStore;

/**
 * Int slots kept in one RMS record store, one 4-byte record per slot (record id = slot + 1),
 * so that two stores using different slots never overwrite each other.
 */
public class DataStore
{
    static final String STORE_NAME = "gamedata";
    static final int SLOTS = 32;

    int[] values = new int[SLOTS];

    public void load()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            for (int i = 0; i < SLOTS && i + 1 < rs.getNextRecordID(); i++)
            {
                byte[] b = rs.getRecord(i + 1);
                values[i] = (b[0] << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int get(int i)
    {
        return values[i];
    }

    public void set(int i, int v)
    {
        values[i] = v;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            // Records are numbered from 1 in order, so the slots before i are created first.
            while (rs.getNextRecordID() <= i + 1)
                rs.addRecord(new byte[4], 0, 4);
            byte[] b = { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
            rs.setRecord(i + 1, b, 0, 4);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
