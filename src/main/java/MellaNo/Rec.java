/*
 * A conduit record holds the bytes of one database entry, plus the offset and size that DB uses to
 * slice it from the stream.
 */
package MellaNo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import palm.conduit.AbstractRecord;

public class Rec extends AbstractRecord {
    int offset, size;

    byte[] bytes = null;

    public Rec(int id, int index, int ofs) {
        super();
        super.setId(id);
        super.setIndex(index);
        offset = ofs;
    }

    public Rec(int ofs, int id) {
        offset = ofs;
        super.setId(id);
    }

    public byte[] getData() {
        return bytes;
    }

    /**
     * Decodes with the platform default charset and throws if no data was set.
     */
    public String getDataAsString() {
        return new String(getData());
    }

    // size must be set before the record data is read
    public void readData(DataInputStream in) throws java.io.IOException {
        // The length is clamped between zero and what the stream reports as available.
        bytes = new byte[Math.max(Math.min(size, in.available()), 0)];
        in.read(bytes);
    }

    public void setData(byte[] data) {
        bytes = data;
    }

    public void writeData(DataOutputStream out) throws java.io.IOException {
        out.write(bytes);
    }

}
