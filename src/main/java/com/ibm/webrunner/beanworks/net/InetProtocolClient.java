/*
 * Manages one text control connection per client: connect opens the socket and reads the greeting,
 * sendCommand writes a CRLF-terminated command and returns the reply, and close releases the
 * streams and the socket. getReply assembles a reply from one or more lines, joined with LF,
 * depending on the multiline flag. checkReply turns any reply that lacks an expected code prefix
 * into an IOException that carries the reply text.
 */
package com.ibm.webrunner.beanworks.net;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ResourceBundle;

/**
 * Base for line-based text protocols: one control socket, commands terminated by CRLF, and replies
 * that start with an rc_length-character code.
 */
public abstract class InetProtocolClient {

	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	public String server;
	public int port;
	/**
	 * True only between a successful connect and close; NNTPClient uses it as its logged-on test.
	 */
	public boolean connected = false;
	public transient boolean debug = false;

	protected transient Socket servSock;
	protected transient BufferedReader inStream;
	protected transient DataOutputStream outStream;
	/**
	 * Minimum length of a reply line; a shorter line makes getReply fail.
	 */
	protected int rc_length = 3;
	/**
	 * When false, getReply returns after the first line; when true, it follows the
	 * dash-continuation rule for reply codes.
	 */
	protected boolean multiline = false;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	protected InetProtocolClient() {
		this(null, 0);
	}

	protected InetProtocolClient(int port) {
		this(null, port);
	}

	protected InetProtocolClient(String server, int port) {
		this.server = server;
		this.port = port;

		/* Add Bean World Beans Version checking constraints */
		if (Version.fgVersion == 0) {
			// When Version.fgVersion is 0, the constructor builds a screen-sized frame and shows a
			// modal dialog with the title and message from NetResources.
			ResourceBundle netResources =
				ResourceBundle.getBundle("com.ibm.webrunner.beanworks.net.NetResources");

			String dlgTitle, dlgMessage;

			dlgTitle= netResources.getString("EvaluationDialogTitle");
			dlgMessage= netResources.getString("EvaluationDialogMessage");

			// Get screen size and create a maximized frame
			Frame parent = new Frame();
			java.awt.Toolkit kit = Toolkit.getDefaultToolkit();
			Dimension screenSize = kit.getScreenSize();
			parent.setBounds(0, 0, screenSize.width, screenSize.height);

			// Showing a modal dialog blocks, so construction does not finish until the dialog is
			// dismissed.
			new MessageDialog(parent, dlgTitle, dlgMessage).show();
		}
	}

	//-------------------------------------------------------------------------
	// Protected Methods
	//-------------------------------------------------------------------------

	//Opens socket to server and initializes input and output streams
	protected String connect() throws IOException, ConnectException {
		// Cleared first so a failed socket open leaves the client marked as not connected.
		connected = false;

		servSock = new Socket(server, port);

		inStream =
			new BufferedReader(new InputStreamReader(servSock.getInputStream()));

		outStream = new DataOutputStream(servSock.getOutputStream());

		connected = true;

		// Returns the server greeting so the caller can check its code.
		return getReply();
	}

	//Close socket and streams
	protected void close() throws IOException {
		if (inStream != null)
			inStream.close();

		if (outStream != null)
			outStream.close();

		if (servSock != null)
			servSock.close();

		connected = false;
	}

	//Compare expected and actual server code replies
	protected void checkReply(String reply, String rc_expected) throws IOException {
		// A prefix match, so an expected "2" accepts any 2xx reply and "257" accepts only that
		// code.
		if (!reply.startsWith(rc_expected))
			throw new IOException(reply);
	}

	protected String getReply() throws IOException {
		String server_reply = "", server_code = "", line;

		while (true) {
			// A null line (end of stream) or a line shorter than rc_length ends reading with an
			// IOException that carries the reply read so far.
			line = inStream.readLine();

			if (debug)
				System.out.println("Inside INetProtocolClient:: " + line);

			// A null line means the server closed the connection.
			if (line == null || line.length() < rc_length) {
				throw new IOException("Bad server response: " + server_reply);
			} else {
				server_reply += line + "\n";

				if (!multiline)
					return server_reply;

				// A dash after the three-digit code, as in "220-Welcome", starts or continues a
				// multi-line reply and records 220 as the code to wait for.
				if (line.startsWith("-", 3)) {
					server_code = line.substring(0, 3);
					if (debug)
						System.out.println("Reply Code is: " + server_code);
					continue;
				}

				// The reply ends at a line with the recorded code followed by a space at index 3,
				// such as "220 Ready", or at a first line with no dash; text lines in between are
				// kept and reading goes on.
				if (((server_code != "")
					&& (line.startsWith(server_code))
					&& (line.indexOf(' ') == server_code.length()))
					|| ((server_code == "") && !line.startsWith("-", 3))
					|| ((server_code == "") && line.length() == 3))
					break;
			}

		}

		return server_reply;

	}

	protected String sendCommand(String command) throws IOException {
		if (debug)
			System.out.println(command);

		// Protocol commands must end in CRLF; the reply is read at once, so commands and replies
		// stay in step.
		outStream.writeBytes(command + "\r\n");

		return getReply();
	}
}
