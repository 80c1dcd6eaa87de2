/*
 * Mutable public holder for four strings, a path, two byte arrays and two integer settings.
 */
package unnamed;

/**
 * Simple data holder with text fields and binary payloads.
 */
public class DataPacket {

    public String label;
    public int mode;
    public int flags;
    public String path;
    public byte[] payload;
    public String title;
    public byte[] data;
    public String description;

    /**
     * A freshly built packet has no null fields: strings start empty, arrays at length zero,
     * integers at zero.
     */
    public DataPacket() {

        label = "";
        mode = 0;
        flags = 0;

        payload = new byte[0];

        title = "";
        data = new byte[0];
        description = "";

        path = "";
    }    
}
