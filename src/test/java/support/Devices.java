package support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs the device stand-in, java stubs/EnetDevice.java stubs/devices.txt, for one test. */
public class Devices {
  private static Process process;

  /** Starts a new stand-in, its devices as the list gives them, and waits until it listens. */
  public static void start() throws Exception {
    stop();
    process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/EnetDevice.java", "stubs/devices.txt").redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String line = out.readLine();
    if (line == null || !line.startsWith("EnetDevice:"))
      throw new IllegalStateException("device stand-in did not start: " + line);
    Thread drain = new Thread(() -> {
      try {
        while (out.readLine() != null) {
        }
      } catch (IOException e) {
      }
    });
    drain.setDaemon(true);
    drain.start();
  }

  public static void stop() throws InterruptedException {
    if (process != null) {
      process.destroy();
      process.waitFor();
      process = null;
    }
  }
}
