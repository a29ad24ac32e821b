/*
 * Byte-pair compression shrinks each block of input by repeatedly replacing its most frequent
 * adjacent pair of codes with a byte value absent from that block. read fills buffer and the pair
 * counts. The loop in compress picks pairs and rewrites buffer, keeping the counts current through
 * lookup. write then emits the pair table, the length and the reduced block. The tables are
 * instance fields that read resets for each block, so one instance handles one stream at a time.
 */
package CydaVex;

import Compression.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CydaVexCompressor implements Compressor {
    static final int EOF = -1;
    static final int BLOCKSIZE = 5000;
    static final int HASHSIZE = 4096;
    /**
     * Stopping a block at 200 distinct bytes leaves at least 56 values free for pair codes.
     */
    static final int MAXCHARS = 200;
    static final int THRESHOLD = 3;
    int[] buffer = new int[BLOCKSIZE];
    /**
     * A literal code has leftCode equal to itself, with rightCode 1 if it occurs in the block and
     * 0 if it is free; a pair code holds its two halves here.
     */
    int[] leftCode = new int[256];
    int[] rightCode = new int[256];
    /**
     * These form an open-addressing table of pair counts, capped at 255, where a count of 0 marks
     * an empty slot.
     */
    int[] left = new int[HASHSIZE];
    int[] right = new int[HASHSIZE];
    int[] count = new int[HASHSIZE];
    int size;
    InputStream in = null;
    OutputStream out = null;
    public int written = 0;// 1 for each byte

    public void compress(InputStream in, OutputStream out) throws IOException {
        this.in = in;
        this.out = out;

        boolean eof = false;
        int r, w, hashValue, leftCd = 0, rightCd = 0, maxCount, newCode;
        int end;
        int min;

        while (!eof) {
            eof = read();
            // Free codes are taken from 255 downward, and each search resumes below the code just
            // used.
            newCode = 256;

            for (;;) {
                newCode--;
                while (newCode >= 0) {
                    if (newCode == leftCode[newCode] && rightCode[newCode] == 0) {
                        break;
                    }
                    newCode--;
                }
                if (newCode < 0) {
                    break;
                }
                // Only pairs counted at least THRESHOLD times qualify.
                maxCount = min = THRESHOLD - 1;
                for (r = 0; r < HASHSIZE; r++) {
                    if (count[r] > maxCount) {
                        maxCount = count[r];
                        leftCd = left[r];
                        rightCd = right[r];
                    }
                }

                if (maxCount <= min) {
                    break;
                }

                end = size - 1;

                // Rewrites buffer in place with w never ahead of r; for example, A B C with pair
                // (A,B) and code 200 becomes 200 C, and size drops from 3 to 2.
                for (w = r = 0; r < end; r++) {
                    if (buffer[r] == leftCd && buffer[r + 1] == rightCd) {
                        // The code before the pair loses pair (prev, left) and gains (prev,
                        // newCode); counts stay at least 1 so probe chains through those slots are
                        // not cut.
                        if (r > 0) {
                            hashValue = lookup(buffer[w - 1], leftCd);
                            if (count[hashValue] > 1) {
								count[hashValue] -= 1;
							}
                            hashValue = lookup(buffer[w - 1], newCode);
                            if (count[hashValue] < 255) {
								count[hashValue] += 1;
							}
                        }

                        if (r < end - 1) {
                            hashValue = lookup(rightCd, buffer[r + 2]);
                            if (count[hashValue] > 1) {
								count[hashValue] -= 1;
							}
                            hashValue = lookup(newCode, buffer[r + 2]);
                            if (count[hashValue] < 255) {
								count[hashValue] += 1;
							}
                        }

                        buffer[w++] = newCode;
                        r++;
                        size--;
                    } else {
						buffer[w++] = buffer[r];
					}
                }

                // copy the last byte
                if (r >= end) {
					// If the last pair was replaced, r has passed end, and the copy lands at w,
					// which then equals the new size and is ignored.
					r = end;
				}
                buffer[w] = buffer[r];
                leftCode[newCode] = leftCd;
                rightCode[newCode] = rightCd;
                hashValue = lookup(leftCd, rightCd);
                // Set to 1, not 0, so the slot stays occupied for probing while falling below the
                // selection threshold.
                count[hashValue] = 1;
            }

            write();
        }
    }

    /**
     * Probes linearly from a hash of both codes, stopping at the matching pair or at an empty
     * slot, which it claims; for example, (65, 66) hashes to (65 ^ 2112) & 4095 = 2049.
     */
    private int lookup(int leftCd, int rightCd) {
        int h = (leftCd ^ (rightCd << 5)) & (HASHSIZE - 1);
        while (true) {
            if (left[h] == leftCd && right[h] == rightCd) {
				break;
			}
            if (count[h] == 0) {
				break;
			}
            h = (h + 1) & (HASHSIZE - 1);
        }

        left[h] = leftCd;
        right[h] = rightCd;

        return h;
    }

    /** Compress the specified input file to the specified output file. */
    public static void main(String args[]) throws IOException {
        File input = new File(args[0]);
        FileInputStream in = new FileInputStream(input);
        FileOutputStream out = new FileOutputStream(new File(args[1]));
        CydaVexCompressor c = new CydaVexCompressor();

        c.compress(in, out);
    }

    /**
     * Returns true only when the stream ended, not when the block filled up.
     */
    private boolean read() throws IOException {
        int max, i, c, hashValue;

        max = 0;
        c = 0;

        for (i = 0; i < HASHSIZE; i++) {
			count[i] = 0;
		}
        for (i = 0; i < 256; i++) {
            leftCode[i] = i;
            rightCode[i] = 0;
        }

        size = 0;
        // The read is tested last, so no byte is consumed once the block is full.
        while ((size < BLOCKSIZE) && (max < MAXCHARS) && ((c = in.read()) != EOF)) {
            if (size > 0) {
                hashValue = lookup(buffer[size - 1], c);
                if (count[hashValue] < 255) {
					count[hashValue] += 1;
				}
            }

            buffer[size++] = c;

            if (rightCode[c] == 0) {
                rightCode[c] = 1;
                max++;
            }
        }

        return c == EOF;
    }

    /**
     * In the table, a count above 127 skips (count - 127) literal codes before one entry;
     * otherwise count + 1 entries follow. Each entry is the left half, plus the right half for
     * pair codes; for example, codes 0 to 64 literal before pair 65 give 192 and then the entry
     * for 65.
     */
    private void write() throws IOException {
        int r, w, len;
        for (w = 0; w < 256;) {
            if (w == leftCode[w]) {
                w++;
                for (len = 1; len < 127 && w < 256 && w == leftCode[w];) {
                    len++;
                    w++;
                }
                write(len + 127);
                len = 0;
                if (w == 256) {
                    break;
                }
            } else {
                w++;
                // The run continues over a lone literal when the code after it is a pair.
                for (len = 0; len < 127 && w < 256 && w != leftCode[w] || len < 127 - 2 && w < 256 - 2 && w + 1 != leftCode[w + 1];) {
                    len++;
                    w++;
                }
                write(len);
                w -= len + 1;
            }
            for (r = 0; r <= len; r++) {
                write(leftCode[w]);
                if (w != leftCode[w]) {
					write(rightCode[w]);
				}
                w++;
            }
        }
        // A block of 5000 codes is written as 19 and 136.
        write(size / 256);
        write(size % 256);
        for (w = 0; w < size; w++) {
			write(buffer[w]);
		}
    }

    public void write(int b) throws IOException {
        out.write(b);
        written++;
    }

}
