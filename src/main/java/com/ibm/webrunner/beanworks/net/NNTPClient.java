/*
 * Implements an NNTP news client over the single control connection from InetProtocolClient, and
 * uses the connected flag as its logged-on state. List commands read lines from the control reader
 * until a lone "." line. Article retrieval returns that same reader, so the caller reads the
 * article text directly from the connection. Posting takes two calls: postArticle returns a writer
 * on the control stream, and articlePosted sends the terminating dot and checks the reply.
 */
package com.ibm.webrunner.beanworks.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class NNTPClient extends InetProtocolClient {

	private String[] articleToPost;
	/**
	 * Message id taken from the latest NEXT or LAST reply.
	 */
	private String article;
	private String group;
	private String date;
	private String time;
	// The writer that postArticle hands out.
	private PrintWriter articleWriter;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public NNTPClient() {
		super(119);
	}

	public NNTPClient(String server) {
		super(server, 119);
	}

	public NNTPClient(String server, int port) {
		super(server, port);
	}

	//-------------------------------------------------------------------------
	// Methods for interface NetClient
	//-------------------------------------------------------------------------
	public void logon() throws IOException {
		if ((server == null) || (server.length() == 0))
			throw new IOException("News server not specified");

		// Logging on only opens the connection and requires a 2xx greeting; no user or password is
		// sent.
		checkReply(super.connect(), "2");
	}

	public void logoff() throws IOException {
		if (!connected)
			throw new IOException("Not logged on");

		// The connection is closed only after QUIT gets a 2xx reply; a refused QUIT throws and
		// leaves it open.
		checkReply(sendCommand("QUIT"), "2");

		super.close();
	}

	//-------------------------------------------------------------------------
	// Methods for interface NNTPClient
	//-------------------------------------------------------------------------
	public BufferedReader retrieveArticle() throws IOException {
		return retrieveArticle("");
	}

	public BufferedReader retrieveArticle(String messageNumber) throws IOException {
		return handleRetrieveArticle("ARTICLE", messageNumber);
	}

	public BufferedReader retrieveArticleHeader() throws IOException {
		return retrieveArticleHeader("");
	}

	public BufferedReader retrieveArticleHeader(String messageNumber) throws IOException {
		return handleRetrieveArticle("HEAD", messageNumber);
	}

	public BufferedReader retrieveArticleBody() throws IOException {
		return retrieveArticleBody("");
	}

	public BufferedReader retrieveArticleBody(String messageNumber) throws IOException {
		return handleRetrieveArticle("BODY", messageNumber);
	}

	public String selectGroup(String groupName) throws IOException {
		String selectReply;

		if ((groupName == null) || (groupName.length() == 0))
			throw new IOException("No group specified");

		if (!connected)
			throw new IOException("Not logged on");
	
		// The GROUP reply must be 2xx and have at least five space-separated tokens: the code,
		// three numbers and the group name.
		checkReply((selectReply = sendCommand("GROUP " + groupName)), "2");
		if (new StringTokenizer(selectReply, " ").countTokens() < 5)
			throw new IOException("Bad group reply");

		if (debug)
			System.out.println(selectReply.substring(4));

		// Drops the three-digit code and the space; for example, "211 42 1 42 misc.test" gives "42
		// 1 42 misc.test".
		return selectReply.substring(4);
	}

	public PrintWriter postArticle() throws IOException {
		if (!connected)
			throw new IOException("Not logged on");

		// POST must answer 3xx, meaning the server is ready to accept the article text.
		checkReply(sendCommand("POST"), "3");

		// The caller writes the article through this autoflushing writer, then calls
		// articlePosted, which flushes it. Closing the writer would also close the control
		// connection.
		articleWriter = new PrintWriter(new OutputStreamWriter(outStream), true);
		return articleWriter;
	}
	
	public void articlePosted() throws IOException {
		articleWriter.flush();
		// A line holding only a dot ends the article; the writer is flushed first so that all text
		// goes out before it.
		outStream.writeBytes(".\r\n");

		// The server's acceptance reply must be 2xx.
		checkReply(getReply(), "2");
	}
	
	public String[] listNewsgroups() throws IOException {
		Vector lineVector;
		String tmp, groups[] = null;

		if (!connected)
			throw new IOException("Not logged on");

		lineVector = new Vector();

		checkReply(sendCommand("LIST"), "2");

		// Reads the multi-line listing straight from the control reader until the end marker; a
		// null line means the connection closed partway through.
		do {
			tmp = inStream.readLine();

			if (debug)
				System.out.println(tmp);

			if (tmp == null)
				throw new IOException("Connection closed");
			// Only a line that is exactly "." ends the list.
			if (tmp.length() == 1 && tmp.charAt(0) == '.')
				break;

			lineVector.addElement(tmp);
		} while (true);

		// An empty list returns null rather than an empty array.
		if (lineVector.isEmpty())
			return null;
		
		groups = new String[lineVector.size()];
		lineVector.copyInto(groups);

		return groups;
	}

	// yymmdd and hhmmss
	public String[] listNewNewsgroups(String day, String time) throws IOException {
		Vector lineVector;
		String tmp, articles[] = null;

		if ((day == null) || (day.length() == 0) || (time == null) || (time.length() == 0))
			throw new IOException("No date or time specified");

		if (!connected)
			throw new IOException("Not logged on");

		lineVector = new Vector();

		// Sends day and time in the order given, and requires a 2xx reply before the list is read.
		checkReply(sendCommand("NEWGROUPS " + day + " " + time), "2");

		do {
			tmp = inStream.readLine();

			if (debug)
				System.out.println(tmp);

			if (tmp == null)
				throw new IOException("Connection closed");
			if (tmp.length() == 1 && tmp.charAt(0) == '.')
				break;

			lineVector.addElement(tmp);
		} while (true);

		if (lineVector.isEmpty())
			return null;
		
		articles = new String[lineVector.size()];
		lineVector.copyInto(articles);

		return articles;
	}

	public String[] listNewArticles(String group, String day, String time) throws IOException {
		Vector lineVector;
		String tmp, articles[] = null;

		if ((day == null) || (day.length() == 0) || (time == null) || (time.length() == 0) || (group == null) || (group.length() == 0))
			throw new IOException("No group, date or time specified");

		if (!connected)
			throw new IOException("Not logged on");

		lineVector = new Vector();

		// The group, date and time are sent space-separated after NEWNEWS, and a 2xx reply must
		// come before the message ids are read.
		checkReply(sendCommand("NEWNEWS " + group + " " + day + " " + time), "2");

		do {
			tmp = inStream.readLine();

			if (debug)
				System.out.println(tmp);

			if (tmp == null)
				throw new IOException("Connection closed");
			if (tmp.length() == 1 && tmp.charAt(0) == '.')
				break;

			lineVector.addElement(tmp);
		} while (true);

		if (lineVector.isEmpty())
			return null;
		
		articles = new String[lineVector.size()];
		lineVector.copyInto(articles);

		return articles;
	}

	public void nextArticle() throws IOException {
		String nextReply;
		StringTokenizer tk;
		String tmp;

		if (!connected)
			throw new IOException("Not logged on");

		nextReply = sendCommand("NEXT");

		// A 421 reply returns without error and leaves article unchanged; any other reply that is
		// not 2xx throws.
		if (nextReply.startsWith("421")) {
			return;
		} else if (!nextReply.startsWith("2")) {
			throw new IOException(nextReply);
		}

		tk = new StringTokenizer(nextReply, " ");
		if (tk.countTokens() < 3)
			throw new IOException("Bad next article reply");

		tmp = (String) tk.nextElement();        // Get response code
		tmp = (String) tk.nextElement();        // Get message number
		// For a reply such as "223 17 <id>", the third token becomes the stored message id.
		article = (String) tk.nextElement();	// Get message id

		if (debug)
			System.out.println(tmp + " " + article);
	}

	public void previousArticle() throws IOException {
		String previousReply;
		StringTokenizer tk;
		String tmp;

		if (!connected)
			throw new IOException("Not logged on");

		previousReply = sendCommand("LAST");

		// A 422 reply returns without error and leaves article unchanged.
		if (previousReply.startsWith("422")) {
			return;
		} else if (!previousReply.startsWith("2")) {
			throw new IOException(previousReply);
		}

		tk = new StringTokenizer(previousReply, " ");
		if (tk.countTokens() < 3)
			throw new IOException("Bad next article reply");

		tmp = (String) tk.nextElement();        // Get response code
		tmp = (String) tk.nextElement();        // Get message number
		article = (String) tk.nextElement();	// Get message id

		if (debug)
			System.out.println(tmp + " " + article);
	}

	//-------------------------------------------------------------------------
	// Private methods
	//-------------------------------------------------------------------------
	private BufferedReader handleRetrieveArticle(String command, String messageNumber) throws IOException {
		if (!connected)
			throw new IOException("Not logged on");

		if ((messageNumber == null) || (messageNumber.length() == 0))
			checkReply(sendCommand(command), "2");
		else
			checkReply(sendCommand(command + " " + messageNumber), "2");

		// Returns the shared control reader; the caller must read the article through its lone "."
		// line before sending another command, because getReply reads from the same reader.
		return inStream;
	}

}
