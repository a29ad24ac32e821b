package ValsaFen;

/**
 * This class allows for quick access to the headers of the PDB records
 */

class RecordHdr {
	/**
	 * mID holds the raw second header int, which includes the attribute byte.
	 */
	int mOffset, mID;

	/**
	 * Create a record header.
	 * @param offs offset location
	 * @param id new ID to use
	 */
	public RecordHdr(int offs, int id) {
		UpdateRecordHdr(offs, id);
	}
	
	/**
	 * @param offs offset location
	 * @param id new ID to use
	 */
	public void UpdateRecordHdr(int offs, int id) {
		mOffset = offs;
		mID = id;
	}
}
