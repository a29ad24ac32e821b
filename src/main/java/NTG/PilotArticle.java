package NTG;

import CydaVex.CydaVexCompressor;

import ValsaFen.PDBRecord;
import ValsaFen.ValsaFen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import nntp.ThreadedArticle;

/**
 * Represents a single article stored in the Palm's newsgroup architecture.
 * <p>
 * Operations:
 * <ul>
 * <li>Conversion to string format
 * <li>Write to ValsaFen record
 * <li>Write to stream
 * </ul>
 *
 * @see Article
 * @see NewsRC
 */
public class PilotArticle extends ThreadedArticle {
	// ------------------------------------------------------------
	//  INSTANCE VARIABLES
	// ------------------------------------------------------------
	byte threadID;

	// ------------------------------------------------------------
	//  METHODS
	// ------------------------------------------------------------
	public PilotArticle (String header, String text) {
		super(header, text);
	}
	/**
	 * Returns the data stream to send to the device.  Always returns null.
	 *
	 * @return DataOutputStream
	 * @see     PDBRecord
	 */
	public DataOutputStream getData() {
		// Callers must use writeData() or writeToPDB() for record bytes.
		return null;
	}

	/**
	 * Returns the subject, sender and date of the article.
	 *
	 * @return String containing subject, name, date information
	 */
	public String getHeader() {
		super.getHeader();
		// Each header is followed by a newline, so the result always ends in one.
		return super.getHeaderNamed ("Subject") + "\n" + super.getHeaderNamed ("From") + "\n" + super.getHeaderNamed ("Date") + "\n";
	}

	public byte getThreadID() {
		return threadID;
	}

	/**
	 * Recurses into every descendant so an entire thread shares one ID.
	 */
	public void setThreadID (byte threadID) {
		this.threadID = threadID;
		Enumeration e = getChildren();
		while (e.hasMoreElements()) {
			PilotArticle a = (PilotArticle) e.nextElement();
			a.setThreadID (threadID);
		}
	}

	/**
	 * Returns the size of the article, in bytes, including the Pilot-specific information (thread ID, level, etc.)
	 *
	 * @return long the size in bytes.
	 */
	public long size() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream (baos);

		try {
			writeData (dos);
			// The size includes the fixed 44-byte header plus the compressed text, not the raw
			// text length.
			return baos.size();
		} catch (IOException e) {
			System.err.println ("Error while trying to compute PilotArticle size: " + this.getHeader());
			// Falls back to the parent's size so a write failure still yields a number.
			return super.size();
		}
	}

	public void writeData (DataOutputStream dos) throws IOException {
		char upper, lower;
		int filler = 0;
		StringBuffer s;

		// Let the length of the uncompressed text be l.
		int l = getText().length();
		// Lower byte of the uncompressed text length.
		lower = (char) (l & 0x00ff);
		// Upper byte of the uncompressed text length.
		upper = (char) ((l & 0xff00) >> 8);

		// Second half of the header line...
		// Get the Subject: line of the article.
		s = new StringBuffer (getHeaderContents ("Subject"));
		// The subject is cut or padded with zero chars to 38, giving a fixed 44-byte header: 6
		// bytes then 38 subject bytes, one byte a character.
		s.setLength (38);

		// One byte a character, so the byte count matches the character count in the header.
		ByteArrayInputStream bais = new ByteArrayInputStream (getText().getBytes("ISO-8859-1"));
		// Write the record header: level, thread ID, two filler bytes, text length and subject.
		dos.write (getLevel());
		dos.write (getThreadID());
		dos.write (filler);
		dos.write (filler);
		dos.write (upper);
		dos.write (lower);
		dos.write (s.toString().getBytes("ISO-8859-1"));
		CydaVexCompressor b = new CydaVexCompressor();

		// Compress.
		b.compress (bais, dos);
	}

	/**
	 * Writes this article and then recursively all descendants, each record holding its own copy
	 * of the bytes.
	 */
	public void writeToPDB (ValsaFen database) throws IOException {
		byte io[];

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeData (new DataOutputStream (baos));

		io = baos.toByteArray();
		database.addRecord (new PDBRecord (io, true));

		Enumeration e = getChildren();
		while (e.hasMoreElements()) {
			PilotArticle a = (PilotArticle) e.nextElement();
			a.writeToPDB (database);
		}  // end while(getChildren().hasMoreElements())
	}

}  // end PilotArticle
