/*
 * Test HTTP server on a loopback port that serves stub files and per-test edited pages. Pages put
 * by variant take precedence over files on disk, and paths ending in a slash serve that folder's
 * index.html. HTML bodies have their fixed localhost link prefix rewritten to base, so links in a
 * page lead back to this server.
 */
package com.evvatix.pingrann4;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

/**
 * Serves the pin pages and media of stubs/pinterest on a free loopback port, with their
 * http://localhost:8000 links pointing here, and the pages that a test puts.
 */
public class PinServer implements AutoCloseable {
    public final String base;
    private final HttpServer server;
    /**
     * Filled by the test thread and read by the server's handler thread, hence the concurrent map.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();

    public PinServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = pages.containsKey(path) ? pages.get(path) : file(path.endsWith("/") ? path + "index.html" : path);
            if (body == null) {
                // Length -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Only .jpg and .mp4 paths are labelled binary; every other body, variants
                // included, is sent as UTF-8 HTML.
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") || path.endsWith(".mp4") ? "application/octet-stream" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The bytes of a stubs/pinterest file, pages with their links pointing here; null if none. */
    public byte[] file(String path) throws IOException {
        // Resolved under stubs/pinterest from the working directory; a path that isn't a regular
        // file gives null, which the handler turns into 404.
        Path file = Paths.get("stubs/pinterest", path);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(file);
        return path.endsWith(".html") ? new String(bytes, StandardCharsets.UTF_8).replace("http://localhost:8000", base).getBytes(StandardCharsets.UTF_8) : bytes;
    }

    /**
     * Serves at /name + pinPath an edited copy of that pin's page, its og:url naming the copy, and
     * gives the copy's link.
     */
    public String variant(String name, String pinPath, UnaryOperator<String> edit) throws IOException {
        // For name tags and pin /pin/1001/, links to base/pin/1001/ become base/tags/pin/1001/,
        // the edit runs on that rewritten text, and the copy is served at /tags/pin/1001/. pinPath
        // must name a stubbed pin with an index.html.
        String page = new String(file(pinPath + "index.html"), StandardCharsets.UTF_8).replace(base + pinPath, base + "/" + name + pinPath);
        pages.put("/" + name + pinPath, edit.apply(page).getBytes(StandardCharsets.UTF_8));
        return base + "/" + name + pinPath;
    }

    /** The page without the lines that hold any of the marks. */
    public static String without(String page, String... marks) {
        StringBuilder kept = new StringBuilder();
        // Every kept line gets its newline back, so the result always ends with one, and any
        // carriage returns stay on their lines.
        for (String line : page.split("\n")) {
            boolean marked = false;
            for (String mark : marks) {
                marked |= line.contains(mark);
            }
            if (!marked) {
                kept.append(line).append('\n');
            }
        }
        return kept.toString();
    }

    @Override
    public void close() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }
}
