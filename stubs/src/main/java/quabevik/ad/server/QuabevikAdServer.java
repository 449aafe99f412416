/*
 * Stand-in for the ad SDK's server, which can't be had; it runs on this machine. "/start_" answers
 * with start_data.json from its folder, Base64-encoded on one line, as QuabevikSDKService decodes
 * it; every request, the log requests of "/log_" among them, is printed. From the checkout's root:
 *   java stubs/src/main/java/quabevik/ad/server/QuabevikAdServer.java [port] [folder]
 * (8787 and stubs/adserver by default: the port that alarmi's manifest names).
 */
package quabevik.ad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public class QuabevikAdServer {
    public static HttpServer start(int port, final Path folder, final PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/start_", exchange -> {
            out.println(exchange.getRequestURI());
            reply(exchange, Base64.getEncoder().encode(Files.readAllBytes(folder.resolve("start_data.json"))));
        });
        server.createContext("/log_", exchange -> {
            out.println(exchange.getRequestURI());
            reply(exchange, "ok".getBytes());
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/adserver");
        start(port, folder, System.out);
        System.out.println("ad server stand-in on 127.0.0.1:" + port + ", start data from " + folder);
    }
}
