package ValsaFen;

/**
 * This class provides the core functionality needed to access records within a PDB file.
 * Records come in multiple different varieties based on the type of PDB file being 
 * accessed.
 */

public class PDBRecord {
  /**
   * A counter shared by all records; it gives automatic ids in the order records are created.
   */
  static int mBaseID;
  
  byte[] mData;
  byte mAttr = 0;
  int mID;

  /**
   * Initialize constants for record.
   * 
   * @param data data for record
   * @param fNeedUniqueID flag signifying that the data must be copied into a new array
   */
  public PDBRecord(byte[] data, boolean fNeedUniqueID) {
	// Consumes a base id even when a later constructor overwrites mID.
	mID = mBaseID++;
	
	//see if we need to copy the variable
	if (fNeedUniqueID) {
      mData = new byte[data.length];  
	  for(int i=0;i<data.length;i++)
        mData[i] = data[i];
	}
	else
	  mData = data;
  }
  
  /**
   * Initialize constants for record.
   * 
   * @param id initial ID for the record
   * @param data data for record
   * @param fNeedUniqueID flag signifying that the data must be copied into a new array
   */
  public PDBRecord(int id, byte[] data, boolean fNeedUniqueID) {
	this(data, fNeedUniqueID);
	// Overrides the automatic id, but mBaseID still moves forward.
	mID = id;
  }  
  
  /**
   * Initialize constants for record.
   * 
   * @param id initial ID for the record
   * @param str initial data for the record
   */
  public PDBRecord(int id, String str) {
	this(str);
	mID = id;
  }
  
  /**
   * Initialize constants for record.
   * 
   * @param str initial data for the record
   */
  public PDBRecord(String str) {
	mID = mBaseID++;
	mData = new byte[str.length()];
	// The deprecated getBytes keeps only the low byte of each char; characters above 0xFF are cut
	// down.
	str.getBytes(0, str.length(), mData, 0);
  }
  
  /**
   * Query the attributes of the record.
   * 
   * @return the attributes of the record.
   */
  public byte getAttributes() {
    return mAttr;	  
  }
  
  /**
   * Return the data for the record.
   * 
   * @return the data for the record.
   */
  public byte[] getData() {
    // Returns the internal array, not a copy.
    return mData;	  
  }
  
  /**
   * Query the ID of the record.
   * 
   * @return The ID of the record.
   */
  public int getID() {
    return mID;
  }
  
  /**
   * Query the length of the record.
   * 
   * @return The length of the record.
   */
  public int getLength() {
    if (mData != null)
      return mData.length;
    else
      return 0;
  }
  
  /**
   * Modify the attributes of the record.  Attributes control where and if the record is removed.
   * 
   * @param attr new attributes of the record.
   */
  public void setAttributes(byte attr) {
    mAttr = attr;
  }
  
  /**
   * Set the base ID for the record.  However, the high byte of the value is masked.
   * 
   * @param baseId base ID for the record
   */
  public static void setBaseID(int baseId) {
	// Only 24 bits are kept because a PDB record header stores the id in 3 bytes.
	mBaseID = baseId & 0x00FFFFFF;
  }
  
  /**
   * Modify the data of the record.
   * 
   * @param data new data for the record
   */
  public void setData(byte[] data) {
	mData = data;
  }
}
