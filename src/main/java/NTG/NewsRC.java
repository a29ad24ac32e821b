package NTG;

import ObneRex.Assert;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import nntp.Group;
import nntp.ThreadedGroup;

/**
 * Loads a newsgroup file (newsrc) containing a list of newsgroups, and the most recent article read in that group.
 *
 * @see Group
 * @see ThreadedGroup
 */
public class NewsRC {
	// ------------------------------------------------------------
	//  INSTANCE VARIABLES
	// ------------------------------------------------------------
	// Name of the newsrc file.
	String fileName;
	File file;

	// Vector of Group objects.
	Vector groups;

	// ------------------------------------------------------------
	//  METHODS
	// ------------------------------------------------------------
	/**
	 * Creates a newly initialized NewsRC.
	 * @param fileName the path of the newsgroup file
	 */
	public NewsRC(String fileName) throws FileNotFoundException {
		// Only records the path; the file is not opened until read() or update().
		this.fileName = fileName;
		file = new File(fileName);
	}

	/**
	 * Returns an enumeration of the newsgroups defined by the NewsRC object.
	 *
	 * @return Enumeration of newsgroups in the order they were specified in the newsrc file
	 */
	public Enumeration getGroups() {
		// groups is null until read() runs, so calling this first throws NullPointerException.
		return groups.elements();
	}

	/**
	 * Reads the newsrc file, creating ThreadedGroups with the file's contents.
	 *
	 * @see ThreadedGroup
	 */
	public void read() throws IOException {
		// A missing file surfaces here as FileNotFoundException, not in the constructor.
		FileInputStream fis = new FileInputStream(file);
		DataInputStream reader = new DataInputStream(fis);
		String line;
		Group g;
		// Each read() replaces the list, so calling it twice does not duplicate groups.
		groups = new Vector();

		// File format: servername groupname articleNumber sizeLimitInKB

		try {
			while ((line = reader.readLine()) != null) {
				// Fields are split on whitespace, so group and server names cannot contain spaces.
				StringTokenizer tokens = new StringTokenizer(line);
				// Each line must have exactly four fields.
				Assert.assert_(tokens.countTokens() == 4, "Invalid line in newsgroup file: " + line);

				g = null;
				String server = tokens.nextToken();
				String group = tokens.nextToken();
				String articleNumber = tokens.nextToken();
				String sizeLimit = tokens.nextToken();
				// The file stores the limit in KB; it is held in bytes, e.g. 512 becomes 524288. A
				// non-numeric field throws NumberFormatException.
				g = new ThreadedGroup(group, server, Integer.parseInt(articleNumber), Long.parseLong(sizeLimit) * 1024, new PilotArticleFactory());
				Assert.assert_(g != null);

				groups.addElement(g);
			}
		} finally {
			// Closed also when a line fails to parse.
			fis.close();
		}
	}

	public void removeGroup (Group g) {
		groups.removeElement (g);
	}

	/**
	 * A failed retrieve is reported and the group is still threaded, so earlier content keeps
	 * being processed.
	 */
	public void retrieve() throws IOException {
		Enumeration groupsEnum = groups.elements();
		ThreadedGroup g;

		while (groupsEnum.hasMoreElements()) {
			g = (ThreadedGroup) groupsEnum.nextElement();
			// A group already at or over its byte limit is skipped entirely, including threading.
			if (g.getSize() >= g.getSizeLimit()) {
				System.out.println("Size limit for group " + g.getName() + " exceeded;  new content not retrieved.");
				continue;
			}

			System.out.println("Retrieving group " + g.getName() + " on server " + g.getServer());
			// Retrieve new content.
			try {
				g.retrieve();
			} catch (IOException e) {
				System.err.println("***NewsToGo has encountered an error:");
				System.err.println(e.toString());
			}  // end catch(IOException)
			System.out.print("Threading...");
			System.out.flush();
			g.thread();
			System.out.println("Done.");
		}  // end while()
	}  // end retrieve()


	/**
	 * Truncates the newsrc file first; groups must already be loaded by read().
	 */
	public void update() throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		PrintWriter writer = new PrintWriter(fos, true);
		Enumeration groupsEnum = groups.elements();
		Group g;
		while (groupsEnum.hasMoreElements()) {
			g = (Group) groupsEnum.nextElement();
			writer.print(g.getServer() + " " + g.getName() + " ");
			writer.print(g.getCurrentArticleNumber() + " ");
			// Converts bytes back to KB so the file round-trips with read(); integer division
			// drops any remainder, and no limit is written as 0 again.
			writer.println(g.getSizeLimit() == Long.MAX_VALUE ? 0 : g.getSizeLimit() / 1024);
			writer.flush();
		}
		fos.close();
	}

}  // end NewsRC class
