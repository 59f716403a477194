// Stand-in for the exchange-rate server the currency converter fetches from (the real one can't be
// had). It serves the rates held in a data file; it needs no key. Run it with
//   java stubs/rate-server/RateServer.java [port] [data file]
// (defaults: 8765 and rates.txt next to this file) and point the app at it with the system property
// dlc.rate.server=http://localhost:<port> (LocaleHelper.serverUrl).
package rateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public final class RateServer {
    private final HttpServer server;

    /**
     * Serves GET /rates from the data file: lines "CODE rate" (units per US dollar) and one
     * "time <epoch ms>" line; "#" starts a comment. The file is read again for every request, so
     * edits show at once. Without a time line the file's modification time is used.
     */
    public RateServer(int port, Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/rates", exchange -> answer(exchange, dataFile));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Path dataFile) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = toJson(dataFile).getBytes(StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            status = 500;
            body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String toJson(Path dataFile) throws IOException {
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        long time = Files.getLastModifiedTime(dataFile).toMillis();
        StringBuilder rates = new StringBuilder();
        for (String raw : lines) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            String[] fields = line.split("\\s+");
            if (fields.length != 2) throw new IllegalArgumentException("bad line: " + raw);
            if (fields[0].equals("time")) {
                time = Long.parseLong(fields[1]);
                continue;
            }
            new java.math.BigDecimal(fields[1]);
            if (rates.length() > 0) rates.append(',');
            rates.append('"').append(fields[0]).append("\":\"").append(fields[1]).append('"');
        }
        return "{\"timestamp\":" + time + ",\"rates\":{" + rates + "}}";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "rate-server", "rates.txt");
        RateServer rateServer = new RateServer(port, data);
        rateServer.start();
        System.out.println("Rate server on http://localhost:" + rateServer.port() + "/rates serving " + data.toAbsolutePath());
    }
}
