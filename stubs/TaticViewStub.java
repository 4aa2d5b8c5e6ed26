/*
 * TaticViewStub: a stand-in for the TaticView server, which cannot be had here.
 * It replaces the part of TaticView's REST API that TVCli (com.galvarix.taticview) calls:
 *   POST /api/oauth2/token                   password and refresh_token grants; the client authenticates with
 *                                            HTTP Basic as "<client-id>":"<client-secret>" (the CLI's own values)
 *   POST /api/imports                        multipart parts "import.file" and "json"
 *                                            ({"import":{"type":..,"datamart":{"id":..}}}); stores the file, answers the schedule
 *   GET  /api/schedules/{id}                 the schedule: status 0 (waiting), 1 (started) and 4 (finished), as ImportFile's codes
 *   POST /api/datamarts/{id}/notifications   records "notification.key" for the datamart
 * The API calls need a "Bearer" access token; an expired one is answered 401 {"error":"expired_token"}.
 * Import types it knows (text files whose first line is the header): csv (comma separated), tsv (tab separated).
 * An import ends in error when the file is empty or its type is not one of those.
 * Start (single-file source, JDK classes only):
 *   java stubs/TaticViewStub.java <port> <token lifetime in seconds> <user>:<password>...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TaticViewStub {

    static final String CLIENT = "Basic " + Base64.getEncoder().encodeToString("<client-id>:<client-secret>".getBytes(UTF_8));
    static final Map<String, String> SEPARATORS = Map.of("csv", ",", "tsv", "\t");

    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, Long> accessExpiry = new ConcurrentHashMap<>();
    static final Map<String, String> refreshUsers = new ConcurrentHashMap<>();
    static final Map<Integer, Schedule> schedules = new ConcurrentHashMap<>();
    static final Map<Integer, List<String>> notifications = new ConcurrentHashMap<>();
    static final ScheduledExecutorService jobs = Executors.newSingleThreadScheduledExecutor();
    static final AtomicInteger ids = new AtomicInteger();
    static long tokenSeconds;
    static Path storage;

    static class Schedule {
        final int id, datamart;
        final String type;
        final Path file;
        volatile int status = 0;
        volatile boolean error;

        Schedule(int id, int datamart, String type, Path file) {
            this.id = id; this.datamart = datamart; this.type = type; this.file = file;
        }

        void run() throws IOException {
            List<String> lines = new String(Files.readAllBytes(file), UTF_8).lines().toList();
            String sep = SEPARATORS.get(type);
            error = lines.isEmpty() || sep == null;
            status = 4;
            System.out.println("schedule " + id + (error ? " failed: " + (sep == null ? "unknown import type " + type : "empty file")
                    : " finished: datamart " + datamart + " got " + (lines.size() - 1) + " rows of "
                    + lines.get(0).split(sep).length + " columns"));
        }

        String json() {
            return "{\"id\":" + id + ",\"status\":" + status + ",\"datamart\":{\"id\":" + datamart + "},\"type\":\"" + type
                    + "\",\"jobExecution\":{\"running\":" + (status != 4) + ",\"error\":" + error + "}}";
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        tokenSeconds = Long.parseLong(args[1]);
        for (String user : Arrays.copyOfRange(args, 2, args.length)) {
            passwords.put(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
        }
        storage = Files.createTempDirectory("taticview-stub");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                answer(ex, 500, "{\"type\":\"ServerError\",\"error\":\"" + e + "\"}");
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("TaticView stand-in listening on http://localhost:" + port + " (users " + passwords.keySet() + ", files in " + storage + ")");
    }

    static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher m;
        if (method.equals("POST") && path.equals("/api/oauth2/token")) {
            token(ex, new String(body, UTF_8));
        } else if (!authorized(ex)) {
            return;
        } else if (method.equals("POST") && path.equals("/api/imports")) {
            importFile(ex, body);
        } else if (method.equals("GET") && (m = Pattern.compile("/api/schedules/(\\d+)").matcher(path)).matches()) {
            Schedule s = schedules.get(Integer.valueOf(m.group(1)));
            if (s == null) {
                answer(ex, 404, "{\"type\":\"NotFound\",\"error\":\"no schedule " + m.group(1) + "\"}");
            } else {
                answer(ex, 200, s.json());
            }
        } else if (method.equals("POST") && (m = Pattern.compile("/api/datamarts/(\\d+)/notifications").matcher(path)).matches()) {
            String key = field(new String(body, UTF_8), "key", "\"([^\"]*)\"");
            if (key == null) {
                answer(ex, 400, "{\"type\":\"BadRequest\",\"error\":\"notification.key is missing\"}");
                return;
            }
            List<String> keys = notifications.computeIfAbsent(Integer.valueOf(m.group(1)), k -> new CopyOnWriteArrayList<>());
            keys.add(key);
            answer(ex, 200, "{\"datamart\":{\"id\":" + m.group(1) + "},\"notifications\":[\"" + String.join("\",\"", keys) + "\"]}");
        } else {
            answer(ex, 404, "{\"type\":\"NotFound\",\"error\":\"" + method + " " + path + "\"}");
        }
    }

    static void token(HttpExchange ex, String form) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        String user = null;
        if (!CLIENT.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            answer(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"unknown client\"}");
            return;
        } else if ("password".equals(p.get("grant_type")) && p.get("password") != null && p.get("password").equals(passwords.get(p.get("username")))) {
            user = p.get("username");
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            user = refreshUsers.get(String.valueOf(p.get("refresh_token")));
        }
        if (user == null) {
            answer(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"wrong credentials for grant " + p.get("grant_type") + "\"}");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = p.getOrDefault("refresh_token", UUID.randomUUID().toString());
        accessExpiry.put(access, System.currentTimeMillis() + tokenSeconds * 1000);
        refreshUsers.put(refresh, user);
        answer(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"bearer\",\"expires_in\":" + tokenSeconds
                + ",\"refresh_token\":\"" + refresh + "\"}");
    }

    static boolean authorized(HttpExchange ex) throws IOException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Long expiry = auth.startsWith("Bearer ") ? accessExpiry.get(auth.substring(7)) : null;
        if (expiry == null) {
            answer(ex, 401, "{\"error\":\"invalid_token\"}");
        } else if (expiry < System.currentTimeMillis()) {
            answer(ex, 401, "{\"error\":\"expired_token\"}");
        }
        return expiry != null && expiry >= System.currentTimeMillis();
    }

    static void importFile(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (sep > 0 && name.find() && name.start() < sep) {
                parts.put(name.group(1), part.substring(sep + 4, part.length() - 2));
            }
        }
        String json = new String(parts.getOrDefault("json", "").getBytes(ISO_8859_1), UTF_8);
        String importType = field(json, "type", "\"([^\"]*)\"");
        String datamart = field(json, "id", "(\\d+)");
        if (!parts.containsKey("import.file") || importType == null || datamart == null) {
            answer(ex, 400, "{\"type\":\"BadRequest\",\"error\":\"needs the parts import.file and json with import.type and import.datamart.id\"}");
            return;
        }
        int id = ids.incrementAndGet();
        Path file = Files.write(storage.resolve("schedule-" + id), parts.get("import.file").getBytes(ISO_8859_1));
        Schedule s = new Schedule(id, Integer.parseInt(datamart), importType, file);
        schedules.put(id, s);
        jobs.schedule(() -> s.status = 1, 1, TimeUnit.SECONDS);
        jobs.schedule(() -> { s.run(); return null; }, 2, TimeUnit.SECONDS);
        answer(ex, 200, s.json());
    }

    static String field(String json, String name, String value) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*" + value).matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static void answer(HttpExchange ex, int code, String json) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code + " " + json);
        byte[] bytes = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
