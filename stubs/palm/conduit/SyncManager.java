// Stand-in for the Palm conduit API (see Conduit): the handheld, its databases held in memory for the
// length of one run. A handle is a small positive number.
package palm.conduit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncManager {
    static class Record {
        int id;
        byte[] data;
        boolean modified;
    }

    static class Database {
        String name;
        int type, creator;
        List<Record> records = new ArrayList<Record>();
    }

    static final Map<String, Database> databases = new LinkedHashMap<String, Database>();
    static final Map<Integer, Database> handles = new HashMap<Integer, Database>();
    static int nextRecordId = 1;
    // The names found by the last new search, and how far the search has gone.
    static List<String> search = new ArrayList<String>();
    static int searchAt;

    public static int openDB(String name, int card, int mode) throws SyncException {
        Database db = databases.get(name);
        if (db == null) {
            throw new SyncException("No database " + name);
        }
        return newHandle(db);
    }

    public static int createDB(int creator, int flags, int card, String name, int type) throws SyncException {
        if (databases.containsKey(name)) {
            throw new SyncException("Database " + name + " exists");
        }
        Database db = new Database();
        db.name = name;
        db.type = type;
        db.creator = creator;
        databases.put(name, db);
        return newHandle(db);
    }

    static int newHandle(Database db) {
        int handle = 1;
        while (handles.containsKey(handle)) {
            handle++;
        }
        handles.put(handle, db);
        return handle;
    }

    static Database open(int handle) throws SyncException {
        Database db = handles.get(handle);
        if (db == null) {
            throw new SyncException("No open database with handle " + handle);
        }
        return db;
    }

    public static void closeDB(int handle) throws SyncException {
        open(handle);
        handles.remove(handle);
    }

    public static void deleteDB(String name, int card) throws SyncException {
        if (databases.remove(name) == null) {
            throw new SyncException("No database " + name);
        }
    }

    public static void writeRec(int handle, AbstractRecord rec) throws IOException {
        Database db = open(handle);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        rec.writeData(new DataOutputStream(bytes));
        if (rec.getId() == 0) {
            rec.setId(nextRecordId++);
        }
        Record r = new Record();
        r.id = rec.getId();
        r.data = bytes.toByteArray();
        // This stub appends every written record, even one whose id is non-zero, and keeps neither
        // its index nor its category; on a real handheld, writing a non-zero id replaces the
        // record that has that id.
        db.records.add(r);
    }

    public static void writeResourceRec(int handle, AbstractRecord rec) throws IOException {
        writeRec(handle, rec);
    }

    /** Reads the next record marked modified into rec and clears its mark. */
    public static void readNextModifiedRec(int handle, AbstractRecord rec) throws IOException {
        for (Record r : open(handle).records) {
            if (r.modified) {
                r.modified = false;
                rec.setId(r.id);
                rec.readData(new DataInputStream(new ByteArrayInputStream(r.data)));
                return;
            }
        }
        throw new SyncException("No modified record");
    }

    public static void deleteRecord(int handle, AbstractRecord rec) throws SyncException {
        List<Record> records = open(handle).records;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).id == rec.getId()) {
                records.remove(i);
                return;
            }
        }
        throw new SyncException("No record " + rec.getId());
    }

    public static SyncDatabaseInfo readOpenDbInfo(int flags, int handle) throws SyncException {
        return info(open(handle));
    }

    static SyncDatabaseInfo info(Database db) {
        int bytes = 0;
        for (Record r : db.records) {
            bytes += r.data.length;
        }
        return new SyncDatabaseInfo(db.name + " " + db.records.size() + " records", bytes);
    }

    /** A non-zero newSearch starts over; 0 goes on after the database found last. */
    public static SyncDatabaseInfo findDbByTypeCreator(int flags, int newSearch, int type, int creator) throws SyncException {
        if (newSearch != 0) {
            search = new ArrayList<String>(databases.keySet());
            searchAt = 0;
        }
        while (searchAt < search.size()) {
            Database db = databases.get(search.get(searchAt++));
            if (db != null && db.type == type && db.creator == creator) {
                return info(db);
            }
        }
        throw new SyncException("No more databases");
    }

    /** What the handheld's user does by reading: marks record index of database name as modified. */
    public static void markRead(String name, int index) {
        databases.get(name).records.get(index).modified = true;
    }

    /** The bytes of each record of database name, or null when the handheld has no such database. */
    public static List<byte[]> records(String name) {
        Database db = databases.get(name);
        if (db == null) {
            return null;
        }
        List<byte[]> data = new ArrayList<byte[]>();
        for (Record r : db.records) {
            data.add(r.data);
        }
        return data;
    }
}
