package NTG;

import ValsaFen.ValsaFen;

import com.ibm.webrunner.beanworks.net.NNTPClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.Enumeration;

import nntp.Group;
import nntp.ThreadedGroup;

/**
 * News to Go.  This class is responsible for starting the news updating process:
 * <p>
 * 1.  Reads the list of newsgroups.
 * 2.  Generates the threaded lists.
 *
 * @see NewsRC
 * @see ThreadedGroup
 */
public class     NewsToGo {
	// ------------------------------------------------------------
	//  STATIC VARIABLES
	// ------------------------------------------------------------
	static String outputPath = "";

	// ------------------------------------------------------------
	//  METHODS
	// ------------------------------------------------------------
	public static void main(String args[]) throws Exception, IOException {
		// Local variables
		NewsRC newsRC = null;
		// db holds the database name derived from each group.
		ThreadedGroup g; String db;

		// Handle the arguments.
		System.out.println ("NewsToGo PalmPilot database generator");
		System.out.println ("Copyright(c) Jordan Vale, 1998");
		// With any argument count other than one, printUsage() exits the process, so newsRC is
		// never null below.
		switch (args.length) {
		case 1:
			newsRC = new NewsRC(args[0]);
			break;
		default:
			printUsage();
		}  // end switch(args.length)

		// Article numbers are saved to the newsrc file only after every PDB is written, so a
		// failure midway leaves the old numbers and content is fetched again next run.
		newsRC.read();
		newsRC.retrieve();

		Enumeration en = newsRC.getGroups();
		while (en.hasMoreElements()) {
			g = (ThreadedGroup) en.nextElement();

			// Dots become underscores, e.g. comp.lang.java gives comp_lang_java and the file
			// comp_lang_java.pdb.
			db = g.getName().replace('.', '_');
			ValsaFen pdb = new ValsaFen(db, (short) 0, (short) 0, 0, "DATA", "NeTG", 1, 1);

			Enumeration threads;
			PilotArticle a;
			// A byte, so after 127 threads the ID wraps negative, and repeats after 256.
			byte threadID = 0;
			threads = g.getThreads();
			while (threads.hasMoreElements()) {
				a = (PilotArticle) threads.nextElement();
				// Threads are written in order, each top article followed by all its descendants.
				a.setThreadID(threadID);  // Set the thread ID of the article and all its children
				a.writeToPDB(pdb);
				threadID++;
			}

			String filename = Paths.get(outputPath, db + ".pdb").toString();
			System.out.print ("Writing Pilot PDB file " + filename + "...");
			pdb.writePDB (filename);
			System.out.println ("Done.");
		}

		System.out.print ("Updating news-rc file " + args[0] + "...");
		newsRC.update();
		System.out.println ("Done.");
	}

	public static void printUsage() {
		System.out.println ("Usage:  NewsToGo news-rc-file");
		System.exit(1);
	}

	public void processGroup(String name, NNTPClient client, ValsaFen database) {
	}  // end processGroup()

	public static void setOutputPath(String path) {
		outputPath = path;
	}

	/**
	 * Unlike NewsRC.update(), the size limit is written unconverted in bytes.
	 */
	public static void updateNewsRC(Enumeration groupsEnum, PrintWriter writer) throws IOException {
		Group g;
		while (groupsEnum.hasMoreElements()) {
			g = (Group) groupsEnum.nextElement();
			writer.print(g.getServer() + " " + g.getName() + " ");
			writer.print(g.getCurrentArticleNumber() + " ");
			writer.println(g.getSizeLimit());
			writer.flush();
		}
	}

}  // end NewsToGo class
