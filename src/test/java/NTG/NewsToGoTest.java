/*
 * Runs NewsToGo.main against a LineServer news server and reads back the database it writes,
 * checking the layout of each article record. Byte 0 holds the thread level, byte 1 the thread
 * index, bytes 4-5 the text length, bytes 6-43 the padded subject, and the compressed text starts
 * at byte 44. The tests also cover how the newsrc is rewritten, the rejection of a short newsrc
 * line, and the size limit. newsrc() sets the output path before main runs, so the database lands
 * in the temporary folder.
 */
package NTG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import CydaVex.CydaVexDecompressor;
import ObneRex.AssertionException;
import ValsaFen.PDBRecord;
import ValsaFen.ValsaFen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.LineServer;

public class NewsToGoTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Two threads: a, with b replying to it and c replying to b, then the unrelated root d.
     */
    static List<String[]> thread() {
        List<String[]> articles = new ArrayList<String[]>();
        articles.add(new String[] {LineServer.header("<a@x>", "First article", null), "Root body\n"});
        articles.add(new String[] {LineServer.header("<b@x>", "Re: First article", "<a@x>"), "Reply body\n"});
        articles.add(new String[] {LineServer.header("<c@x>", "Re: First article", "<a@x> <b@x>"), "Reply to reply\n"});
        articles.add(new String[] {LineServer.header("<d@x>", "Another topic", null), "Second root\n"});
        return articles;
    }

    File newsrc(String text) throws Exception {
        File f = dir.newFile("newsrc");
        Files.write(f.toPath(), text.getBytes());
        // Every test that writes a newsrc also points the output at the temporary folder here.
        NewsToGo.setOutputPath(dir.getRoot().getPath());
        return f;
    }

    List<PDBRecord> records() throws Exception {
        ValsaFen pdb = new ValsaFen();
        pdb.readPDB(new File(dir.getRoot(), "local_test.pdb").getPath());
        return new ArrayList<PDBRecord>(pdb.mRecords);
    }

    @Test
    public void writesEveryArticleOfEveryThread() throws Exception {
        Map<String, List<String[]>> groups = new HashMap<String, List<String[]>>();
        groups.put("local.test", thread());
        File rc = newsrc("127.0.0.1 local.test 0 0\n");
        try (LineServer server = LineServer.news(groups)) {
            NewsToGo.main(new String[] {rc.getPath()});

            byte[] file = Files.readAllBytes(new File(dir.getRoot(), "local_test.pdb").toPath());
            // The name field covers bytes 0-31, the type is at 60, and the creator is at 64.
            assertEquals("local_test", new String(file, 0, 32, "ISO-8859-1").trim());
            assertEquals("DATA", new String(file, 60, 4, "ISO-8859-1"));
            assertEquals("NeTG", new String(file, 64, 4, "ISO-8859-1"));
            List<PDBRecord> records = records();
            assertEquals(4, records.size());
            // The three articles of the first thread share thread index 0, while d starts thread 1
            // at level 0.
            int[] levels = {0, 1, 2, 0}, threads = {0, 0, 0, 1};
            for (int i = 0; i < 4; i++) {
                byte[] data = records.get(i).getData();
                String[] article = thread().get(i);
                assertEquals(levels[i], data[0]);
                assertEquals(threads[i], data[1]);
                String subject = article[0].split("\n")[1].substring("Subject: ".length());
                assertEquals(subject, new String(data, 6, 38, "ISO-8859-1").trim());
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                // The record's text starts at byte 44, so the decompressor reads only the bytes
                // after the fixed fields.
                new CydaVexDecompressor(new ByteArrayInputStream(data, 44, data.length - 44), text).decompress();
                String[] lines = article[0].split("\n");
                // The stored text puts the Subject line first, then the first and third header
                // lines, then the body.
                assertEquals(lines[1] + "\n" + lines[0] + "\n" + lines[2] + "\n" + article[1], text.toString());
            }
            // After four articles the start number advances to 5, and the last field stays 0.
            assertEquals("127.0.0.1 local.test 5 0", new String(Files.readAllBytes(rc.toPath())).trim());

            // With nothing new to fetch, a second run writes an empty database and leaves the
            // newsrc as it was.
            NewsToGo.main(new String[] {rc.getPath()});
            assertEquals(0, records().size());
            assertEquals("127.0.0.1 local.test 5 0", new String(Files.readAllBytes(rc.toPath())).trim());
        }
    }

    @Test
    public void subjectAndTextTakeOneByteACharacter() throws Exception {
        // ü, ß and ö are outside ASCII but inside ISO-8859-1, so each must be stored as one byte.
        PilotArticle a = new PilotArticle(LineServer.header("<g@x>", "Gr\u00fc\u00dfe aus K\u00f6ln", null), "Sch\u00f6ne Gr\u00fc\u00dfe\n");
        ValsaFen pdb = new ValsaFen("g", (short) 0, (short) 0, 0, "DATA", "NeTG", 1, 1);
        a.writeToPDB(pdb);
        byte[] data = ((PDBRecord) pdb.mRecords.get(0)).getData();
        assertEquals("Gr\u00fc\u00dfe aus K\u00f6ln", new String(data, 6, 38, "ISO-8859-1").trim());
        // Bytes 4 and 5 form a big-endian unsigned length, so for example 0x01 and 0x2C give 300;
        // it equals the number of characters, one byte each.
        assertEquals(a.getText().length(), ((data[4] & 255) << 8) + (data[5] & 255));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        new CydaVexDecompressor(new ByteArrayInputStream(data, 44, data.length - 44), text).decompress();
        assertEquals(a.getText(), text.toString("ISO-8859-1"));
    }

    @Test(expected = AssertionException.class)
    public void newsrcLineWithoutFourFieldsFails() throws Exception {
        // The line has only three fields, so main must throw AssertionException.
        NewsToGo.main(new String[] {newsrc("127.0.0.1 local.test 0\n").getPath()});
    }

    @Test
    public void sizeLimitStopsAtTheFirstArticleThatDoesNotFit() throws Exception {
        Map<String, List<String[]>> groups = new HashMap<String, List<String[]>>();
        groups.put("local.test", LineServer.randomArticles(4));
        File rc = newsrc("127.0.0.1 local.test 1 1\n");
        try (LineServer server = LineServer.news(groups)) {
            NewsToGo.main(new String[] {rc.getPath()});
        }
        List<PDBRecord> records = records();
        // The limit of 1 stops at the first article that does not fit, so only articles 1 and 2
        // are written.
        assertEquals(2, records.size());
        assertTrue(new String(records.get(1).getData(), "ISO-8859-1").contains("Article 2"));
        // The start number becomes 3, the first article that was not written.
        assertEquals("127.0.0.1 local.test 3 1", new String(Files.readAllBytes(rc.toPath())).trim());
    }
}
