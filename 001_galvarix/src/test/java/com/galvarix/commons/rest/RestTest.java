/*
 * Tests Rest request builders and OAuth2 token handling against an HttpServer on a free localhost
 * port. One handler records the last request in static volatile fields, which the tests read after
 * each call. Its replies come from status and reply, except on /oauth2/token, which issues tokens
 * built from the form, and on /data, which checks the bearer token against validToken. All tests
 * share this state, so a test that changes status or reply puts them back afterwards.
 */
package com.galvarix.commons.rest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.oauth2.GetOAuthToken;
import com.galvarix.commons.oauth2.TokenStore;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.token.BasicOAuthToken;
import org.apache.oltu.oauth2.common.token.OAuthToken;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** REST requests and OAuth2 grants against a small HTTP server of the test's own on localhost. */
class RestTest {

    static HttpServer server;
    static String url;
    /**
     * Volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    static volatile int status = 200;
    static volatile String reply = "{\"ok\":true}", validToken;
    static volatile String method, uri, body;
    static volatile Headers headers;
    static volatile Map<String, String> form = new HashMap<>();
    /**
     * Counts saveToken calls. It is reset where the count is checked.
     */
    static int saved;

    /**
     * Per errorsCarryTheHandlersMessage, the error message is built by adding a space and then the
     * value for each key, even when the key is absent. The expired-token text decides whether a
     * token gets renewed.
     */
    static final RestRequestErrorHandler HANDLER = new RestRequestErrorHandler() {
        public String[] getErrorMessageKeys() { return new String[] {"error", "detail.text"}; }
        // The surrounding spaces are part of the text, and the OAuthProblemException error equals
        // this exact string.
        public String getTokenExpiredMessage() { return " expired_token "; }
    };

    static final TokenStore STORE = new TokenStore() {
        // Keeps the token in storedToken, where getToken reads it.
        public void saveToken(OAuthToken token) { storedToken = token; saved++; }
    };

