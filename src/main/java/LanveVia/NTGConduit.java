package LanveVia;

import MellaNo.Rec;

import NTG.NewsRC;
import NTG.PilotArticle;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.TextField;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.Enumeration;

import nntp.Group;
import nntp.ThreadedGroup;

import palm.conduit.Conduit;
import palm.conduit.ConfigureConduitInfo;
import palm.conduit.Log;
import palm.conduit.SyncDatabaseInfo;
import palm.conduit.SyncException;
import palm.conduit.SyncManager;
import palm.conduit.SyncProperties;


/**
* Class to define behavior of the NewsToGo Conduit.
*
* @see NTG.NewsRC
* @see NTG.PilotArticle
*/

public class NTGConduit implements Conduit, java.awt.event.WindowListener, java.awt.event.ActionListener {
    /**
     * Disposed both by OK and by closing the window; this class never creates it.
     */
    Dialog dialog;              //The configuration dialog
    TextField urlField;         //The configuration text field
    Button okButton;            //The configuration OK button.
    String path;                //The path name as supplied by HS manager
    int syncType;

    static final String PRC_URL = "http://www.palm.com/devzone/javatest.prc";
    static final String PROPS_FILE = "ntgcond.props";
    static final String NAME = "NewsToGo Conduit";

    /**
     * Saves the URL field's text to the props file before closing the dialog; write errors are
     * dropped silently.
     */
    public void actionPerformed(java.awt.event.ActionEvent ae) {
            writeURLString(urlField.getText());
            dialog.dispose();
    }

    /**
    * Called by the HotSync manager when configuring the conduit
    *
    * @param cci the conduit's configure information.
    * @return always 0.
    */

    public int configure( ConfigureConduitInfo cci){
        // Stored so that readURLString and writeURLString can find the props file under the same
        // folder later.
        path = cci.pathName;

        //ensure path exists
        File a = new File(path);
        // The folder must exist before ConduitConfigure writes the props file into it; mkdir's
        // result is not checked.
        if (a.exists() == false){
            a.mkdir();
        }
        // call the configure function from the ConduitConfigure class
       ConduitConfigure cc = new ConduitConfigure(cci, NAME, path + "\\" + PROPS_FILE);
       // Both branches return 0, so the result of the dialog never reaches the HotSync manager.
       if (cc.createDialog( ) == 0)
            return 0;
       else
            return 0;

    }

    /**
    * A helper method that deletes article records on the Pilot marked as read.
    * Also deletes the database if this newsgroup is no longer in the NewsRC file.
    *
    * @param rc the NewsRC
    * @throws SyncException
    */

    public void deleteArticles(NewsRC rc) throws SyncException{
        // Get a DbInfo of the first database of this type.
        SyncDatabaseInfo adbInfo;
        // If no database with this type and creator is found, the search throws and there is
        // nothing to clean, so the method returns quietly.
        try {
            adbInfo = SyncManager.findDbByTypeCreator(
            (byte) -128, (byte) -128,
            strSigToInt("DATA"), strSigToInt("NeTG"));
        } catch (Exception e) {
            return;
        }
        // Each pass handles one device database, and the loop ends only when the follow-up search
        // throws.
        while (true) {
            // truncate database's name at the first space
            String dbName = adbInfo.baseInfo.toString().substring(0, adbInfo.baseInfo.toString().indexOf(' '));
            // Device database names use '_' where group names use '.', so each group's name is
            // turned the same way before matching; gName is for the log.
            String gName = dbName.replace('_','.');
            boolean inPC = false;
            Enumeration a = rc.getGroups();

            Group curGroup = null;
            while (a.hasMoreElements()){
                curGroup = (Group) a.nextElement();
                if ((curGroup.getName().replace('.','_')).equalsIgnoreCase(dbName)){
                    inPC = true;
                    break;
                }

            }
            // curGroup is not null here, because inPC is set only after a matching group was
            // assigned.
            if (inPC){
                int dbHandle = openRemoteDatabase(dbName);

                Log.out("NTG: deleting read articles in news group " + dbName);
                boolean done = false;
                // Read all modified records in the database until
                // no more records are found.

                while (!done) {

                    Rec xRec=new Rec(0, 0);

                    try
                    {
                        // Records the device has marked as modified count as read; they are
                        // deleted one at a time until the read throws IOException, which ends the
                        // loop.
                        SyncManager.readNextModifiedRec(dbHandle, xRec);
                        //This record has been read, so delete it.
                        SyncManager.deleteRecord(dbHandle, xRec);
                    }

                    catch (IOException e)
                    {
                        done = true;
                    }

                }
                SyncDatabaseInfo dbInfo = SyncManager.readOpenDbInfo(
                            (byte) 64, (byte) dbHandle);
                // Records the group's size on the device, without the deleted records, so the
                // later retrieve step can use it.
                curGroup.setSize(dbInfo.dataBytes); //Set the size of the group
                SyncManager.closeDB(dbHandle);
            }
                else {
                    // The group is gone from the PC newsrc, so its whole device database is
                    // removed.
                    SyncManager.deleteDB(dbName, 0);
                    Log.out("NTG: deleted a group on your Pilot no longer found in the PC configuration file: " + gName);
                }
            // get next database info
            try {
                // Unlike the first search, the second flag is 0, which continues the search
                // instead of starting it again.
                adbInfo = SyncManager.findDbByTypeCreator(
                    (byte) -128, (byte) 0,
                    strSigToInt("DATA"), strSigToInt("NeTG"));
            } catch (Exception e) {
            return;
            }
        }
    }

