/*
 * Stand-in for the ad config server, which can't be had here. Answers
 * GET /client/channel/loadAdConf?appKey=K&channel=C with the file DIR/K/C.json, else 404.
 * Run: java stubs/com/zeus/sdk/ad/stub/ConfigServer.java PORT DIR
 */
package com.zeus.sdk.ad.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/client/channel/loadAdConf", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            Path file = dir.resolve(String.valueOf(query.get("appKey"))).resolve(query.get("channel") + ".json");
            boolean found = Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "no config".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("ad config server on 127.0.0.1:" + args[0] + ", serving " + args[1]);
    }
}
