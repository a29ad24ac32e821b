/*
 * Parses a Palm database image, either record-based or resource-based as chosen by isPrc, and
 * writes it to a device through palm.conduit SyncManager. The constructor calls load, which reads
 * the fixed header fields, then the header list, then the bytes of each record. writeToDevice then
 * opens or creates the database by name and writes the held records.
 */
package MellaNo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import palm.conduit.Log;
import palm.conduit.SyncException;
import palm.conduit.SyncManager;

public class DB {
    /**
     * Holds one entry per header, in header order, which load relies on to size each record.
     */
    Vector<Rec> records;
    boolean isPrc = false;

    int cardNum = 0;
    int dbFlags = 0;
    String dbType = "";
    String name = "";
    String creator = "";
    int uniqueIdSeed = 0;
    int nextRecordList = 0;
    int version = 0;
    int modNumber = 0;
    int appInfo = 0;
    int sortInfo = 0;
    int index = 0;
    int createDate = 0;
    int modDate = 0;
    int backupDate = 0;
    int recCount = 0;
    int dwReserved = 0;

    public DB(DataInputStream in, boolean isPrc) throws java.io.IOException {
        this.isPrc = isPrc;
        load(in);
    }

    /**
     * Splits a signature into four chars, most significant byte first; 0x41424344 gives "ABCD".
     */
    static String intSigToStr(int sig) {
        char c1, c2, c3, c4;
        int tmp = sig & 0xFF000000;
        tmp >>>= 24;
        c1 = (char) tmp;
        tmp = sig & 0x00FF0000;
        tmp >>>= 16;
        c2 = (char) tmp;
        tmp = sig & 0x0000FF00;
        tmp >>>= 8;
        c3 = (char) tmp;
        tmp = sig & 0x000000FF;
        c4 = (char) tmp;
        return "" + c1 + c2 + c3 + c4;
    }

    void load(DataInputStream in) throws java.io.IOException {
        int i;

        name = readPaddedString(in, 32);

        dbFlags = in.readShort();
        version = in.readShort();
        createDate = in.readInt();
        modDate = in.readInt();
        backupDate = in.readInt();
        modNumber = in.readInt();
        appInfo = in.readInt();
        sortInfo = in.readInt();
        dbType = readPaddedString(in, 4);
        creator = readPaddedString(in, 4);
        uniqueIdSeed = in.readInt();
        nextRecordList = in.readInt();
        // Read unsigned so that counts up to 65535 stay non-negative.
        recCount = in.readUnsignedShort();
        if (this.isPrc) {
            records = readPRCHeaders(in);
        } else {
            records = readPDBHeaders(in);
        }
        in.readShort(); // junk

        // Data is read in sequence without seeking, so records must follow the headers in header
        // order; each size is the gap to the next offset.
        for (i = 0; i < recCount - 1; i++) {
            Rec r = records.elementAt(i);
            r.size = records.elementAt(i + 1).offset - r.offset;
            r.readData(in);
        }
        if (recCount > 0) {
            Rec r = records.elementAt(recCount - 1);
            // The last record has no following offset, so it takes what available() reports as
            // remaining.
            r.size = in.available();
            r.readData(in);
        }
    }

    /**
     * Reads exactly size bytes and drops every zero byte, not only trailing padding.
     */
    static String readPaddedString(DataInputStream in, int size) throws java.io.IOException {
        byte b;
        String s = "";
        while (size-- > 0) {
            b = in.readByte();
            if (b != 0) {
				s += (char) b;
			}
        }
        return s;
    }

    /**
     * Each header is 8 bytes: an offset, a category byte, and a three-byte id combined high byte
     * first.
     */
    Vector<Rec> readPDBHeaders(DataInputStream in) throws java.io.IOException {
        int i, offset;
        byte cat;
        Vector<Rec> recs = new Vector<Rec>(recCount);
        for (i = 0; i < recCount; i++) {
            offset = in.readInt();
            cat = in.readByte();
            int id = 0;
            id |= in.readByte() << 16;
            id |= in.readByte() << 8;
            id |= in.readByte() << 0;
            Rec r = new Rec(offset, id);
            r.setCategoryIndex(cat);
            recs.addElement(r);
        }
        return recs;
    }

    /**
     * Each header is 10 bytes: the first int becomes the id, the short the index, and the last int
     * the offset.
     */
    Vector<Rec> readPRCHeaders(DataInputStream in) throws java.io.IOException {
        int i;
        Vector<Rec> recs = new Vector<Rec>(recCount);
        for (i = 0; i < recCount; i++) {
            recs.addElement(new Rec(in.readInt(), in.readShort(), in.readInt()));
        }
        return recs;
    }

    /**
     * Inverse of intSigToStr, needing at least four chars or charAt throws; "ABCD" gives
     * 0x41424344.
     */
    static int strSigToInt(String str) {
        int res = 0;
        res += str.charAt(0) << 24;
        res += str.charAt(1) << 16;
        res += str.charAt(2) << 8;
        res += str.charAt(3);
        return res;
    }

    /**
     * If opening throws, the database is created from the parsed creator, flags, name and type,
     * and a failed create is logged and ends the call. Each record id is set to 0 before writing,
     * and the handle is closed in finally.
     */
    public void writeToDevice() throws java.io.IOException {
        int i;
        int dbHandle = 0;
        try {
            dbHandle = SyncManager.openDB(name, 0, 224);
        } catch (SyncException e) {
            if (dbHandle != 0) {
                SyncManager.closeDB(dbHandle);
                Log.err(e.toString());
                return;
            }
            try {
                dbHandle = SyncManager.createDB(strSigToInt(creator), dbFlags, 0, name, strSigToInt(dbType));
            } catch (SyncException ce) {
                Log.err("Couldn't create news file on device.");
                Log.err(ce.toString());
                return;
            }
        }
        Rec r;
        try {
            for (i = 0; i < recCount; i++) {
                r = records.elementAt(i);
                r.setId(0);
                if (isPrc) {
                    SyncManager.writeResourceRec(dbHandle, r);
                } else {
                    Log.out("Writing rec" + i);
                    SyncManager.writeRec(dbHandle, r);
                }
            }
        } finally {
            SyncManager.closeDB(dbHandle);
        }
    }
}
