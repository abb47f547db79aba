/*
 * Stand-in of the weather upload server of the Wunderground formatter (none is reached from this
 * machine): a small HTTP server on localhost that prints each request (method and address with its
 * query) on standard output and answers it "200 success". Given a status and a text, it answers
 * every request with them instead, e.g. 401 unauthorized.
 *
 * Usage: java -cp stubs/target/classes stubs.UploadServer <port> [status text]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Answers every request with the same status and text. */
public class UploadServer {
  public static void main(String[] args) throws IOException {
    int status = args.length > 2 ? Integer.parseInt(args[1]) : 200;
    String text = args.length > 2 ? args[2] : "success";
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      byte[] body = (text + "\n").getBytes(StandardCharsets.US_ASCII);
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(body);
      }
    });
    server.start();
    System.out.println("# upload stand-in listening on port " + server.getAddress().getPort());
  }
}