    @BeforeAll
    static void start() throws Exception {
        server = serve(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Token requests go to serverURL followed by serverURLSuffix, which is the path the
        // handler treats as the token endpoint.
        STORE.serverURL = url;
        STORE.serverURLSuffix = "/oauth2/token";
    }

    @AfterAll
    static void stop() { server.stop(0); }

    static HttpServer serve(int port) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", ex -> {
            method = ex.getRequestMethod(); uri = ex.getRequestURI().toString(); headers = ex.getRequestHeaders();
            // The body is read in full before any reply is sent.
            body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            int code = status;
            String out = reply;
            if (uri.equals("/oauth2/token")) {
                // A new map for each token request, so later checks see only that request's
                // fields.
                form = new HashMap<>();
                for (String kv : body.split("&"))
                    form.put(URLDecoder.decode(kv.split("=")[0], UTF_8), URLDecoder.decode(kv.split("=", 2)[1], UTF_8));
                // The password "wrong" gives 400 invalid_grant. Any other request gets an access
                // token named after grant_type, so tests can tell which grant ran, and always
                // refresh token RT2.
                boolean bad = "wrong".equals(form.get("password"));
                code = bad ? 400 : 200;
                out = bad ? "{\"error\":\"invalid_grant\"}" : "{\"access_token\":\"AT-" + form.get("grant_type")
                        + "\",\"token_type\":\"bearer\",\"expires_in\":3600,\"refresh_token\":\"RT2\"}";
            } else if (uri.equals("/data")) {
                // 200 only for "Bearer " plus validToken. Otherwise 401, with expired_token while
                // validToken is set and invalid_token while it is null.
                boolean ok = ("Bearer " + validToken).equals(headers.getFirst("Authorization"));
                code = ok ? 200 : 401;
                out = ok ? "{\"ok\":true}" : "{\"error\":\"" + (validToken == null ? "invalid_token" : "expired_token") + "\"}";
            }
            byte[] b = out.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The length is known, so it is sent with the headers before the body is written.
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    @Test
    void fiveAuthenticationForms(@TempDir Path dir) throws Exception {
        // The "{}" placeholders are filled in order by the trailing 7 and "x". An API key is sent
        // as X-Auth-Token "api-key KEY".
        RestResponse res = new Rest().POST("items/{}/sub/{}").setBody(JsonParser.parseString("{\"a\":1}"))
                .build("KEY", url, "UA/1", HANDLER, 7, "x").execute();
        assertTrue(res.getBooleanResponseParam("ok"));
        assertEquals("POST /items/7/sub/x", method + " " + uri);
        assertEquals("api-key KEY", headers.getFirst("X-Auth-Token"));
        assertEquals("UA/1", headers.getFirst("User-Agent"));
        assertTrue(headers.getFirst("Content-Type").startsWith("application/json"));
        assertEquals("{\"a\":1}", body);

        // A user and a token give a Basic Authorization header.
        new Rest().GET("/basic").build("user", "tok", url, "UA/1", HANDLER).execute();
        assertEquals("GET /basic", method + " " + uri);
        assertEquals("Basic dXNlcjp0b2s=", headers.getFirst("Authorization"));

        // The map becomes query parameters, and no Authorization header is sent.
        new Rest().GET("/url/{}").build(Map.of("token", "T1"), url, "", HANDLER, 3).execute();
        assertEquals("/url/3?token=T1", uri);
        assertNull(headers.getFirst("Authorization"));

        // '$' and "$0" must be inserted as they are, and not read as regex group references.
        new Rest().GET("/tags/{}/{}").build(url, "", HANDLER, "US$", "x$0y").execute();
        assertEquals("/tags/US$/x$0y", uri);

        STORE.storedToken = new BasicOAuthToken("AT1", 3600L, "RT1", null);
        // With a client id, a secret and a store, the stored access token is sent as a Bearer
        // token.
        new Rest().GET("/bearer").build("cid", "sec", url, "UA/1", STORE, HANDLER).execute();
        assertEquals("Bearer AT1", headers.getFirst("Authorization"));

        File file = Files.writeString(dir.resolve("data.csv"), "a;b\n1;2").toFile();
        // Each part keeps its name. The file part also carries the file name, and this overload
        // sends no auth header.
        new Rest().POST("/upload").addPart("import.file", new FilePart(file))
                .addPart("json", new JSONPart(new JSONObject("{\"type\":\"full\"}"))).build(url, "UA/1", HANDLER).execute();
        assertNull(headers.getFirst("Authorization"));
        assertNull(headers.getFirst("X-Auth-Token"));
        assertTrue(headers.getFirst("Content-Type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"import.file\"; filename=\"data.csv\""), body);
        assertTrue(body.contains("a;b\n1;2"), body);
        assertTrue(body.contains("name=\"json\"") && body.contains("{\"type\":\"full\"}"), body);
    }

    @Test
    void errorsCarryTheHandlersMessage() throws Exception {
        try {
            // finally puts status and reply back, so later tests get the default reply.
            status = 404;
            reply = "{\"error\":\"not_found\",\"detail\":{\"text\":\"no item\"}}";
            RestException ex = assertThrows(RestException.class, () -> new Rest().GET("/x").build(url, "", HANDLER).execute());
            // Trace: " " + "not_found" + " " + "no item".
            assertEquals(" not_found no item", ex.getMessage());
            assertEquals(404, ex.getResponse().getStatus());
            reply = "{\"other\":1}";
            // Neither key is present, so only the two spaces remain.
            assertEquals("  ", assertThrows(RestException.class, () -> new Rest().GET("/x").build(url, "", HANDLER).execute()).getMessage());
            status = 200;
            reply = "<html>down</html>";
            // A 200 reply that is not JSON still fails, and the raw body becomes the message.
            assertEquals("<html>down</html>", assertThrows(RestException.class,
                    () -> new Rest().GET("/x").build("KEY", url, "", HANDLER).execute()).getMessage());
        } finally {
            status = 200;
            reply = "{\"ok\":true}";
        }
    }

    @Test
    void refusedConnectionIsRetried() throws Exception {
        int port;
        // Takes a free port and closes it again, so nothing listens there for now.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        RestRequest req = new Rest().GET("/retry").build("http://127.0.0.1:" + port, "", HANDLER);
        // With 0 retries the refused connection is thrown at once.
        assertThrows(HttpHostConnectException.class, () -> req.execute(0));
        HttpServer[] late = new HttpServer[1];
        Thread t = new Thread(() -> {
            // The late server takes the port after 2 seconds.
            try { Thread.sleep(2000); late[0] = serve(port); } catch (Exception e) { throw new RuntimeException(e); }
        });
        t.start();
        try {
            // Succeeds only if the single retry reaches the port after the delayed server is up.
            assertTrue(req.execute(1).getBooleanResponseParam("ok"));
            assertEquals("/retry", uri);
        } finally {
            // Joining first makes sure late[0] is set before it is stopped.
            t.join();
            late[0].stop(0);
        }
    }

    @Test
    void oauth2Grants() throws Exception {
        GetOAuthToken get = new GetOAuthToken("cid", "sec", STORE);
        // The third argument is sent as the form field "oauth2.token.name".
        OAuthToken t = get.byPassword("ana", "pw", "cli");
        assertEquals("AT-password", t.getAccessToken());
        assertEquals("RT2", t.getRefreshToken());
        assertEquals(3600L, t.getExpiresIn());
        assertEquals("ana", form.get("username"));
        assertEquals("pw", form.get("password"));
        assertEquals("cid", form.get("client_id"));
        assertEquals("cli", form.get("oauth2.token.name"));
        // The client id and secret go in a Basic header, and the client id is also in the form.
        assertEquals("Basic Y2lkOnNlYw==", headers.getFirst("Authorization"));

        assertEquals("AT-authorization_code", get.byAuthorizationCode("C0DE", "http://localhost/cb").getAccessToken());
        assertEquals("C0DE", form.get("code"));
        assertEquals("http://localhost/cb", form.get("redirect_uri"));

        assertEquals("AT-refresh_token", get.byRefreshToken("RT1").getAccessToken());
        assertEquals("RT1", form.get("refresh_token"));

        // The 400 reply's error code becomes the OAuthProblemException error.
        assertEquals("invalid_grant", assertThrows(OAuthProblemException.class, () -> get.byPassword("ana", "wrong")).getError());
    }

    @Test
    void expiredTokenIsRenewedOnce() throws Exception {
        // Reset because the count is static.
        saved = 0;
        validToken = "AT-refresh_token";
        STORE.storedToken = new BasicOAuthToken("OLD", 3600L, "RT1", null);
        // OLD gets 401 expired_token. The token is refreshed with RT1 and saved once, and the
        // request is then repeated with the new token.
        assertTrue(new Rest().GET("/data").build("cid", "sec", url, "", STORE, HANDLER).execute().getBooleanResponseParam("ok"));
        assertEquals(1, saved);
        assertEquals("RT1", form.get("refresh_token"));
        assertEquals("AT-refresh_token", STORE.getToken().getAccessToken());
        assertEquals("RT2", STORE.getToken().getRefreshToken());

        // the renewed token is refused as well: no second renewal
        validToken = "NEVER";
        STORE.storedToken = new BasicOAuthToken("OLD", 3600L, "RT1", null);
        // The renewed token is refused too. No second renewal happens, so saved only goes to 2,
        // and the expired-token error is thrown.
        OAuthProblemException ex = assertThrows(OAuthProblemException.class,
                () -> new Rest().GET("/data").build("cid", "sec", url, "", STORE, HANDLER).execute());
        assertEquals(" expired_token ", ex.getError());
        assertEquals(2, saved);

        // a token refused for another reason is not renewed
        validToken = null;
        // invalid_token is not the handler's expired-token text, so no renewal is tried and saved
        // stays at 2.
        assertEquals(" invalid_token ", assertThrows(OAuthProblemException.class,
                () -> new Rest().GET("/data").build("cid", "sec", url, "", STORE, HANDLER).execute()).getError());
        assertEquals(2, saved);
    }
}
