package com.ibm.webrunner.beanworks.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
  * A POP3 client. The POP3 client inherits from the {@link InetProtocolClient} class.
  * POP3 client encapsulates all of the logic required to retrieve
  * and delete messages from a POP3 mailbox.
 */
public class POP3Client extends InetProtocolClient {

	/**
	 * Set only after USER and PASS both succeed and cleared only by a successful QUIT; every
	 * mailbox command checks it first and throws "Not logged on" otherwise.
	 */
	private transient boolean loggedOn = false;

	public POP3Client() {
		// POP3 listens on port 110 by default.
		super(110);
	}

	public POP3Client(String server) {
		super(server, 110);
	}

	/** 
	  * Client constructor.
	  * 
	  * @param server name of the server. The host should be part of the
	  * name.	
	  * @param port port being used by the server for POP3 data. This is
	  * usually 110.	
	  */
	public POP3Client(String server, int port) {
		super(server, port);
	}

	/** 
	  * Initialize connection to the POP3 server. 
	  * 
	  * @param user the incoming mail server logon ID.
	  * @param password the incoming mail server password.
	  */
	public void logon(String user, String password) throws IOException {
		// The server name is checked before any connection is opened, so missing logon data never
		// reaches the network.
		if ((super.server == null) || (super.server.length() == 0)) {
			throw new IOException("Logon information missing");
		} else if ((user == null) || (user.length() == 0)) {
			throw new IOException("Logon information missing");
		}

		try {
			// The greeting, USER and PASS replies are each checked in this order, and any reply
			// not starting with "+OK" aborts the rest.
			checkReply(connect(), "+OK");
			checkReply(sendCommand("USER " + user), "+OK");
			checkReply(sendCommand("PASS " + password), "+OK");
			
			loggedOn = true;
		
		} catch (IOException e) {
			// Any failure during logon closes the socket before rethrowing, so a half-open session
			// is never left behind.
			close();
			throw e;
		}
	}

	/** 
	  * Close the connection to the POP3 server.
	  */
	public void logoff() throws IOException {
		if (!loggedOn) {
			throw new IOException("Not logged on");
		}

		try {
			// The connection is closed even when QUIT fails; in that case loggedOn stays true
			// although the socket is gone.
			checkReply(sendCommand("QUIT"), "+OK");
			loggedOn = false;
		} finally {
			close();
		}
	}

	/** 
	  * Returns a message drop listing for the connection to the POP3 server.
	  */
	public String status() throws IOException {
		if (!loggedOn) {
			throw new IOException("Not logged on");
		}

		String reply;
		
		// A STAT reply reads "+OK count size", so at least three space-separated tokens are
		// required.
		checkReply(reply = sendCommand("STAT"), "+OK");

		StringTokenizer tok = new StringTokenizer(reply, " ");
		if (tok.countTokens() < 3) {
			throw new IOException("Bad status reply");
		}
		
		if (debug) {
			System.out.println(reply.substring(4));
		}
		
		// Dropping the first four characters ("+OK ") leaves "count size", e.g. "+OK 2 320" gives
		// "2 320".
		return reply.substring(4);
	}
	
	/**
	  * Returns a message scan listing.
	  */
	public String[] listMessages() throws IOException {
		if (!loggedOn) {
			throw new IOException("Not logged on");
		
		}
		String line;
		
		Vector lines = new Vector();
		checkReply(sendCommand("LIST"), "+OK");
		
		while (true) {
			// The scan listing is read line by line until a line holding only "." ends it.
			line = inStream.readLine();
			if (debug == true) {
				System.out.println(line);
			}
			
			// An empty line, or the end of the stream, is treated as a malformed listing.
			if (line == null || line.length() < 1) {
				throw new IOException("Bad message list");
			
			}
			else if ((line.length() == 1) && (line.charAt(0) == '.')) {
				break;
			
			}

			lines.addElement(line);
		}

		// An empty mailbox yields null rather than an empty array, so callers must check for null.
		if (lines.isEmpty()) {
			return null;
		}

		String[] response = new String[lines.size()];
		lines.copyInto(response);
		
		return response;
	}

	/**
	  * Get the unique identifier for a message. The message is referenced
	  * by its message number, which is an integer from the range {1, <number of messages>}.
	  *
	  * @param message number of the message. The number of message is the 
	  * ordinality integer from the range {1, <number of messages>}.	
	  */
	public String uniqueIdentifier (String message) throws IOException {
	
		if ((message == null) || (message.length() == 0)) {
			throw new IOException("Invalid message number");
		}
		
		if (!loggedOn) {
			throw new IOException("Not logged on");
		}
		
		String reply;

		// A single-message UIDL reply reads "+OK msg uid", which must be exactly three tokens.
		checkReply(reply = sendCommand("UIDL " + message), "+OK");

		StringTokenizer tok = new StringTokenizer(reply, " ");
		if (tok.countTokens() != 3) {
			throw new IOException("Bad UIDL response");
		}
	
		// removing crlf
		return reply.substring(4).trim();
		
	}

	/**
	  * Returns a listing of messages and their unique identifiers.
	  */
	public String[] listUniqueIdentifiers () throws IOException {
		if (!loggedOn) {
			throw new IOException("Not logged on");
		}
		
		String line;
		Vector lines = new Vector();
		
		// Same dot-terminated multi-line read as listMessages; null is returned when no lines
		// precede the terminator.
		checkReply(sendCommand("UIDL"), "+OK");
		
		while (true) {
			line = inStream.readLine();
			if (debug == true) {
				System.out.println(line);
			}
			
			if (line == null || line.length() < 1) {
				throw new IOException("Bad message list");
			}
			else if ((line.length() == 1) && (line.charAt(0) == '.')) {
				break;
			}

			lines.addElement(line);
		}

		if (lines.isEmpty()) {
			return null;
		}

		String[] response = new String[lines.size()];
		lines.copyInto(response);
		return response;
	}

