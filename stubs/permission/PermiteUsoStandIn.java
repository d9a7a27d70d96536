/*
 * Stand-in for the module-permission server (see README, "Stand-ins"). It answers
 * GET /permiteuso?cnpj=... with {"permitir": false} for every CNPJ: the module is never allowed,
 * and nothing makes it answer otherwise.
 *
 * Run: java stubs/permission/PermiteUsoStandIn.java <port>
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PermiteUsoStandIn {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8099");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/permiteuso", exchange -> {
            byte[] body = "{\"permitir\": false}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Module-permission stand-in (always refuses) on port " + port);
    }
}
