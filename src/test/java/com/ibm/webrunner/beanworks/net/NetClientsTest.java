/*
 * Exercises NNTPClient, FTPClient, POP3Client and SMTPClient against scripted LineServer instances
 * on free ports. Each server gets a greeting line and a handler that answers every received
 * command through c.reply. server.received keeps each line the client sent, and the tests compare
 * it with the expected command sequence. readToDot and readData consume dot-terminated blocks on
 * the client side and the server side. The FTP helper opens a passive data socket on PASV and
 * keeps it in the connection's state until the transfer command uses it.
 */
package com.ibm.webrunner.beanworks.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.LineServer;

public class NetClientsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Reads the lines of a multi-line reply up to its "." line. */
    static String readToDot(BufferedReader in) throws IOException {
        String text = "", line;
        // The "." line is consumed but not kept, and every kept line gets "\n", so the reply
        // "Hello\r\n." yields "Hello\n".
        while (!(line = in.readLine()).equals(".")) {
            text += line + "\n";
        }
        return text;
    }

    /** Reads the lines the client sends up to the "." line. */
    static void readData(LineServer.Connection c) throws IOException {
        String line;
        // The loop also stops on null, so a client that closes without a "." cannot keep the
        // handler waiting.
        while ((line = c.readLine()) != null && !line.equals(".")) {
        }
    }

    @Test(timeout = 10000)
    public void nntpReadsPostsAndListsNewGroups() throws Exception {
        // Port 0 lets the system choose a free port, which the client reads back through port().
        try (LineServer server = new LineServer(0, false, "200 ready", (line, c) -> {
            if (line.startsWith("GROUP")) {
                c.reply("211 1 1 1 local.test");
            } else if (line.equals("HEAD 1")) {
                c.reply("221 1 <a@x>\r\nSubject: hi\r\n.");
            } else if (line.equals("BODY 1")) {
                c.reply("222 1 <a@x>\r\nHello\r\n.");
            } else if (line.equals("POST")) {
                c.reply("340 send");
                readData(c);
                c.reply("240 posted");
            } else if (line.startsWith("NEWGROUPS")) {
                c.reply("231 new groups\r\nlocal.new 1 1 y\r\n.");
            } else if (line.equals("QUIT")) {
                c.reply("205 bye");
            } else {
                // Any command the script does not expect is echoed back with 500.
                c.reply("500 " + line);
            }
        })) {
            NNTPClient nntp = new NNTPClient("127.0.0.1", server.port());
            nntp.logon();
            // selectGroup returns the reply without its status code, ending in a newline.
            assertEquals("1 1 1 local.test\n", nntp.selectGroup("local.test"));
            assertEquals("Subject: hi\n", readToDot(nntp.retrieveArticleHeader("1")));
            assertEquals("Hello\n", readToDot(nntp.retrieveArticleBody("1")));
            PrintWriter post = nntp.postArticle();
            post.print("Subject: posted\r\nNewsgroups: local.test\r\n\r\nPosted body\r\n");
            post.flush();
            nntp.articlePosted();
            assertArrayEquals(new String[] {"local.new 1 1 y"}, nntp.listNewNewsgroups("000101", "000000"));
            nntp.logoff();
            // Entries 0-2 are the GROUP, HEAD and BODY commands, so logon sends nothing. The eight
            // lines from 3 are POST, the article lines with the "." added by articlePosted,
            // NEWGROUPS, and QUIT.
            assertEquals(Arrays.asList("POST", "Subject: posted", "Newsgroups: local.test", "", "Posted body", ".",
                    "NEWGROUPS 000101 000000", "QUIT"), server.received.subList(3, 11));
        }
    }

    /** An FTP server keeping its files in memory, with passive data connections. */
    static LineServer ftp(Map<String, byte[]> files, String logonReply) throws IOException {
        return new LineServer(0, false, "220 ready", (line, c) -> {
            // The argument is everything after the first space; a bare command has no space, so
            // indexOf gives -1 and the whole line is taken.
            String arg = line.substring(line.indexOf(' ') + 1);
            if (line.startsWith("USER")) {
                c.reply("331 password");
            } else if (line.startsWith("PASS")) {
                c.reply(logonReply);
            } else if (line.startsWith("PASV")) {
                ServerSocket data = new ServerSocket();
                data.bind(new InetSocketAddress("127.0.0.1", 0));
                c.state = data;
                // The port is sent as a high and a low byte: 50000 gives 195 and 80, since 195 ×
                // 256 + 80 = 50000.
                c.reply("227 Entering Passive Mode (127,0,0,1," + data.getLocalPort() / 256 + "," + data.getLocalPort() % 256 + ")");
            } else if (line.startsWith("STOR") || line.startsWith("RETR") || line.startsWith("LIST")) {
                c.reply("150 opening data connection");
                // Try-with-resources closes both the accepted socket and the listener after one
                // transfer. The close marks the end of RETR and LIST data, while STOR reads until
                // the client closes.
                try (ServerSocket data = (ServerSocket) c.state; Socket s = data.accept()) {
                    if (line.startsWith("STOR")) {
                        files.put(arg, s.getInputStream().readAllBytes());
                    } else {
                        OutputStream out = s.getOutputStream();
                        // LIST sends the stored names joined by CRLF.
                        out.write(line.startsWith("RETR") ? files.get(arg) : String.join("\r\n", files.keySet()).getBytes());
                    }
                }
                c.reply("226 done");
            } else if (line.startsWith("PWD")) {
                c.reply("257 \"/home\" is current");
            } else if (line.startsWith("QUIT")) {
                c.reply("221 bye");
            } else {
                // Any other command gets a generic 200.
                c.reply("200 ok");
            }
        });
    }

    @Test(timeout = 10000)
    public void ftpStoresRetrievesAndLists() throws Exception {
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        byte[] binary = new byte[3000];
        for (int i = 0; i < binary.length; i++) {
            // The bytes cycle through 0-255, so binary mode must keep every value, CR and LF
            // included.
            binary[i] = (byte) i;
        }
        File bin = dir.newFile("bin"), text = dir.newFile("text");
        Files.write(bin.toPath(), binary);
        Files.write(text.toPath(), "line 1\nline 2\n".getBytes());
        try (LineServer server = ftp(files, "230 logged on")) {
            FTPClient ftp = new FTPClient("127.0.0.1", server.port());
            ftp.logon("user", "pass");
            ftp.storeFile(bin.getPath(), "bin", 'I');
            // 'I' transfers in binary and 'A' in ASCII mode.
            ftp.storeFile(text.getPath(), "text", 'A');
            assertArrayEquals(binary, files.get("bin"));
            File back = new File(dir.getRoot(), "back");
            ftp.retrieveFile("bin", back.getPath(), 'I');
            assertArrayEquals(binary, Files.readAllBytes(back.toPath()));
            ftp.retrieveFile("text", back.getPath(), 'A');
            // Text stored and retrieved in ASCII mode must come back with its original "\n" line
            // ends.
            assertEquals("line 1\nline 2\n", new String(Files.readAllBytes(back.toPath())));
            try {
                ftp.storeFile(new File(dir.getRoot(), "missing").getPath(), "missing", 'I');
                fail();
            } catch (FileNotFoundException e) {
                // nothing was sent: the listing below has no empty "missing"
            }
            // Had the failed store sent anything, an empty "missing" entry would appear here and
            // the count would be 3.
            List<String> listing = Arrays.asList(ftp.retrieveDirectory());
            assertEquals(2, listing.size());
            assertTrue(listing.contains("bin") && listing.contains("text"));
            ftp.logoff();
        }
    }

    @Test(timeout = 10000)
    public void pop3RetrievesThenDeletes() throws Exception {
        try (LineServer server = new LineServer(0, false, "+OK ready", (line, c) -> {
            if (line.equals("STAT")) {
                c.reply("+OK 1 42");
            } else if (line.equals("RETR 1")) {
                c.reply("+OK 42 octets\r\nSubject: one\r\n\r\nLine 1\r\n.");
            } else if (line.equals("DELE 1")) {
                c.reply("+OK message 1 deleted");
            } else if (line.startsWith("PASS") && !line.equals("PASS secret")) {
                c.reply("-ERR wrong password");
            } else {
                c.reply("+OK");
            }
        })) {
            POP3Client pop = new POP3Client("127.0.0.1", server.port());
            pop.logon("user", "secret");
            assertEquals("1 42\n", pop.status());
            assertEquals("Subject: one\n\nLine 1\n", readToDot(pop.retrieveMessage("1")));
            pop.deleteMessage("1");
            pop.logoff();
            // Entries 0-3 are USER, PASS, STAT and RETR 1, so logon sends USER and PASS, and DELE
            // comes fifth.
            assertEquals("DELE 1", server.received.get(4));

            POP3Client wrong = new POP3Client("127.0.0.1", server.port());
            try {
                wrong.logon("user", "guess");
                fail();
            } catch (IOException e) {
                // The exception message is the server's error line plus a newline.
                assertEquals("-ERR wrong password\n", e.getMessage());
            }
        }
    }

    @Test(timeout = 10000)
    public void smtpSendsToTwoRecipients() throws Exception {
        try (LineServer server = new LineServer(0, false, "220 ready", (line, c) -> {
            if (line.equals("DATA")) {
                c.reply("354 go ahead");
                readData(c);
                c.reply("250 queued");
            } else if (line.equals("QUIT")) {
                c.reply("221 bye");
            } else {
                c.reply("250 ok");
            }
        })) {
            SMTPClient smtp = new SMTPClient("127.0.0.1", server.port(), "me@example.invalid");
            PrintWriter mail = smtp.sendMail(new String[] {"a@example.invalid", "b@example.invalid"});
            mail.print("Subject: hi\r\n\r\nHello\r\n");
            mail.flush();
            smtp.mailSent();
            // The whole received list must match, so the client sends one RCPT TO per recipient,
            // ends the data with ".", and sends nothing beyond these lines.
            assertEquals(Arrays.asList("HELO 127", "MAIL FROM:<me@example.invalid>", "RCPT TO:<a@example.invalid>",
                    "RCPT TO:<b@example.invalid>", "DATA", "Subject: hi", "", "Hello", ".", "QUIT"), server.received);
        }
    }

    @Test(timeout = 10000)
    public void serverClosingTheConnectionGivesIOException() throws Exception {
        try (LineServer server = new LineServer(0, false, "200 ready", (line, c) -> {
            // Every command makes the handler throw, so the client gets no reply to GROUP.
            throw new IOException("hang up");
        })) {
            NNTPClient nntp = new NNTPClient("127.0.0.1", server.port());
            nntp.logon();
            try {
                nntp.selectGroup("local.test");
                fail();
            } catch (IOException e) {
                // a closed connection, not a NullPointerException
            }
        }
    }

    @Test
    public void callsBeforeLogonFail() {
        // Each client is built with a host only and never logged on, and every call must fail with
        // the message "Not logged on".
        List<Callable<Object>> calls = Arrays.asList(
                () -> new NNTPClient("127.0.0.1").selectGroup("g"),
                () -> new FTPClient("127.0.0.1").currentDirectory(),
                () -> new POP3Client("127.0.0.1").status());
        for (Callable<Object> call : calls) {
            try {
                call.call();
                fail();
            } catch (Exception e) {
                assertEquals("Not logged on", e.getMessage());
            }
        }
    }

    @Test(timeout = 10000)
    public void ftpReadsMultiLineReplyAsOne() throws Exception {
        // The logon reply spans three lines with "230-" continuations. logon has to read up to the
        // final "230 " line, or the leftover lines would be taken as the reply to PWD.
        try (LineServer server = ftp(new HashMap<String, byte[]>(), "230-Welcome\r\n230-to the server\r\n230 logged on")) {
            FTPClient ftp = new FTPClient("127.0.0.1", server.port());
            ftp.logon("user", "pass");
            // currentDirectory returns the quoted path from the 257 reply, without the quotes.
            assertEquals("/home", ftp.currentDirectory());
        }
    }
}
