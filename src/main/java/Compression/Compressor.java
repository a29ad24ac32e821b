/*
 * Contract for compressing bytes read from one stream into another.
 */
package Compression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Compressor {
    void compress(InputStream in, OutputStream out) throws IOException;
}
