// Stand-in for the Palm conduit API (see Conduit): the HotSync log, printed to the console.
package palm.conduit;

public class Log {
    public static void startSync() {
        System.out.println("HotSync log: sync started");
    }

    public static void endSync() {
        System.out.println("HotSync log: sync ended");
    }

    public static void out(String msg) {
        System.out.println(msg);
    }

    public static void err(String msg) {
        System.err.println(msg);
    }
}
