/*
 * Drives NTGConduit through its sync and configure entry points against a LineServer news server.
 * It checks the records that SyncManager holds for each database and the newsrc file that the
 * conduit rewrites. sync() builds SyncProperties pointing at the conduit folder and calls open,
 * and the database names are the group names with dots turned into underscores. Each test writes
 * the newsrc before syncing, because its host, group and two numbers decide what gets fetched.
 * configure() runs the conduit's dialog on its own thread, finds the dialog among the open
 * windows, and works it on the AWT event thread.
 */
package LanveVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import palm.conduit.ConfigureConduitInfo;
import palm.conduit.SyncManager;
import palm.conduit.SyncProperties;
import testsupport.LineServer;

public class NTGConduitTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The conduit joins its folder and file names with a backslash, as on Windows. */
    String folder() {
        // The folder sits under the temporary root, and every path the conduit builds adds a
        // backslash and a file name to this string.
        return dir.getRoot().getPath() + "/hs";
    }

    File newsrc() {
        // Where backslash is not a path separator, this names a single file "hs\newsrc.txt" in the
        // root, not a file inside an "hs" directory.
        return new File(folder() + "\\newsrc.txt");
    }

    void sync() {
        SyncProperties sp = new SyncProperties();
        sp.pathName = folder();
        new NTGConduit().open(sp);
    }

    @Test
    public void syncWritesArticlesDeletesReadOnesAndGoneGroups() throws Exception {
        Map<String, List<String[]>> groups = new HashMap<String, List<String[]>>();
        List<String[]> test = new ArrayList<String[]>();
        String[] ids = {"<a@x>", "<b@x>", "<c@x>", "<d@x>"};
        String[] refs = {null, "<a@x>", "<a@x> <b@x>", null};
        for (int i = 0; i < 4; i++) {
            test.add(new String[] {LineServer.header(ids[i], "Subject " + i, refs[i]), "Body " + i + "\n"});
        }
        groups.put("local.my_test", test);
        List<String[]> other = new ArrayList<String[]>();
        other.add(new String[] {LineServer.header("<o@x>", "Other", null), "Other body\n"});
        groups.put("local.other", other);
        // Both groups start at 0 with 64 as the last field, so the first sync fetches every
        // article of each group.
        Files.write(newsrc().toPath(), "127.0.0.1 local.my_test 0 64\n127.0.0.1 local.other 0 64\n".getBytes());

        try (LineServer server = LineServer.news(groups)) {
            sync();
            List<byte[]> records = SyncManager.records("local_my_test");
            assertEquals(4, records.size());
            // a is a root, b replies to a, c replies to a then b, so it nests two deep, and d is a
            // second root.
            int[] levels = {0, 1, 2, 0};
            for (int i = 0; i < 4; i++) {
                assertEquals(levels[i], records.get(i)[0]);
            }
            assertEquals(1, SyncManager.records("local_other").size());

            SyncManager.markRead("local_my_test", 0);
            SyncManager.markRead("local_my_test", 2);
            // The newsrc now starts my_test at 5, past the four articles, and drops local.other,
            // so this sync fetches nothing new.
            Files.write(newsrc().toPath(), "127.0.0.1 local.my_test 5 64\n".getBytes());
            sync();
            List<byte[]> left = SyncManager.records("local_my_test");
            assertEquals(2, left.size());
            // Read records 0 (a) and 2 (c) are removed, leaving b and d in their original order.
            assertArrayEquals(records.get(1), left.get(0));
            assertArrayEquals(records.get(3), left.get(1));
            // A group that is gone from the newsrc loses its whole database.
            assertNull(SyncManager.records("local_other"));

            // With the stored choice "Do Nothing", the next sync must neither delete the read
            // record, nor fetch the new article, nor rewrite the newsrc.
            new ConduitConfigure(null, "x", folder() + "\\ntgcond.props").writeProps("Do Nothing");
            SyncManager.markRead("local_my_test", 0);
            test.add(new String[] {LineServer.header("<e@x>", "New", null), "New body\n"});
            sync();
            assertEquals(2, SyncManager.records("local_my_test").size());
            assertEquals("127.0.0.1 local.my_test 5 64", new String(Files.readAllBytes(newsrc().toPath())).trim());
        }
    }

    @Test
    public void readArticlesMakeRoomInTheSameSync() throws Exception {
        Map<String, List<String[]>> groups = new HashMap<String, List<String[]>>();
        groups.put("local.room", LineServer.randomArticles(4));
        // Starting at article 1 with a last field of 1, the first sync keeps two of the four
        // articles, as the next assertion checks.
        Files.write(newsrc().toPath(), "127.0.0.1 local.room 1 1\n".getBytes());
        try (LineServer server = LineServer.news(groups)) {
            sync();
            assertEquals(2, SyncManager.records("local_room").size());
            SyncManager.markRead("local_room", 0);
            SyncManager.markRead("local_room", 1);
            sync();
            List<byte[]> records = SyncManager.records("local_room");
            assertEquals(2, records.size());
            // After both records are marked read, the same sync deletes them and fills the room
            // with later articles, starting with Article 3.
            assertTrue(new String(records.get(0), "ISO-8859-1").contains("Article 3"));
        }
    }

    /**
     * Searches depth-first in component order and returns the first Button or Checkbox with
     * exactly this label, or null when none matches.
     */
    static Component find(Container c, String label) {
        for (Component child : c.getComponents()) {
            if (child instanceof Button && ((Button) child).getLabel().equals(label)
                    || child instanceof Checkbox && ((Checkbox) child).getLabel().equals(label)) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the dialog through configure, selects choice, then closes it with button, or the window's close when null. */
    void configure(String choice, String button) throws Exception {
        ConfigureConduitInfo cci = new ConfigureConduitInfo();
        cci.pathName = folder();
        // configure has to return once the dialog closes, which the join below checks, so it runs
        // apart from the test thread.
        Thread hotSync = new Thread(() -> new NTGConduit().configure(cci));
        hotSync.start();
        Dialog dialog = null;
        // Polls every 100 ms, up to 100 times (about ten seconds), for a showing dialog with the
        // conduit's title.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals("NewsToGo Conduit")) {
                    dialog = (Dialog) w;
                }
            }
        }
        assertNotNull(dialog);
        Dialog shown = dialog;
        // AWT components are touched only on the event thread, and invokeAndWait returns after
        // these actions have been handled.
        EventQueue.invokeAndWait(() -> {
            ((Checkbox) find(shown, choice)).setState(true);
            if (button == null) {
                // Posts a window-closing event, the same path the window's close control takes.
                shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING));
            } else {
                Button b = (Button) find(shown, button);
                // Calls the button's first action listener directly instead of simulating a mouse
                // click.
                b.getActionListeners()[0].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, button));
            }
        });
        // Waits up to five seconds for configure to return after the dialog is dismissed.
        hotSync.join(5000);
        assertFalse(hotSync.isAlive());
    }

    @Test
    public void configureStoresTheChoiceOnOkOnly() throws Exception {
        // Creates the conduit folder before any configuration is stored.
        new File(folder()).mkdir();
        ConduitConfigure stored = new ConduitConfigure(null, "x", folder() + "\\ntgcond.props");
        configure("Do Nothing", "OK");
        assertEquals("Do Nothing", stored.readProps());
        // Cancel must leave the earlier "Do Nothing" in place, and so must closing the window in
        // the next step.
        configure("Synchronize the files", "Cancel");
        assertEquals("Do Nothing", stored.readProps());
        configure("Synchronize the files", null);
        assertEquals("Do Nothing", stored.readProps());
    }
}
