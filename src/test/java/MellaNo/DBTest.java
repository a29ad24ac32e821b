/*
 * Checks that DB reads a Palm database image from a DataInputStream and that writeToDevice puts
 * the records on the handheld, read back through SyncManager.records under the database name. One
 * test builds a record database with ValsaFen and writes it to a file. The other writes a resource
 * database header byte by byte in memory and passes true to DB for the resource form.
 */
package MellaNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ValsaFen.PDBRecord;
import ValsaFen.ValsaFen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import palm.conduit.SyncManager;

public class DBTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The second record holds 0 and 255, so bytes outside the printable range must come through
     * untouched.
     */
    static final byte[][] DATA = {"first record".getBytes(), {0, 1, 2, (byte) 255}, "third".getBytes()};

    static void assertOnHandheld(String name) {
        List<byte[]> records = SyncManager.records(name);
        assertEquals(DATA.length, records.size());
        for (int i = 0; i < DATA.length; i++) {
            assertArrayEquals(DATA[i], records.get(i));
        }
    }

    @Test
    public void installsPdbImage() throws Exception {
        ValsaFen pdb = new ValsaFen("InstallTest", (short) 0, (short) 1, 0, "DATA", "TeSt", 3, 1);
        for (byte[] d : DATA) {
            pdb.addRecord(new PDBRecord(d, false));
        }
        File f = dir.newFile("install.pdb");
        pdb.writePDB(f.getPath());
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            new DB(in, false).writeToDevice();
        }
        assertOnHandheld("InstallTest");
    }

    @Test
    public void installsPrcImage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The name field is 32 bytes, padded with zero characters.
        out.writeBytes(ValsaFen.fillField("ResTest", 32, '\0'));
        out.writeShort(1); // attributes: resource database
        out.writeShort(1);
        for (int i = 0; i < 6; i++) {
            out.writeInt(0); // dates, modification number, app and sort info
        }
        // The four-byte type and the four-byte creator are written as one eight-byte string.
        out.writeBytes("applReSt");
        // Two zero ints complete the fixed header, which ends with the two-byte entry count at
        // byte 76.
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(DATA.length);
        // The header is 78 bytes, each resource entry takes 10 (type 4, ID 2, offset 4), and 2
        // padding bytes follow, so with three resources the first data begins at 78 + 30 + 2 =
        // 110.
        int offset = 78 + DATA.length * 10 + 2;
        for (int i = 0; i < DATA.length; i++) {
            out.writeBytes("code");
            out.writeShort(i);
            out.writeInt(offset);
            offset += DATA[i].length;
        }
        // These are the two padding bytes counted in the first offset above.
        out.writeShort(0);
        for (byte[] d : DATA) {
            out.write(d);
        }
        new DB(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), true).writeToDevice();
        assertOnHandheld("ResTest");
    }
}
