// Stand-in for the video site that the app searches, which cannot be reached from here. It serves
// the catalogue in catalogue.txt beside this file: /search?q=&page= as the HTML result page that
// Parser cuts up, /info?id= as the key=value body that MyUtility splits, and /stream?id=&itag= as
// the bytes of sample.mp4. Run alone from the project root: java stubs/site/VideoSite.java [port]
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoSite {

    public static final int PORT = 8765;
    static final int PAGE_SIZE = 4;
    static final Path DIR = Paths.get("stubs", "site");
    // The fmt_list entry of each itag that the catalogue may name.
    static final Map<String, String> FORMATS = Map.of("22", "22/1280x720", "18", "18/640x360", "13", "13/176x144");

    private final Map<String, String[]> catalogue = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Video site on http://localhost:" + (args.length > 0 ? args[0] : PORT));
    }

    public static HttpServer start(int port) throws IOException {
        VideoSite site = new VideoSite();
        for (String line : Files.readAllLines(DIR.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] video = line.split("\\|");
                site.catalogue.put(video[0], video);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/search", exchange -> site.search(exchange, query(exchange)));
        server.createContext("/info", exchange -> site.info(exchange, query(exchange)));
        server.createContext("/stream", exchange -> site.stream(exchange, query(exchange)));
        server.start();
        return server;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    void search(HttpExchange exchange, Map<String, String> params) throws IOException {
        String q = params.getOrDefault("q", "").toLowerCase();
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        List<String[]> found = new ArrayList<>();
        for (String[] video : catalogue.values()) {
            if (video[1].toLowerCase().contains(q)) {
                found.add(video);
            }
        }
        StringBuilder html = new StringBuilder("<html><body>\n<h1>Results</h1>\n"
                + "<ol id=\"search-results\" class=\"result-list context-data-container\">\n");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            String[] video = found.get(i);
            html.append("<li class=\"yt-lockup clearfix yt-uix-tile result-item-padding yt-lockup-video"
                    + " yt-lockup-tile vve-check context-data-item\" data-context-item-id=\"")
                    .append(video[0]).append("\" data-context-item-time=\"").append(video[2])
                    .append("\" data-context-item-title=\"").append(escape(video[1])).append("\">\n")
                    .append("<div class=\"yt-lockup-description yt-ui-ellipsis yt-ui-ellipsis-2\" dir=\"ltr\">")
                    .append(escape(video[3])).append("</div>\n</li>\n");
        }
        send(exchange, 200, "text/html", html.append("</ol>\n</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    void info(HttpExchange exchange, Map<String, String> params) throws IOException {
        String[] video = catalogue.get(params.get("id"));
        String body = "status=fail&reason=" + encode("no such video");
        if (video != null) {
            List<String> fmtList = new ArrayList<>();
            List<String> streams = new ArrayList<>();
            for (String itag : formats(video)) {
                fmtList.add(FORMATS.get(itag));
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/stream?id="
                        + video[0] + "&itag=" + itag;
                streams.add("url=" + encode(url) + "&itag=" + itag);
            }
            body = "title=" + encode(video[1]) + "&fmt_list=" + encode(String.join(",", fmtList))
                    + "&url_encoded_fmt_stream_map=" + encode(String.join(",", streams));
        }
        send(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    void stream(HttpExchange exchange, Map<String, String> params) throws IOException {
        String[] video = catalogue.get(params.get("id"));
        if (video == null || !formats(video).contains(params.get("itag"))) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "video/mp4", Files.readAllBytes(DIR.resolve("sample.mp4")));
    }

    static List<String> formats(String[] video) {
        return video.length > 4 && !video[4].isEmpty() ? List.of(video[4].split(",")) : List.of();
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
