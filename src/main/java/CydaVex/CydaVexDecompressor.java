/*
 * For each block, the pair table fills left and right, a two-byte length then gives how many codes
 * follow, and each code is expanded through an explicit stack until only literals remain. read
 * counts every byte taken from in, including the final end-of-stream result.
 */
package CydaVex;

import Compression.Decompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the format written by CydaVexCompressor and expands each block to the output stream.
 */
public class CydaVexDecompressor implements Decompressor {
    static final int EOF = -1;
    InputStream in = null;
    OutputStream out = null;
    public int numRead = 0;// 1 for each character

    public CydaVexDecompressor() {
    }

    public CydaVexDecompressor(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void decompress(InputStream in, OutputStream out) throws IOException {
        this.in = in;
        this.out = out;
        decompress();
    }

    public void decompress() throws IOException {
        int first, last, len, x;
        int[] left = new int[256], right = new int[256];
        // A pair code nests at most 255 deep, so its expansion never holds more than 256 codes.
        int[] stack = new int[256];
        int sp;

        // The loop ends only when the first byte of a block is end of stream.
        while ((len = read()) != EOF) {
            for (first = 0; first < 256; first++) {
				left[first] = first;
			}
            last = 0;
            while (true) {
                // A count above 127 skips (count - 127) literal codes, then one entry is read; for
                // example, 192 skips 65 codes.
                if (len > 127) {
                    last += len - 127;
                    len = 0;
                }
                if (last == 256) {
					break;
				}
                for (int i = 0; i <= len; i++, last++) {
                    left[last] = read();
                    // Literal entries store one byte, while pair entries also carry the right
                    // half.
                    if (last != left[last]) {
						right[last] = read();
					}
                }
                if (last == 256) {
					break;
				}
                len = read();
            }
            // Java evaluates operands left to right, so the high byte is read first, matching the
            // compressor.
            len = 256 * read() + read();
            sp = 0;
            for (;;) {
                if (sp != 0) {
                    x = stack[--sp];
                } else if (len-- != 0) {
					x = read();
				} else {
					break;
				}
                if (x == left[x]) {
					out.write(x);
				} else {
                    // Right is pushed before left, so the left half pops and is written first.
                    stack[sp++] = right[x];
                    stack[sp++] = left[x];
                }
            }
        }
    }

    /** Decompress the specified input file to the specified output file. */
    public static void main(String args[]) throws IOException {
        File input = new File(args[0]);
        FileInputStream in = new FileInputStream(input);
        FileOutputStream out = new FileOutputStream(new File(args[1]));
        new CydaVexDecompressor(in, out).decompress();
    }

    public int read() throws IOException {
        numRead++;
        return in.read();
    }
}
