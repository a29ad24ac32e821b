// Stand-in for the Palm conduit API (see Conduit): a record read from or written to the handheld.
package palm.conduit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AbstractRecord {
    int id;
    int index;
    int categoryIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    /** Fills the record from the bytes the handheld holds for it. */
    public abstract void readData(DataInputStream in) throws IOException;

    /** Writes the bytes the handheld is to hold for the record. */
    public abstract void writeData(DataOutputStream out) throws IOException;
}
