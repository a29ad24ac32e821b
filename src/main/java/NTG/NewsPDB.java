package NTG;

import ValsaFen.ValsaFen;

import java.util.Vector;

/**
 * Subclassed from ValsaFen to implement News-specific PDB features it supports.
 *
 * @see ValsaFen
 * @see PilotArticle
 */
class NewsPDB extends ValsaFen {
	// ------------------------------------------------------------
	//  INSTANCE VARIABLES
	// ------------------------------------------------------------
	Vector groups;

	// ------------------------------------------------------------
	//  METHODS
	// ------------------------------------------------------------
	/**
	 * Creates an empty NewsPDB object.
	 */
	public NewsPDB() {
	}

	/**
	 * Creates a new NewsPDB object.
	 *
	 * @param groups Vector of the groups for which articles will be written.
	 */
	public NewsPDB(Vector groups, String name, short flags, short version, int modNum, String type, String creator, int numRec, int baseID) {
		// Header fields pass straight to ValsaFen; groups is kept only for the table of
		// contents.
		super(name, flags, version, modNum, type, creator, numRec, baseID);
		this.groups = groups;
	}

	/**
	 * Writes the table of contents.
	 */
	public void write() {
		// Create the table of contents.
		writeTOC();
	}

	/**
	 * Empty body, so write() currently adds nothing to the database.
	 */
	private void writeTOC() {
	}
}