    /**
    * Returns the name of the conduit.
    *
    * @return the name of the conduit.
    */

    public String name() {
       // Differs from NAME, which is the label shown in the configuration dialog.
       return "NetCond";
    }

    /**
    * Called by the HotSync manager when it is ready to synchronize, this method gets the newsgroups from the NewsRC file and synchronizes the newsreader files on the device.
    *
    * @param sp the conduit's synchronization properties.
    */

    public void open(SyncProperties sp) {
        path = sp.pathName;
        ConduitConfigure cc = new ConduitConfigure(null, NAME, path + "\\" + PROPS_FILE);
        String setting = cc.readProps();

        // Any value other than "Do Nothing" syncs normally, including an unknown one.
        if (setting.equals(ConduitConfigure.SYNC_SYNC))
            syncType = sp.syncType;
        else if (setting.equals(ConduitConfigure.SYNC_NOTHING)){
            // Returns before Log.startSync, so nothing is logged and no newsrc work is done.
            syncType = 6;
            return;
        }
        else
            syncType = sp.syncType;

        // Set log file so that user can view log info.
        Log.startSync();
        // The order matters: read articles are purged first, then groups are fetched, the newsrc
        // is saved, and only then are new articles written. Writing before the purge would delete
        // the fresh records.
        try{

            NewsRC a = new NewsRC(sp.pathName + "\\" + "newsrc.txt");
            System.out.println("NTG: retrieving newsrc-txt...");
            a.read();
            System.out.println("NTG: Done reading newsrc-txt.");
            System.out.println("NTG: deleting read articles on device...");
            deleteArticles(a);
            System.out.println("NTG: Done deleting read articles.");
            System.out.println("NTG: retrieving groups...");
            a.retrieve();
            System.out.println("NTG: Done retrieving groups.");
            System.out.println("NTG: updating newsrc-txt...");
            a.update();
            System.out.println("NTG: Done updating newsrc.");
            System.out.println("NTG: writing groups to device...");
            writeGroups(a.getGroups());
            System.out.println("NTG: Done writing groups.");

        } catch (Exception e) {
            // Any failure stops the remaining steps, but endSync still runs.
            Log.err("NewsToGo has encountered an error:" + e.toString());
        }
        Log.endSync();
        Log.out("OK NTGCond");
    }

    /**
    * Method that opens a database that corresponds to a certain newsgroup on the Pilot device and returns the handle
    *
    * @param dbName the name of the newsgroup corresponding to this database
    * @return an integer handle to the database
    * @throws SyncException
    */

    public int openRemoteDatabase(String dbName) throws SyncException {
        // Both dotted group names and names that already use '_' map to the same device name.
        dbName = dbName.replace('.','_');
        int dbHandle = 0;
        try {
            dbHandle = SyncManager.openDB(dbName, 0, 224);
        }
            catch (SyncException e){
                // dbHandle is still 0 whenever openDB threw, so this branch cannot run and every
                // open failure leads to creating the database.
                if (dbHandle != 0){
                    SyncManager.closeDB(dbHandle);
                    Log.err(e.toString());
                    throw e;
                }

                try {
                    dbHandle = SyncManager.createDB(strSigToInt("NeTG"), 0, 0,
                        dbName,
                        strSigToInt("DATA"));
                    Log.out("Created new news database on device:" + dbName);
                } catch (SyncException e2){
                    Log.err("Couldn't create news file on device:" + e2.toString());
                    throw e2;
                 }
            }
        return dbHandle;
    }

    //Read a file from the local filesystem.
    /**
    * Reads a file from the local file system
    *
    * @param URLString filename
    * @return DataInputStream the file converted into a DataInputStream
    * @throws IOException
    * @throws FileNotFoundException
    */

    public DataInputStream readFileBytes(String URLString) throws IOException, FileNotFoundException {
      // The caller owns the returned stream and must close it.
      FileInputStream in = null;

      File inFile = new File(URLString);
      in = new FileInputStream(inFile);

      DataInputStream sin = new DataInputStream(in);
      return sin;

    }

