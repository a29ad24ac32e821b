// Stand-in for the Palm conduit API (see Conduit): a failed call on the handheld.
package palm.conduit;

import java.io.IOException;

public class SyncException extends IOException {
    public SyncException(String msg) {
        super(msg);
    }
}
