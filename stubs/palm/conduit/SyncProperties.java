// Stand-in for the Palm conduit API (see Conduit): the properties the HotSync Manager hands to open.
package palm.conduit;

public class SyncProperties {
    /** The conduit's folder on the desktop. */
    public String pathName;
    public int syncType;
}
