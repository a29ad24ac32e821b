package ValsaFen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * This class is the core functionality to read/write PDB files.  This class
 * utilizes PDBRecord objects to store the data.
 * <table border=0 cellspacing=3 cellpadding=0>
 *<tr><td><b>Structure</b></td></tr>
 *   <tr><td width="176">Offset	<td width="153">Value
 *   <tr><td width="176">0		<td width="153">32 byte name
 *   <tr><td width="176">32		<td width="153">unsigned 16 bit flags
 *   <tr><td width="176">34		<td width="153">unsigned 16 bit version number
 *   <tr><td width="176">36		<td width="153">unsigned 32 bit creation time    
 *   <tr><td width="176">40		<td width="153">unsigned 32 bit modification time
 *   <tr><td width="176">44		<td width="153">unsigned 32 bit time of last backup
 *   <tr><td width="176">48		<td width="153">modification number
 *   <tr><td width="176">52		<td width="153">offset of app info block in DB   
 *   <tr><td width="176">56		<td width="153">offset of sort info blcok in DB
 *   <tr><td width="176">60		<td width="153">4 byte type constant
 *   <tr><td width="176">64		<td width="153">4 byte application type constant
 *   <tr><td width="176">68		<td width="153">unique ID seed
 *   <tr><td width="176">72     <td width="153">next record list ID
 *   <tr><td width="176">76		<td width="153">number of record/header in this file
 *   <tr><td width="176">78		<td width="153">the list of headers
 *   <tr><td width="176"> 	    <td width="153">2 byte gap
 *   <tr><td width="176"> 	    <td width="153">The actual record data.
 *</table>
 */

public class ValsaFen {
	/**
	 * Holds the name as read, trailing NUL padding included; writePDB truncates or pads it to
	 * exactly 32 bytes.
	 */
	String mName; /* 32 chars */
	short mFlags;
	short mVersion;
	int mModNum;
	String mType; /* 4 chars */
	String mCreator; /* 4 chars */
	/**
	 * Holds PDBRecord objects in file order; callers read this field directly.
	 */
	public Vector mRecords;
	RecordHdr mHdrs[];//only filled out when reading
	/**
	 * Starts at 0 and is applied only by addRecord, never to records loaded by readPDB.
	 */
	byte defaultRecAttr;
	/**
	 * Neither readPDB nor writePDB reads or writes this value; it only passes through the getter
	 * and setter.
	 */
	int appInfoId = 0;

	/**
	 * Leaves every field null, for a later readPDB to fill in.
	 */
	public ValsaFen() {
	}

	/**
	 * Initialize this ValsaFen.
	 * 
	 * @param name 32 character name to send to the Pilot device <b>(Will be truncated)</b>.  This name should be unique.
	 * @param flags flags for the PDB file.
	 * @param version application version
	 * @param modNum modification number of this PDB file
	 * @param type application type in 4 character format <b>(Will be truncated)</b>
	 * @param creator application creator id in 4 character format <b>(Will be truncated)</b>
	 * @param numRec initial vector size of the record set
	 * @param baseID base ID for record numbering
	 */
	public ValsaFen(String name, short flags, short version, int modNum,
			String type, String creator, int numRec, int baseID) {
		mName = name;
		mFlags = flags;
		mVersion = version;
		mModNum = modNum;
		mType = type;
		mCreator = creator;
		// numRec only sets the initial capacity; any number of records may be added later.
		mRecords = new Vector(numRec);
		// Resets the static counter for every record in every PDB created after this.
		PDBRecord.setBaseID(baseID); //unused ids start at specified base
	}

	/**
	 *Add a record to the record set for this PDB.
	 * 
	 * @param r new record
	 */
	public void addRecord(PDBRecord r) {
		// Overwrites any attributes the record already had.
		r.setAttributes(defaultRecAttr);
		// Records are written in the order they are added.
		mRecords.addElement(r);
	}

