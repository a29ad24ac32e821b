// Stand-in for the Palm conduit API (see Conduit): what the HotSync Manager hands to configure.
package palm.conduit;

public class ConfigureConduitInfo {
    /** The conduit's folder on the desktop. */
    public String pathName;
}
