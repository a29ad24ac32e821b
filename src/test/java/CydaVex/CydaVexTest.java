/*
 * Round-trip tests for the CydaVex compressor and decompressor. Two helpers push whole byte arrays
 * through the Compressor and Decompressor interfaces in memory, and a second test runs both main
 * methods on files in a temporary folder. Each case checks that the bytes come back unchanged, and
 * the text case also checks that the output shrinks.
 */
package CydaVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import Compression.Compressor;
import Compression.Decompressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CydaVexTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs the whole input through a fresh compressor into a growable buffer, so the returned
     * array is exactly the compressed stream.
     */
    static byte[] compress(byte[] data) throws Exception {
        Compressor c = new CydaVexCompressor();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.compress(new ByteArrayInputStream(data), out);
        return out.toByteArray();
    }

    static byte[] decompress(byte[] data) throws Exception {
        Decompressor d = new CydaVexDecompressor();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.decompress(new ByteArrayInputStream(data), out);
        return out.toByteArray();
    }

    @Test
    public void roundTripsThroughTheInterfaces() throws Exception {
        // Longer than one block of 5000 bytes, with all 256 byte values, and runs that compress.
        byte[] mixed = new byte[12000];
        // The seed is fixed, so a failure repeats with the same bytes; the loop then overwrites
        // the first 3000 bytes with a repeating six-letter pattern.
        new Random(7).nextBytes(mixed);
        for (int i = 0; i < 3000; i++) {
            mixed[i] = (byte) "abcabd".charAt(i % 6);
        }
        assertArrayEquals(mixed, decompress(compress(mixed)));

        byte[] text = "the quick brown fox jumps over the lazy dog. ".repeat(100).getBytes();
        byte[] packed = compress(text);
        // Forty-five characters repeated 100 times give 4500 bytes of highly repetitive text, so
        // the packed form must come out shorter.
        assertTrue(packed.length < text.length);
        assertArrayEquals(text, decompress(packed));

        // Empty input must survive the round trip as empty output, not as null or an exception.
        assertArrayEquals(new byte[0], decompress(compress(new byte[0])));

        // Words that each add a letter to the last nest the pair codes some forty deep.
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // Word i is the first i % 40 + 1 letters: i=2 appends " ABC", i=39 appends all forty
            // letters, and i=40 starts again at " A".
            words.append(' ').append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmn", 0, i % 40 + 1);
        }
        assertArrayEquals(words.toString().getBytes(), decompress(compress(words.toString().getBytes())));
    }

    @Test
    public void mainsGiveTheFileBack() throws Exception {
        // The folder creates "in" as an empty file, while "packed" and "out" are only paths that
        // the mains must create.
        File in = dir.newFile("in"), packed = new File(dir.getRoot(), "packed"), out = new File(dir.getRoot(), "out");
        byte[] data = new byte[7000];
        new Random(3).nextBytes(data);
        Files.write(in.toPath(), data);
        // Each main takes the input path first and the output path second.
        CydaVexCompressor.main(new String[] {in.getPath(), packed.getPath()});
        CydaVexDecompressor.main(new String[] {packed.getPath(), out.getPath()});
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }
}
