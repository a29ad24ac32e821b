package ValsaFen;

/**
 * This class provides data structure storage for a Palm file
 */
 
class ReadPDB extends ValsaFen
{	
	/**
	 * Construct a PDB object from a file.
	 * 
	 * @param filePath path to read in data from
	 * @throws Exception
	 */
	public ReadPDB(String filePath) throws Exception {
		// Any read failure reaches the caller through readPDB.
		readPDB(filePath);
	}
}
