/*
 * Contract for expanding encoded bytes from one stream into another.
 */
package Compression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Decompressor {
    void decompress(InputStream in, OutputStream out) throws IOException;

}