	/**
	 * Correct the field width for a String.
	 * 
	 * @param str <I>String</I> to change
	 * @param num number of characters required
	 * @param filler filling character
	 * @return the new String in the proper length.
	 */
	public static String fillField(String str, int num, char filler) {
		// Truncates long strings and pads short ones; for example ("ab", 4, '\0') gives "ab\0\0".
		if (str.length() > num)
			return str.substring(0, num);
		// A null str throws NullPointerException at length() above.
		int i = str.length();
		for (; i < num; i++)
			str += filler;
		return str;
	}
	
	/**
	 * Returns Application info Id for AppInfo stored in record 0.
	 * 
	 * @return the Application info Id for AppInfo stored in record 0.
	 */
	public int getAppInfoId() {
		return appInfoId;
	}
	
	/**
	 * Read a PDB file for this object.
	 * 
	 * @param filePath path to read data from
	 * @throws Exception
	 */
	public void readPDB(String filePath) throws Exception {
		DataInputStream in = null;
		FileInputStream fspec = null;
		byte buff[] = new byte[32];
		File mfile = null;

		try {
			mfile = new File(filePath);
			fspec = new FileInputStream(mfile);
			in = new DataInputStream(fspec);

			// A short read is not checked, and the name keeps its trailing NUL padding.
			in.read(buff, 0, 32);
			// The deprecated constructor uses 0 as the high byte for each character.
			mName = new String(buff, 0);
			mFlags = in.readShort();
			mVersion = in.readShort();
			in.readInt(); //creationTime
			in.readInt(); //modifyTime
			in.readInt(); //backupTime
			mModNum = in.readInt();
			in.readInt(); //app info
			in.readInt(); //sort info
			in.read(buff, 0, 4);
			// Hibyte 0 turns each byte into the char with the same value, 0 to 255.
			mType = new String(buff, 0, 0, 4);
			in.read(buff, 0, 4);
			mCreator = new String(buff, 0, 0, 4);
			in.readInt(); //unique id seed
			in.readInt(); //next record list id

			//get # records
			short num = in.readShort();

			// Now load the array.
			mRecords = new Vector(num);
			// A count above 32767 reads as negative, and the Vector constructor above then throws
			// IllegalArgumentException.
			mHdrs = new RecordHdr[num];
			// Taken once so every header offset is checked against the same length.
			long fileLength = mfile.length();
			for (int i = 0; i < num; i++) {
				// The second int holds the attribute byte followed by the 3-byte id; the record
				// gets them apart below.
				mHdrs[i] = new RecordHdr(in.readInt(), in.readInt());
				// An offset past the end of the file would give a wrong length below.
				if (mHdrs[i].mOffset < 0 || mHdrs[i].mOffset > fileLength)
					throw new IOException("Invalid record offset in " + filePath);
			}
			// The data loop reads records one after another from here, so the first record must
			// start right after these two bytes.
			in.readShort(); //2 zeros

			for (int i = 0; i < num; i++) {
				int length;
				// Each record runs to the next offset, and the last one runs to the end of the
				// file, so the offsets must increase.
				if (i < num - 1)
					length = mHdrs[i + 1].mOffset - mHdrs[i].mOffset;
				else {
					// Example: in a 121-byte file, a last offset of 110 gives 11 bytes.
					length = (int) mfile.length() - mHdrs[i].mOffset;
				}
				if (length < 0)
					throw new IOException("Invalid record offset in " + filePath);
				byte[] buffer = new byte[length];
				// read may return fewer bytes than asked; the count is not checked.
				in.read(buffer, 0, length);
				// Example: mID 0x40000002 gives id 2 here and attribute 0x40 below.
				PDBRecord pdbr = new PDBRecord(mHdrs[i].mID & 0x00FFFFFF, buffer, false);
				pdbr.setAttributes((byte) (mHdrs[i].mID >>> 24));
				mRecords.addElement(pdbr);

			}
		} catch (Exception e) {
			// The exception is rethrown unchanged; the finally block still closes the file.
			System.out.println("Error opening " + filePath);
			throw e;
		} finally {
			// Closing the file stream also ends the DataInputStream wrapped around it. A close
			// error is dropped so it cannot replace the original exception.
			try {
				if (fspec != null) {
					fspec.close();
				}
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * Sets Application info Id for given AppInfo.
	 * 
	 * @param appInfoId
	 */
	public void setAppInfoId(int appInfoId) {
		this.appInfoId = appInfoId;
	}

	/**
	 * Set the default attributes for all records in the file
	 * 
	 * @param defaultRecAttr new default value
	 */
	public void setDefaultRecordAttributes(byte defaultRecAttr) {
		this.defaultRecAttr = defaultRecAttr;
	}

	/**
	 * Write out a PDB file from this object.
	 * 
	 * @param filePath path to write file to
	 * @throws Exception
	 */
	public void writePDB(String filePath) throws Exception {
		DataOutputStream out = null;
		FileOutputStream fo = null;

		try {
			// Creates the file, or truncates it if it already exists.
			fo = new FileOutputStream(filePath);
			out = new DataOutputStream(fo);
		} catch (Exception e) {
			String s = "Error opening " + filePath;
			System.out.println(s);
			throw e;
		}

		try {

			//Now write the header.
			out.writeBytes(fillField(mName, 32, '\0'));
			out.writeShort(mFlags);
			out.writeShort(mVersion);
			// Converts Unix seconds to Palm seconds counted from 1904: 66 years of 365 days plus
			// 17 leap days, which adds 2082844800.
			int now = (int) ((new Date().getTime() / 1000)
					+ (66 * 31536000) + (17 * 86400));

			// Creation and modification share one timestamp.
			out.writeInt(now); //creationTime
			out.writeInt(now); //modifyTime
			out.writeInt(0); //backupTime
			out.writeInt(mModNum);
			// Zero offsets mean no app info or sort info block; appInfoId is not written.
			out.writeInt(0); //app info
			out.writeInt(0); //sort info
			out.writeBytes(fillField(mType, 4, '\0'));
			out.writeBytes(fillField(mCreator, 4, '\0'));
			out.writeInt(0); //unique id seed
			out.writeInt(0); //next record list id
			// Only the low 16 bits of the count are kept.
			out.writeShort((short) mRecords.size()); //num records

			// Compute the offsets for the headers: 78 is the size of the DB header, 8 is
			// the size of a record header, and there are 2 bytes of filler at the end.
			int offset = 80 + mRecords.size() * 8;

			//Calc header "offsets" 
			for (int i = 0; i < mRecords.size(); i++) {
				// Example: three records of 3, 3 and 11 bytes start at 104, 107 and 110.
				PDBRecord arec = (PDBRecord) mRecords.elementAt(i);
				out.writeInt(offset);
				out.writeByte(arec.getAttributes());
				// Only the low 24 bits of the id are written, after the attribute byte.
				out.writeByte((arec.getID() >> 16) & 0xFF);
				out.writeByte((arec.getID() >> 8) & 0xFF);
				out.writeByte((arec.getID() >> 0) & 0xFF);
				// Offsets and the data loop below both use getLength, so each header points at its
				// own record's bytes.
				offset += arec.getLength();
			}

			// Write the filler
			out.writeShort(0);

			//Write out the records themselves:
			for (int i = 0; i < mRecords.size(); i++) {
				PDBRecord arec = (PDBRecord) mRecords.elementAt(i);
				//write the record itself.
				out.write(arec.getData(), 0, arec.getLength());
			}
		} catch (Exception e) {
			// A failure here can leave a partly written file behind.
			System.out.println("Error writing to " + filePath);
			throw e;
		} finally {
			// Runs even after a write error, so the file is always closed.
			out.close();
		}
	}
}