	/** 
	  * Determine the size of a message. The message is referenced
	  * by its message number, which is an integer from the range {1, <number of messages>}.
	  *
	  * @param message number of the message. The number of message is the 
	  * ordinality integer from the range {1, <number of messages>}.	
	  */
	public int messageSize(String message) throws IOException {
	
		if ((message == null) || (message.length() == 0)) {
			throw new IOException("Invalid message number");
		}
		
		if (!loggedOn) {
			throw new IOException("Not logged on");
		}
		
		String reply;

		reply = sendCommand("LIST " + message);

		// A reply starting with "Received" means the message was already retrieved;
		// other error replies are ignored here and fail the parsing below.
		try {
		  checkReply(reply, "+OK");
		}
		catch (IOException e) {
		  // This compares references, not contents, so the inner test runs for essentially every
		  // failed reply.
		  if (reply != "+OK") {
			if (reply.startsWith ("Received")) {
				if (debug) {
					System.out.println("Reply from LIST command in messageSize(): " + reply);
				}
				System.out.println ("Cannot get the size of a message that's already retrieved!");
				// Zero is returned as a sentinel for an already retrieved message, not as a real
				// size.
				return 0;
			}
		  }
		}

		if (debug) {
			System.out.println("Recd OK reply after LIST command in messageSize()");
		}
		// The expected reply is "+OK msg size", e.g. "+OK 3 1024" gives 1024.
		StringTokenizer tok = new StringTokenizer(reply, " ");

		if (tok.countTokens() < 3) {
			throw new IOException("Invalid LIST <msgNum> response");
		}
		
		if (debug) {
			System.out.println("Before tokenizing in messageSize()");
		}
		String [] tokens = new String [3];
		tokens[0] = (String) tok.nextElement();
		tokens[1] = (String) tok.nextElement();
		tokens[2] = (String) tok.nextElement();
		
		if (debug) {
			System.out.println("Before checking msg number in messageSize()");
		}
		// The echoed message number must match the request exactly as text, so "03" does not match
		// "3".
		if (!tokens[1].equals(message)) {
			throw new IOException("Invalid LIST <msgNum> response");
		}
		
		try {
			if (debug) {
				System.out.println (tokens[1] + " " + tokens[2]);
			}
			// The size token is trimmed because the reply may still carry the line terminator.
			return Integer.parseInt (tokens[2].trim());
		}
		catch (NumberFormatException e) {
			throw new IOException("Invalid LIST <msgNum> response");
		}
	}

	/** 
	  * Retrieve a message from the POP3 mailbox. The message is referenced
	  * by its message number, which is an integer from the range {1, <number of messages>}.
	  *
	  * @param message number of the message. The number of message is the 
	  * ordinality integer from the range {1, <number of messages>}.	
	  */
	public BufferedReader retrieveMessage (String message) throws IOException {

		if ((message == null) || (message.length() == 0)) {
			throw new IOException("Invalid message number");
		}

		if (!loggedOn) {
			throw new IOException("Not logged on");
		}
		
		checkReply(sendCommand("RETR " + message), "+OK");
		
		// The caller reads the multi-line reply from the shared control reader until the "." line;
		// no other command may be sent before that.
		return inStream;
	}

	/** 
	  * Retrieve the top portion of a message from the POP3 mailbox. 
	  * The message is referenced by its message number, which is an integer 
	  * from the range {1, <number of messages>}. The parameter <b>n</b>, indicates 
	  * the number of body lines to be returned. The actual number of lines returned 
	  * will depend on the original length of the message body.
	  *
	  * @param message number of the message. The number of message is the 
	  * ordinality integer from the range {1, <number of messages>}.
	  * @param n the number of body lines to be returned.	
	  */
	public BufferedReader retrieveMessageTop(String message, int n) throws IOException {
		if ((message == null) || (message.length() == 0)) {
			throw new IOException("Invalid message number");
		}

		// TOP takes a line count of zero or more; zero gives the headers alone.
		if (n < 0) {
			throw new IOException("Invalid number of lines");
		}

		if (!loggedOn) {
			throw new IOException("Not logged on");
		}
		
		checkReply(sendCommand("TOP " + message + " " + n), "+OK");

		// As with RETR, the caller reads the shared control reader through the terminating "."
		// before issuing another command.
		return inStream;
	}

	/** 
	  * Delete a particular message on the POP3 server.
	  * The message is referenced by its message number, which is an integer 
	  * from the range {1, <number of messages>}. 
	  *
	  * @param message number of the message. The number of message is the 
	  * ordinality integer from the range {1, <number of messages>}.	
	  */
	public void deleteMessage (String message) throws IOException {

		if ((message == null) || (message.length() == 0)) {
			throw new IOException("Invalid message number");
		}

		if (!loggedOn) {
			throw new IOException("Not logged on");
		}

		// The message is only marked; the server removes it at QUIT, and RSET can unmark it before
		// then.
		checkReply(sendCommand("DELE " + message), "+OK");
	}

	/**
	  * Unmark all messages marked for deletion. This does not
	  * close the connection to the POP3 server, and it does not delete messages
	  * marked for deletion.
	  */
	public void reset() throws IOException {
		if (!loggedOn) {
			throw new IOException ("Not logged on");
		}

		checkReply (sendCommand("RSET"), "+OK");
	}
}
