package nntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import testsupport.LineServer;

public class ThreadedGroupTest {
    /**
     * An article from LineServer.header, with "s" as its subject and an empty body.
     */
    static ThreadedArticle article(String id, String refs) {
        return new ThreadedArticle(LineServer.header(id, "s", refs), "");
    }

    @Test
    public void threadsByReferencesPresentAndShared() {
        ThreadedGroup g = new ThreadedGroup("g", "127.0.0.1", 0, 0, null);
        ThreadedArticle a = article("<a>", null);
        ThreadedArticle b = article("<b>", "<a>");
        // <gone> is not in the group: the last reference present, <b>, is the parent.
        ThreadedArticle c = article("<c>", "<a> <b> <gone>");
        // e and f share <lost>, which is not in the group: e comes first and starts its own
        // thread; f becomes e's child.
        ThreadedArticle e = article("<e>", "<lost>");
        ThreadedArticle f = article("<f>", "<lost>");
        // An article without a Message-ID starts a thread of its own.
        ThreadedArticle n = new ThreadedArticle("From: x\nSubject: s\nDate: d\n", "");
        for (ThreadedArticle art : new ThreadedArticle[] {a, b, c, e, f, n}) {
            g.addArticle(art);
        }
        // thread() runs once all six articles are added; the parent checks below rely on it.
        g.thread();

        List<Object> threads = Collections.list(g.getThreads());
        // Only a, e and n are roots, and they come back in the order they were added.
        assertEquals(3, threads.size());
        assertSame(a, threads.get(0));
        assertSame(e, threads.get(1));
        assertSame(n, threads.get(2));
        assertSame(a, b.getParentArticle());
        assertSame(b, c.getParentArticle());
        assertSame(e, f.getParentArticle());
        // a is at level 0 and b at level 1, so c, as b's child, is at level 2.
        assertEquals(2, c.getLevel());
    }

    @Test
    public void secondRetrieveResumesAfterTheFirst() throws Exception {
        List<String[]> articles = List.of(new String[] {LineServer.header("<a>", "s", null), "a\n"},
                new String[] {LineServer.header("<b>", "s", "<a>"), "b\n"});
        Map<String, List<String[]>> groups = new HashMap<String, List<String[]>>();
        groups.put("g", articles);
        try (LineServer server = LineServer.news(groups)) {
            // LineServer.news listens on port 119, so this test needs that port free.
            ThreadedGroup g = new ThreadedGroup("g", "127.0.0.1", 0, 0, ThreadedArticle::new);
            assertEquals(3, g.retrieve());
            // The second call gives the same value and the group still holds two articles, so
            // nothing is fetched twice.
            assertEquals(3, g.retrieve());
            assertEquals(2, g.numArticles());
            // <b> is second in the server's list, which is numbered from 1.
            assertEquals(2, g.getArticleNumber(g.getArticleByID("<b>")));
        }
    }
}