    //Read a file from a remote server.
    /**
    * Reads a file from a remote server.
    *
    * @param URLString URL of the file
    * @return DataInputStream the file converted into a DataInputStream
    * @throws IOException
    */

    DataInputStream readUrlBytes(String URLString) throws IOException {
        // The whole body is buffered in memory, so the caller gets a stream that does not depend
        // on the connection.
        InputStream turl;
        URL url = new URL(URLString);
        turl = url.openConnection().getInputStream();

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte data[] = new byte[1024];
      int i = 0;

      try {
         do {
            try {
               i = turl.read(data);
            } catch (InterruptedIOException ex) {
               // A timeout keeps any partial bytes and reads again, since only -1 ends the loop.
               i = ex.bytesTransferred;
            }

            if (i > 0)
               out.write(data, 0, i);

         } while (i >= 0);
      } catch (IOException ex) {
         turl.close();
         throw ex;
      }

      // Errors while closing are ignored because all the data has already been copied.
      try {
         turl.close();
         out.flush();
         out.close();
      } catch (IOException ex) {
      }


      return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));

    }

    /**
    * Retrieves the URL to synchronize from the config file, or the default PRC URL otherwise
    *
    * @return URL to synch
    */

    public String readURLString(){
        // A missing or unreadable props file falls back to PRC_URL.
        String URLString = "";

        try (FileInputStream is = new FileInputStream(path + "\\" + PROPS_FILE)) {
            DataInputStream in = new DataInputStream(is);

            // Expects the modified-UTF format produced by writeURLString.
            URLString = in.readUTF();

        }
        catch (IOException e) {
            //use default PRC location
            URLString=PRC_URL;
        }

        return URLString;
    }

    // int conversion for SigSwap types. s MUST be 4 chars!
    static int strSigToInt(String s){
        // Packs four chars big-endian, e.g. "DATA" becomes 'D'<<24 | 'A'<<16 | 'T'<<8 | 'A'. Only
        // the low 8 bits of each char are meant to be used. A string shorter than 4 chars throws.
        return
            (s.charAt(0) << 24) +
            (s.charAt(1) << 16) +
            (s.charAt(2) << 8) +
            s.charAt(3);
    }


    public void windowActivated(java.awt.event.WindowEvent we) {}

    public void windowClosed(java.awt.event.WindowEvent we) {}

    public void windowClosing(java.awt.event.WindowEvent we) {
        dialog.dispose();
    }

    public void windowDeactivated(java.awt.event.WindowEvent we) {}

    public void windowDeiconified(java.awt.event.WindowEvent we) {}

    public void windowIconified(java.awt.event.WindowEvent we) {}

    public void windowOpened(java.awt.event.WindowEvent we) {}

    //Write out a record
    /**
    * Writes out a PilotArticle node and all its descendants to a database on the device
    *
    * @param pa the PilotArticle node
    * @param dbHandle the handle to the database on the Pilot that this node is to be added to
    * @throws IOException
    */

    public void writeArticle(PilotArticle pa, int dbHandle) throws IOException {
        Rec yRec = new Rec(0, 0);
        // An id of 0 asks the device to assign a new record id.
        yRec.setId(0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pa.writeData(new DataOutputStream(out));
        yRec.setData(out.toByteArray());

        SyncManager.writeRec(dbHandle, yRec);

        Enumeration e = pa.getChildren();
        while (e.hasMoreElements()) {
            writeArticle((PilotArticle) e.nextElement(), dbHandle);
        }

    }

    //Write out the transferred group's contents.
    /**
    * Writes out the records that have been downloaded from the Usenet server to the appropriate newsreader databases on the Pilot device.
    *
    * @param groups the groups to write to the device
    * @throws SyncException
    * @throws IOException
    */

    public void writeGroups(Enumeration groups) throws SyncException, IOException {

        while(groups.hasMoreElements()){
            ThreadedGroup group = (ThreadedGroup)groups.nextElement();

            int dbHandle = openRemoteDatabase(group.getName());
            // A byte thread id wraps after 127 top-level threads.
            byte i=0;
            Enumeration a = group.getThreads();
            try {
                while (a.hasMoreElements()){
                    PilotArticle pa = (PilotArticle)a.nextElement();
                    // The whole thread gets the root's thread id; its descendants are written right
                    // after it in the same database.
                    pa.setThreadID(i);
                    writeArticle(pa,dbHandle);
                    i++;
                }
            } finally {
                SyncManager.closeDB(dbHandle);
            }

        }

    }

    public void writeURLString(String a){

        try (FileOutputStream os = new FileOutputStream(path + "\\" + PROPS_FILE)) {
            DataOutputStream out = new DataOutputStream(os);
            out.writeUTF(a);
        }
        catch (IOException e) {
        }

    }

}
