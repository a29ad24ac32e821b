// Stand-in for the Palm conduit API (see Conduit): what the handheld tells of one database.
package palm.conduit;

public class SyncDatabaseInfo {
    /** The database's name, a space, and its record count. */
    public String baseInfo;
    /** The bytes the database's records hold. */
    public int dataBytes;

    SyncDatabaseInfo(String baseInfo, int dataBytes) {
        this.baseInfo = baseInfo;
        this.dataBytes = dataBytes;
    }
}
