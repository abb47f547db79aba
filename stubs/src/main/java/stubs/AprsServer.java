/*
 * Stand-in of an APRS-IS server (none is reached from this machine): a small TCP server on
 * localhost for the APRS formatter. It greets, answers the login line and prints each report line
 * it receives on standard output, answering it with a comment line as a server's keep-alive. Given
 * an answer, it answers the login with that text instead, e.g. an error response of the
 * formatter's aprs.formatter.error.responses.
 *
 * Usage: java -cp stubs/target/classes stubs.AprsServer <port> [login answer]
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/** Serves one APRS-IS client at a time. */
public class AprsServer {
  public static void main(String[] args) throws IOException {
    String answer = args.length > 1 ? args[1] : null;
    try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
        InetAddress.getLoopbackAddress())) {
      System.out.println("# APRS-IS stand-in listening on port " + server.getLocalPort());
      while (true) {
        try (Socket client = server.accept()) {
          serve(client, answer);
        } catch (IOException failure) {
          System.out.println("# " + failure);
        }
      }
    }
  }

  private static void serve(Socket client, String answer) throws IOException {
    BufferedReader in = new BufferedReader(
        new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
    OutputStream out = client.getOutputStream();
    send(out, comment());
    String line;
    while ((line = in.readLine()) != null) {
      if (line.startsWith("user ")) {
        // "user <call> pass <passcode> vers <software> <version>"
        String[] words = line.split(" ");
        String call = words.length > 1 ? words[1] : "";
        send(out, answer != null ? answer : "# logresp " + call + " verified, server STANDIN");
      } else if (!line.isEmpty()) {
        System.out.println(line);
        send(out, comment());
      }
    }
  }

  private static String comment() {
    return "# APRS-IS stand-in " + new Date();
  }

  private static void send(OutputStream out, String line) throws IOException {
    out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
    out.flush();
  }
}
