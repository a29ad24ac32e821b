package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A small server for the tests, on 127.0.0.1: it greets each connection, then hands each line it
 * reads to the test's handler. Like a real server it ends a line only at CRLF, unless told to take
 * a bare LF too.
 */
public class LineServer implements Closeable {
    public interface Handler {
        void handle(String line, Connection c) throws IOException;
    }

    public class Connection {
        final InputStream in;
        final OutputStream out;
        /** Whatever the handler keeps for this connection. */
        public Object state;

        Connection(Socket s) throws IOException {
            in = s.getInputStream();
            out = s.getOutputStream();
        }

        /** Sends text and a CRLF. */
        public void reply(String text) throws IOException {
            // ISO-8859-1 maps each char up to 255 to one byte and back, so text round-trips with
            // readLine.
            out.write((text + "\r\n").getBytes("ISO-8859-1"));
            out.flush();
        }

        /** The next line, also noted in received; null at the end of the stream. */
        public String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b, last = -1;
            while ((b = in.read()) != -1) {
                // Without lfToo, a bare LF is kept as part of the line.
                if (b == '\n' && (last == '\r' || lfToo)) {
                    String s = line.toString("ISO-8859-1");
                    // Drops the CR of a CRLF; with lfToo, a line ended by a bare LF has none to
                    // drop.
                    s = s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
                    received.add(s);
                    return s;
                }
                line.write(b);
                last = b;
            }
            // Bytes read since the last line end are dropped when the stream ends.
            return null;
        }
    }

    /** Every line read, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    final ServerSocket socket = new ServerSocket();
    final boolean lfToo;

    /** port 0 takes a free port. */
    public LineServer(int port, boolean lfToo, String greeting, Handler handler) throws IOException {
        this.lfToo = lfToo;
        // This must be set before bind; it lets a test rebind a port that a previous test just
        // closed.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = socket.accept();
                    Thread t = new Thread(() -> {
                        try (Socket own = s) {
                            Connection c = new Connection(own);
                            c.reply(greeting);
                            String line;
                            while ((line = c.readLine()) != null) {
                                handler.handle(line, c);
                            }
                        } catch (IOException e) {
                            // the client went away
                        }
                    });
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        // This stops new connections only; connections already open run on until their clients
        // close.
        socket.close();
    }

    /** A news header with the lines NewsToGo needs; refs may be null. */
    public static String header(String id, String subject, String refs) {
        return "From: poster@example.invalid\nSubject: " + subject + "\nDate: Mon, 01 Jan 2024 10:00:00 +0000\nMessage-ID: " + id + "\n"
                + (refs == null ? "" : "References: " + refs + "\n");
    }

    /**
     * n articles, "Article 1" on, whose bodies of random letters barely compress: each takes about
     * 450 bytes as a record, so two fit in 1 KB.
     */
    public static List<String[]> randomArticles(int n) {
        Random random = new Random(1);
        List<String[]> articles = new ArrayList<String[]>();
        for (int i = 1; i <= n; i++) {
            StringBuilder body = new StringBuilder();
            for (int j = 0; j < 360; j++) {
                // Characters '!' to 'z', none of them a space or a line end.
                body.append((char) ('!' + random.nextInt(90)));
            }
            articles.add(new String[] {header("<" + i + "@x>", "Article " + i, null), body + "\n"});
        }
        return articles;
    }

    /**
     * An NNTP server on 127.0.0.1:119, the port the news code fixes, that answers GROUP, HEAD, BODY
     * and QUIT from groups: each group's articles, {header, body}, numbered from 1.
     */
    public static LineServer news(Map<String, List<String[]>> groups) throws IOException {
        // A bare LF also ends a line here.
        return new LineServer(119, true, "200 news server ready", (line, c) -> {
            String[] words = line.split(" ");
            // The group chosen by an earlier GROUP; null until one succeeds.
            List<String[]> articles = groups.get(c.state);
            if (words[0].equals("GROUP") && groups.containsKey(words[1])) {
                c.state = words[1];
                int n = groups.get(words[1]).size();
                // Count, first and last number, then the name: for 2 articles, "211 2 1 2 g".
                c.reply("211 " + n + " 1 " + n + " " + words[1]);
            } else if ((words[0].equals("HEAD") || words[0].equals("BODY")) && articles != null
                    && Integer.parseInt(words[1]) <= articles.size()) {
                String[] article = articles.get(Integer.parseInt(words[1]) - 1);
                String text = words[0].equals("HEAD") ? article[0] : article[1];
                // The status line, the text with each LF turned to CRLF, then the "." that ends
                // it; the text ends in LF, so "." stands on its own line.
                c.reply((words[0].equals("HEAD") ? "221 " : "222 ") + words[1] + " article\r\n"
                        + text.replace("\n", "\r\n") + ".");
            } else if (words[0].equals("QUIT")) {
                c.reply("205 bye");
            } else {
                // Unknown groups, numbers past the last article and any other command all get 423.
                c.reply("423 no such article or group");
            }
        });
    }
}
