package com.ibm.webrunner.beanworks.net;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/** 
  * A SMTP client. The SMTP client inherits from the {@link InetProtocolClient} class.
  * An SMTP client can perform the following functions:
  * 
  * <ul>
  *   <li>Send mail to one or more recipient.
  * </ul>
*/
public class SMTPClient extends InetProtocolClient {

	/**
	 * Sent as the MAIL FROM address; it may be null when the no-argument constructor is used.
	 */
	public String sender;

	/**
	 * The writer that sendMail hands out; mailSent flushes it before the closing ".".
	 */
	PrintWriter mailWriter;

	public SMTPClient() {
		// SMTP listens on port 25 by default.
		super(25);
	}

	/** 
	  * Client constructor.
	  *
	  * @param server name of the server. The host should be part of the
	  * name.	
	  * @param sender identity of the sender. This tag is supplied in the
	  * Return-Path: header when the message is sent.
	  */
	public SMTPClient(String server, String sender) {
		super(server, 25);	
		this.sender = sender;
	}

	/** 
	  * Client constructor.
	  * 
	  * @param server name of the server. The host should be part of the
	  * name.	
	  * @param port port being used by the server for SMTP data. This is
	  * usually 25.	
	  * @param sender identity of the sender. This tag is supplied in the
	  * Return-Path: header when the message is sent.
	  */
	public SMTPClient(String server, int port, String sender) {
		super(server, port);
		this.sender = sender;
	}

	/** 
	  * Prepare a PrintWriter for writing the contents of the mail body.
	  *
	  * @param recipient the destination to which the mail is delivered.
	  */
	public PrintWriter sendMail (String recipient) throws IOException {
		String [] buffer = new String[1];
		buffer[0] = recipient;
		// Wraps the single recipient into a one-element array; a null recipient is sent as is.
		return sendMail (buffer);
	}

	/** 
	  * Prepare a PrintWriter for writing the contents of the mail body.
	  * Allows delievery of the same mail to multiple recipients at the same time.
	  *
	  * @param recipients the destination to which the mail is delivered.
	  */
	public PrintWriter sendMail (String[] recipients) throws IOException {
		if (recipients.length == 0) {
			throw new IOException ("No recipient specified");
		}

		try {
			// SMTP success codes are 2xx, so only the first digit is checked.
			checkReply (connect(), "2");

			String heloName = "";
			String name;	
			int	idx;

			// greet with the first label of the server's host name
			if ((idx = server.indexOf('.')) != -1) {
				// For "mail.example.com" the HELO argument is "mail".
				heloName = server.substring(0, idx);
			} else {
				heloName = server;
			}
			
			checkReply(sendCommand("HELO " + heloName), "2");
			checkReply(sendCommand("MAIL FROM:<" + sender + ">"), "2");

			for (int i = 0; i < recipients.length; i++) {
				name = recipients[i];
				// Every recipient must be accepted; one rejection aborts the whole send and closes
				// the connection.
				checkReply(sendCommand("RCPT TO:<" + name + ">"), "2");
			}

			// DATA is answered with 3xx, meaning the server is waiting for the message body.
			checkReply(sendCommand("DATA"), "3");

			// Autoflush is on, so each println reaches the server immediately.
			mailWriter = new PrintWriter(new OutputStreamWriter(outStream), true);
			return mailWriter;
			
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/**
	  * Utility method to be called when all the contents of the message body have 
	  * been sent to the <b>PrintWriter</b> object. 
	  */
	public void mailSent () throws IOException {
		try {
			// A line holding only "." ends the body; the server then replies with 2xx to accept
			// the message.
			mailWriter.flush();
			outStream.writeBytes(".\r\n");
			checkReply(getReply(), "2");
			checkReply(sendCommand("QUIT"), "2");
		} finally {
			close();
		}
	}
}
