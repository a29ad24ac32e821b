// Stand-in for the Palm conduit API: the HotSync Manager (a host program) and the handheld (a device)
// are not rebuilt here; this package holds only what the conduit's own files call.
package palm.conduit;

/**
 * Stand-in: what the HotSync Manager calls on a conduit.
 */
public interface Conduit {
    String name();

    void open(SyncProperties props);

    int configure(ConfigureConduitInfo info);
}
