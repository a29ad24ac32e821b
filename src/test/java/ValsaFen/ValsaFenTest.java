/*
 * Writes a three-record database with ValsaFen and reads it back through ReadPDB and
 * ValsaFen.readPDB. The tests check the header fields, the record data, IDs and attributes, how
 * fillField pads and truncates, and that a record offset past the end of the file is rejected.
 */
package ValsaFen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValsaFenTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static final byte[][] DATA = {"one".getBytes(), {0, (byte) 200, 7}, "three three".getBytes()};

    File written() throws Exception {
        ValsaFen pdb = new ValsaFen("TestDB", (short) 0, (short) 1, 0, "DATA", "TeSt", 3, 1);
        // Every record added afterwards takes attribute 0x40, which must be read back unchanged.
        pdb.setDefaultRecordAttributes((byte) 0x40);
        for (int i = 0; i < DATA.length; i++) {
            // IDs run from 1 to 3, so they differ from the list index and a mix-up between them
            // shows.
            pdb.addRecord(new PDBRecord(i + 1, DATA[i], true));
        }
        File f = new File(dir.getRoot(), "test.pdb");
        pdb.writePDB(f.getPath());
        return f;
    }

    @Test
    public void readsBackWhatItWrote() throws Exception {
        ReadPDB pdb = new ReadPDB(written().getPath());
        // The name comes back as the full 32-character field, zero padding included.
        assertEquals(ValsaFen.fillField("TestDB", 32, '\0'), pdb.mName);
        assertEquals("DATA", pdb.mType);
        assertEquals("TeSt", pdb.mCreator);
        assertEquals(3, pdb.mRecords.size());
        for (int i = 0; i < 3; i++) {
            PDBRecord r = (PDBRecord) pdb.mRecords.get(i);
            assertArrayEquals(DATA[i], r.getData());
            assertEquals(i + 1, r.getID());
            assertEquals(0x40, r.getAttributes());
        }
    }

    @Test
    public void fillFieldTruncatesAndPads() {
        assertEquals("abcd", ValsaFen.fillField("abcdef", 4, '\0'));
        assertEquals("ab\0\0", ValsaFen.fillField("ab", 4, '\0'));
    }

    @Test
    public void recordOffsetPastTheEndFails() throws Exception {
        File f = written();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // Record entries start at byte 78 and take 8 bytes each, so the second entry's offset
            // is at 86.
            raf.seek(78 + 8); // the second record's offset
            // An offset of 100000 lies far beyond the end of this small file.
            raf.writeInt(100000);
        }
        try {
            new ValsaFen().readPDB(f.getPath());
            fail();
        } catch (Exception e) {
            // Any exception other than an IOException fails the test.
            assertTrue(e instanceof IOException);
        }
    }
}
