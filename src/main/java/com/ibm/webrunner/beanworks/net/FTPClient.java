/*
 * Implements an FTP client on top of the shared control connection, line reading and reply
 * checking that InetProtocolClient provides. logon must succeed before any transfer, listing or
 * directory command, because those methods check the loggedOn flag first. Each file transfer and
 * listing sends TYPE, then opens a data socket through enterPassiveMode, then sends RETR, STOR,
 * LIST or NLST and expects a 1xx reply. It then copies data over the data socket, closes the data
 * streams and reads the final 2xx reply from the control connection. logoff sends QUIT and always
 * closes the control connection.
 */
package com.ibm.webrunner.beanworks.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class FTPClient extends InetProtocolClient {

	/**
	 * Set only after a full logon handshake succeeds and cleared by a successful QUIT; most
	 * operations throw "Not logged on" while it is false.
	 */
	private transient boolean loggedOn = false;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public FTPClient() {
		super(21);
		// FTP replies can span several lines, so getReply must keep reading until the closing line
		// that carries the reply code.
		this.multiline = true;
	}

	public FTPClient(String server) {
		super(server, 21);
		this.multiline = true;
	}

	public FTPClient(String server, int port) {
		super(server, port);
		this.multiline = true;
	}

	//-------------------------------------------------------------------------
	// Methods for interface NetClient
	//-------------------------------------------------------------------------

	public void logon(String user, String password) throws IOException {
		logon(user, password, "");
	}

	/**
	 * The account is sent only when the server asks for one with 332 after PASS; the two-argument
	 * logon passes an empty account.
	 */
	public void logon(String user, String password, String account) throws IOException {
		String reply;

		if ((server == null) || (server.length() == 0) || (user == null) || (user.length() == 0) || password == null)
			throw new IOException("Logon information missing");

		try {
			// The greeting read by connect must be a 2xx code before any login command is sent.
			checkReply(connect(), "2");

			reply = sendCommand("USER " + user);
			if (!reply.startsWith("2") && !reply.startsWith("3"))
				throw new IOException(reply);

			// Only a 331 reply leads to PASS; a 2xx reply to USER, or any other 3xx reply, ends
			// the handshake with no password sent.
			if (reply.startsWith("331")) {
				reply = sendCommand("PASS " + password);
				// A 332 reply to PASS asks for an account, and the ACCT reply must then be 2xx;
				// otherwise the PASS reply itself must be 2xx.
				if (reply.startsWith("332"))
					checkReply(sendCommand("ACCT " + account), "2");
				else
					checkReply(reply, "2");
			}

			loggedOn = true;
		} catch (IOException e) {
			// On any failure in the handshake the control connection is closed before the
			// exception is rethrown, so a new logon reconnects from scratch.
			close();
			throw e;
		}
	}

	public void logoff() throws IOException {
		if (!loggedOn)
			throw new IOException("Not logged on");

		try {
			checkReply(sendCommand("QUIT"), "2");

			loggedOn = false;
		} finally {
			// The control connection is closed even when QUIT gets no 2xx reply.
			close();
		}
	}

	//-------------------------------------------------------------------------
	// Methods for interface FTPClient
	//-------------------------------------------------------------------------

	public void retrieveFile(String remoteFile, char transparency) throws IOException {
		retrieveFile(remoteFile, "", transparency);
	}

	/**
	 * transparency is both the TYPE argument and the copy mode in transfer: 'A' copies line by
	 * line, 'I' copies raw bytes. A null or empty localFile takes the last path segment of
	 * remoteFile, e.g. "pub/docs/a.txt" becomes "a.txt".
	 */
	public void retrieveFile(String remoteFile, String localFile, char transparency)
		throws IOException {
		FileOutputStream outStream = null;
		Socket dataSock;
		InputStream inStream = null;
		int slashPos;

		if ((remoteFile == null) || (remoteFile.length() == 0))
			throw new IOException("No file information specified");

		if (!loggedOn)
			throw new IOException("Not logged on");

		// The representation type must be set before PASV and RETR so the server sends data in the
		// same mode that transfer uses to copy it.
		checkReply(sendCommand("TYPE " + transparency), "2");
		
		dataSock = enterPassiveMode();
		if (debug)
			System.out.println(dataSock);

		try {
			// RETR must answer with a 1xx preliminary reply; the data then arrives on the passive
			// socket.
			checkReply(sendCommand("RETR " + remoteFile), "1");

			if ((localFile == null) || (localFile.length() == 0)) {
				slashPos = remoteFile.lastIndexOf('/');
				if (slashPos == -1)
					localFile = remoteFile;
				else
					localFile = remoteFile.substring(slashPos + 1);
			}
			if (debug)
				System.out.println("Local filename = " + localFile);

			inStream = dataSock.getInputStream();

			try {
				outStream = new FileOutputStream(localFile);

				transfer(inStream, outStream, transparency);
			} finally {
				if (outStream != null)
					outStream.close();

				if (inStream != null)
					inStream.close();

				// Runs after both data streams are closed and reads the 2xx transfer-complete
				// reply; if it is left unread, that reply would be taken as the reply to the next
				// command.
				checkReply(getReply(), "2");
			}
		} finally {
			// The data socket is closed on every path, including a failed RETR or a failed
			// completion reply.
			dataSock.close();
		}
	}

	public void storeFile(String localFile, char transparency) throws IOException {
		storeFile(localFile, "", transparency);
	}

	public void storeFile(String localFile, String remoteFile, char transparency)
		throws IOException {
		FileInputStream inStream;
		OutputStream outStream = null;
		Socket dataSock;
		int slashPos;

		// A null or empty local name returns without a transfer and without an error, unlike
		// retrieveFile, which throws.
		if ((localFile == null) || (localFile.length() == 0))
			return;

		if (!loggedOn)
			throw new IOException("Not logged on");
		
		checkReply(sendCommand("TYPE " + transparency), "2");

		dataSock = enterPassiveMode();
		if (debug)
			System.out.println(dataSock);

		try {
			if ((remoteFile == null) || (remoteFile.length() == 0)) {
				slashPos = localFile.lastIndexOf('/');
				if (slashPos == -1)
					remoteFile = localFile;
				else
					remoteFile = localFile.substring(slashPos + 1);
			}
			if (debug)
				System.out.println("Remote filename = " + remoteFile);

			// The local file is opened first, so one that cannot be read starts no upload.
			inStream = new FileInputStream(localFile);

			try {
				// If STOR is refused, the local file opened above is closed before the error is
				// rethrown, because the finally below has not been reached yet.
				checkReply(sendCommand("STOR " + remoteFile), "1");
			} catch (IOException e) {
				inStream.close();
				throw e;
			}

			try {
				outStream = dataSock.getOutputStream();

				transfer(inStream, outStream, transparency);
			} finally {
				if (outStream != null)
					outStream.close();
    
				if (inStream != null)
					inStream.close();

				// The server sends the final 2xx reply only after the data stream is closed, so
				// this read must follow the closes above.
				checkReply(getReply(), "2");
			}
		} finally {
			dataSock.close();
		}
	}
	public String[] retrieveDirectory() throws IOException {
		return doDirList(null, true);
	}

	public String[] retrieveDirectory(String path) throws IOException {
		return doDirList(path, true);
	}

	public String[] retrieveList() throws IOException {
		return doDirList(null, false);
	}

	public String[] retrieveList(String path) throws IOException {
		return doDirList(path, false);
	}

	public void deleteFile(String remoteFile) throws IOException {
		if ((remoteFile == null) || (remoteFile.length() == 0))
			throw new IOException("No file information specified");

		if (!loggedOn)
			throw new IOException("Not logged on");

		checkReply(sendCommand("DELE " + remoteFile), "2");
	}

	public void renameFile(String oldName, String newName) throws IOException {
		if ((oldName == null) || (oldName.length() == 0) || (newName == null)
			|| (newName.length() == 0))
			throw new IOException("No file information specified");

		if (!loggedOn)
			throw new IOException("Not logged on");

		// RNFR must get a 3xx "pending" reply before RNTO is sent; RNTO must then answer 2xx.
		checkReply(sendCommand("RNFR " + oldName), "3");
		checkReply(sendCommand("RNTO " + newName), "2");
	}

	public String currentDirectory() throws IOException {
		String reply;

		if (!loggedOn)
			throw new IOException("Not logged on");

		checkReply((reply = sendCommand("PWD")), "257");

		// Returns the text between the first and the last double quote; for example, 257
		// "/pub/docs" is current directory gives /pub/docs.
		return reply.substring(reply.indexOf('"') + 1, reply.lastIndexOf('"'));
	}

	public void changeDirectory(String remotePath) throws IOException {
		if ((remotePath == null) || (remotePath.length() == 0))
			throw new IOException("No remote path specified");

		if (!loggedOn)
			throw new IOException("Not logged on");

		checkReply(sendCommand("CWD " + remotePath), "2");
	}

	public void parentDirectory() throws IOException {
		if (!loggedOn)
			throw new IOException("Not logged on");

		checkReply(sendCommand("CDUP"), "2");
	}

	public void deleteDirectory(String remotePath) throws IOException {
		if ((remotePath == null) || (remotePath.length() == 0))
			throw new IOException("No remote path specified");

		checkReply(sendCommand("RMD " + remotePath), "2");
	}

	public void createDirectory(String remotePath) throws IOException {
		if ((remotePath == null) || (remotePath.length() == 0))
			throw new IOException("No remote path specified");

		if (!loggedOn)
			throw new IOException("Not logged on");

		checkReply(sendCommand("MKD " + remotePath), "2");
	}

	public void reset() throws IOException {
		if (!loggedOn)
			throw new IOException("Not logged on");

		checkReply(sendCommand("REIN"), "2");
	}

	//-------------------------------------------------------------------------
	// Protected methods
	//-------------------------------------------------------------------------
	protected Socket enterPassiveMode() throws IOException {
		String reply;
		int openParenPos, closeParenPos;

		// PASV must answer 2xx with the address in parentheses, in the form (h1,h2,h3,h4,p1,p2);
		// the last parenthesis pair is used.
		checkReply(reply = sendCommand("PASV"), "2");
		openParenPos = reply.lastIndexOf('(');
		closeParenPos = reply.lastIndexOf(')');
		// A missing close parenthesis, or one placed before the open parenthesis, makes the reply
		// unusable.
		if (closeParenPos <= openParenPos)
			throw new IOException("Bad PASV response from server");
		reply = reply.substring(openParenPos + 1, closeParenPos);
		String[] parms = new String[6];
		int i = 0;
		StringTokenizer tk = new StringTokenizer(reply, ",");

		// Exactly six comma-separated fields are required, which is also what keeps the parms
		// array of six from overflowing.
		if (tk.countTokens() != 6)
			throw new IOException("Bad PASV response from server");

		for (; tk.hasMoreElements(); i++)
			parms[i] = (String) tk.nextElement();

		try {
			// The port is p1*256+p2, and the variable is reused to hold it; for example,
			// (h1,h2,h3,h4,19,137) gives 19<<8 | 137 = 5001.
			openParenPos =
				(Integer.parseInt(parms[4].trim()) << 8) | (Integer.parseInt(parms[5].trim()));
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
			throw new IOException("Bad PASV response from server");
		}

		// Only the port comes from the reply; the data socket connects to the same server name
		// used for the control connection.
		return new Socket(server, openParenPos);
	}

	protected void transfer(InputStream inStream, OutputStream outStream, char transparency)
		throws IOException {
		int count = 0, inChar;
		byte[] buf = null;

		// ASCII mode reads text lines and writes each with a single LF, so CRLF line endings
		// become LF and the last line always gets an LF. Both streams are closed when it finishes.
		if (transparency == 'A') {
			BufferedReader inputBuffer = new BufferedReader(new InputStreamReader(inStream));
			DataOutputStream outputStream = null;
			String inString;

			try {
				outputStream = new DataOutputStream(outStream);

				while ((inString = inputBuffer.readLine()) != null)
					outputStream.writeBytes(inString + "\n");
			} finally {
				if (outputStream != null)
					outputStream.close();

				if (inputBuffer != null)
					inputBuffer.close();
			}
		} else if (transparency == 'I') {
			// Image mode copies bytes through a 1024-byte buffer and writes it each time it fills;
			// any transparency other than 'A' or 'I' copies nothing.
			buf = new byte[1024];

			while ((inChar = inStream.read()) > -1) {
				// When the buffer is full, it is written and flushed, and the current byte becomes
				// the first byte of the next buffer.
				if (buf.length > count)
					buf[count++] = (byte) inChar;
				else {
					outStream.write(buf);

					outStream.flush();

					count = 0;
					buf[count++] = (byte) inChar;
				}
			}

			// Writes the partly filled tail; for 2500 bytes, two full 1024-byte writes are
			// followed by one write of 452 bytes.
			if (count > 0)
				outStream.write(buf, 0, count);
		}
	}

	//-------------------------------------------------------------------------
	// Private methods
	//-------------------------------------------------------------------------
	private String[] doDirList(String remoteFile, boolean longList) throws IOException {
		InputStream inStream = null;
		BufferedReader inputBuffer = null;
		Vector lineVector;
		String tmp, listing[] = null;
		Socket dataSock;

		if (!loggedOn)
			throw new IOException("Not logged on");

		lineVector = new Vector();

		// Listings always use ASCII type; LIST is chosen for a long listing and NLST for names
		// only, and the path is added only when it is non-empty.
		checkReply(sendCommand("TYPE A"), "2");

		dataSock = enterPassiveMode();
		
		if (debug)
			System.out.println(dataSock);

		try {
			if ((remoteFile == null) || (remoteFile.length() == 0)) {
				if (longList)
					checkReply(sendCommand("LIST"), "1");
				else
					checkReply(sendCommand("NLST"), "1");
			} else if (longList)
				checkReply(sendCommand("LIST " + remoteFile), "1");
			else
				checkReply(sendCommand("NLST " + remoteFile), "1");

			inStream = dataSock.getInputStream();

			try {
				inputBuffer =
					new BufferedReader(new InputStreamReader(inStream));

				// The server marks the end of a listing by closing the data connection, so lines
				// are read until readLine returns null.
				while ((tmp = inputBuffer.readLine()) != null) {
					if (debug)
						System.out.println(tmp);

					lineVector.addElement(tmp);
				}
			} finally {
				if (inStream != null)
					inStream.close();

				if (inputBuffer != null)
					inputBuffer.close();
	
				checkReply(getReply(), "2");
			}
		} finally {
			dataSock.close();
		}

		// An empty listing returns null rather than an empty array.
		if (lineVector.isEmpty())
			return null;
		
		listing = new String[lineVector.size()];
		lineVector.copyInto(listing);

		return listing;
	}

}
