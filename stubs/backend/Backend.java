/*
 * Stand-in for the server that receives what the SDK sends. It accepts every POST, keeps it
 * as one line (path, Authorization header, body), prints that line and answers 200.
 * Run it alone with: java stubs/backend/Backend.java 8080
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Backend {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * Starts the server on the loopback address; port 0 takes any free port
     *
     * @return the port it listens on
     */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String line = exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body;
                received.add(line);
                System.out.println(line);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend listening on port " + new Backend().start(Integer.parseInt(args[0])));
    }
}
