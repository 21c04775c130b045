package biz.telderia.swim;

import java.io.File;
import java.net.Socket;

/** Starts stubs/StubServer.java on 127.0.0.1:443 once for the test JVM. */
public final class Stubs {

  private static Process server;

  public static synchronized void start() throws Exception {
    if (server != null || listening()) {
      return;
    }
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    server = new ProcessBuilder(java, "stubs/StubServer.java").inheritIO().start();
    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    for (int i = 0; i < 300 && !listening(); i++) {
      Thread.sleep(100);
    }
  }

  private static boolean listening() {
    try (Socket socket = new Socket("127.0.0.1", 443)) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
