/*
 * Makes sure something answers on loopback port 8089, launching the stub server with the running
 * test's own java binary when nothing does. The launched process is destroyed when the JVM shuts
 * down.
 */
package zennotec.launcher.orbitui;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;

/** Starts stubs/server/StubServer.java on the port of Constants.BASE_URL (8089) unless it already listens. */
public final class StubServerProcess {

    /**
     * Synchronized, so two callers cannot both find the port closed and start two servers.
     */
    public static synchronized void ensureRunning() throws Exception {
        if (listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "stubs/server/StubServer.java", "8089").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 100 times at 200 ms, about 20 s in all, and returns without error even if
        // the port never opens.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), 8089)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
