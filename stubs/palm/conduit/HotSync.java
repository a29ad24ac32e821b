// Stand-in for the HotSync Manager (see Conduit): creates the named conduit and calls configure or
// open on it, as the HotSync Manager does; the handheld is SyncManager's, empty at each start.
package palm.conduit;

public class HotSync {
    public static void main(String[] args) throws Exception {
        if (args.length != 3 || !(args[1].equals("configure") || args[1].equals("sync"))) {
            System.out.println("Usage:  HotSync CONDUIT_CLASS configure|sync FOLDER");
            System.exit(1);
        }
        Conduit conduit = (Conduit) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        if (args[1].equals("configure")) {
            ConfigureConduitInfo info = new ConfigureConduitInfo();
            info.pathName = args[2];
            conduit.configure(info);
        } else {
            SyncProperties props = new SyncProperties();
            props.pathName = args[2];
            conduit.open(props);
            for (SyncManager.Database db : SyncManager.databases.values()) {
                System.out.println("Handheld database " + SyncManager.info(db).baseInfo);
            }
        }
        // The configure dialog's frame would keep the program running.
        System.exit(0);
    }
}
