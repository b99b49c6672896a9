/*
 * Stand-in for the IPTV panel's player API (stubs/panel, see README), the server that Api.kt calls.
 * A small HTTP server written with the JDK alone, on 127.0.0.1. Every answer is computed from the
 * request and panel.tsv beside this file; stream files come from media/, icons from images/.
 *
 * Run from the repository root: java stubs/panel/PanelServer.java [port]   (default 8052, 0 = any)
 * It prints "Panel listening on http://127.0.0.1:PORT" once it answers.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class PanelServer {
    static final Path DIR = Path.of("stubs/panel");
    static List<String[]> rows;

    public static void main(String[] args) throws IOException {
        rows = Files.readAllLines(DIR.resolve("panel.tsv")).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.split("\t", -1))
                .toList();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8052;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PanelServer::handle);
        server.start();
        System.out.println("Panel listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static List<String[]> rows(String kind) {
        return rows.stream().filter(r -> r[0].equals(kind)).toList();
    }

    /** The account row whose user and password match, or null. */
    static String[] account(String user, String pass) {
        return rows("account").stream().filter(r -> r[1].equals(user) && r[2].equals(pass)).findFirst().orElse(null);
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
        if (path.length == 1 && path[0].equals("player_api.php")) {
            api(ex);
        } else if (path.length == 2 && path[0].equals("images")) {
            file(ex, DIR.resolve("images").resolve(path[1]), null);
        } else if (path.length == 4 && List.of("live", "movie", "series").contains(path[0])
                && account(path[1], path[2]) != null) {
            String id = path[3].replaceFirst("\\.[^.]*$", "");
            String kind = path[0].equals("series") ? "episode" : path[0];
            String seconds = rows(kind).stream().filter(r -> r[1].equals(id) && !kind.equals("live"))
                    .map(r -> r[r.length - 1]).findFirst().orElse(null);
            file(ex, DIR.resolve("media").resolve(path[0]).resolve(path[3]), seconds);
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    static void api(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String[] acc = account(q.get("username"), q.get("password"));
        String action = q.get("action");
        String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/";
        String cat = q.get("category_id");
        StringJoiner list = new StringJoiner(",", "[", "]");
        if (acc == null) {
            send(ex, 200, "application/json", "{\"user_info\":{\"auth\":0}}");
            return;
        } else if (action == null) {
            send(ex, 200, "application/json", "{\"user_info\":{\"auth\":1,"
                    + obj("status", acc[3], "exp_date", acc[4], "max_connections", acc[5]).substring(1) + "}");
            return;
        }
        switch (action) {
            case "get_live_categories", "get_vod_categories", "get_series_categories" -> {
                String section = action.split("_")[1];
                for (String[] r : rows("category"))
                    if (r[1].equals(section)) list.add(obj("category_id", r[2], "category_name", r[3]));
            }
            case "get_live_streams", "get_vod_streams", "get_series" -> {
                String kind = action.equals("get_live_streams") ? "live" : action.equals("get_series") ? "series" : "movie";
                for (String[] r : rows(kind)) {
                    if (cat != null && !r[2].equals(cat)) continue;
                    String icon = r[4].isEmpty() ? "" : host + r[4];
                    list.add(kind.equals("series") ? obj("series_id", r[1], "name", r[3], "cover", icon)
                            : kind.equals("live") ? obj("stream_id", r[1], "name", r[3], "stream_icon", icon)
                            : obj("stream_id", r[1], "name", r[3], "stream_icon", icon, "container_extension", r[5]));
                }
            }
            case "get_series_info" -> {
                // Seasons in the order the data first names them.
                Map<String, StringJoiner> seasons = new LinkedHashMap<>();
                for (String[] r : rows("episode")) {
                    if (!r[2].equals(q.get("series_id"))) continue;
                    seasons.computeIfAbsent(r[3], s -> new StringJoiner(",", "[", "]"))
                            .add(obj("id", r[1], "episode_num", r[4], "title", r[5], "container_extension", r[6]));
                }
                StringJoiner episodes = new StringJoiner(",", "{\"episodes\":{", "}}");
                seasons.forEach((season, eps) -> episodes.add(str(season) + ":" + eps));
                send(ex, 200, "application/json", episodes.toString());
                return;
            }
            default -> {
                send(ex, 400, "text/plain", "Unknown action");
                return;
            }
        }
        send(ex, 200, "application/json", list.toString());
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String obj(String... keysAndValues) {
        StringJoiner o = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keysAndValues.length; i += 2) o.add(str(keysAndValues[i]) + ":" + str(keysAndValues[i + 1]));
        return o.toString();
    }

    /** Serves a file when it exists, with its length (seconds) as X-Content-Duration when known. */
    static void file(HttpExchange ex, Path f, String seconds) throws IOException {
        if (!Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        if (seconds != null) ex.getResponseHeaders().set("X-Content-Duration", seconds);
        String name = f.getFileName().toString();
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
