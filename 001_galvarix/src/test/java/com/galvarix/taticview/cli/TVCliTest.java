/*
 * Runs the CLI's main class in child JVMs against a stub HTTP server started once from a source
 * file. A daemon thread collects the stub's output, and awaitStub polls it for expected log lines.
 * Each run gets a properties file naming the stub's port, the retry count and a token file in the
 * shared temporary directory, which is also the CLI's working directory. The tests check exit
 * codes and printed output for login, import scheduling, waiting for a schedule, token refresh
 * after expiry, connection retries and argument errors.
 */
package com.galvarix.taticview.cli;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TVCli run as its users run it (its main class in a new JVM) against the TaticView stand-in of stubs/.
 */
class TVCliTest {

    /**
     * The child processes use the same Java runtime as the tests.
     */
    static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    /**
     * The reader thread appends while tests stream the list, so a copy-on-write list is used.
     */
    static final List<String> STUB_OUT = new CopyOnWriteArrayList<>();
    @TempDir
    static Path dir;
    static Process stub;
    static Path props;

    record Result(int exit, String out) {
    }

    @BeforeAll
    static void startStub() throws Exception {
        int port = freePort();
        // access tokens live 2 seconds
        stub = new ProcessBuilder(JAVA, "../stubs/TaticViewStub.java", "" + port, "2", "alice:secret").redirectErrorStream(true).start();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(stub.getInputStream())).lines().forEach(STUB_OUT::add));
        // As a daemon thread, the reader cannot keep the test JVM alive once the stub is gone.
        reader.setDaemon(true);
        reader.start();
        props = properties(port, 0);
        // Tests start only after the stub reports that it is listening.
        awaitStub("listening on http://localhost:" + port);
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    static int freePort() throws Exception {
        // Binding to port 0 lets the system choose a free port, which is released when the socket
        // closes.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static Path properties(int port, int retries) throws Exception {
        // The test relies on the CLI resolving ${user.dir} to its working directory, dir, because
        // token() reads the file there.
        return Files.writeString(dir.resolve("tvcli-" + port + ".properties"), "taticview.url=http://localhost:" + port
                + "\ntaticview.maxConnRetries=" + retries + "\ntvcli.tokenFile=${user.dir}/tokens/tokens.json\n");
    }

    static Process start(Path properties, String... args) throws Exception {
        // The child runs on the test classpath and finds its properties file through the
        // tvcli.properties system property.
        List<String> cmd = new ArrayList<>(List.of(JAVA, "--add-exports", "java.base/sun.security.validator=ALL-UNNAMED",
                "-Dtvcli.properties=" + properties, "-cp", System.getProperty("java.class.path"), TVCli.class.getName()));
        cmd.addAll(List.of(args));
        // stderr is merged so that ERROR lines appear in Result.out. Relative file names such as
        // sales.csv resolve in dir.
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    static Result result(Process p) throws Exception {
        // All output is read before waitFor, so a full pipe cannot stall the child process.
        String out = new String(p.getInputStream().readAllBytes());
        return new Result(p.waitFor(), out);
    }

    static Result cli(Path properties, String... args) throws Exception {
        return result(start(properties, args));
    }

    static void awaitStub(String fragment) throws Exception {
        // Polls for up to 100 × 100 ms, which is 10 seconds.
        for (int i = 0; i < 100 && STUB_OUT.stream().noneMatch(l -> l.contains(fragment)); i++) {
            Thread.sleep(100);
        }
        assertTrue(STUB_OUT.stream().anyMatch(l -> l.contains(fragment)), fragment + " not in " + STUB_OUT);
    }

    static String token() throws Exception {
        // The token file is JSON keyed by user name.
        return new JSONObject(Files.readString(dir.resolve("tokens/tokens.json"))).getJSONObject("alice").getString("accessToken");
    }

    static void login() throws Exception {
        Result r = cli(props, "login", "alice", "secret");
        assertEquals(0, r.exit(), r.out());
    }

    @Test
    void loginStoresTheTokenInTheTokenFile() throws Exception {
        login();
        // The token the stub issued must match the one the CLI stored.
        awaitStub("POST /api/oauth2/token -> 200 {\"access_token\":\"" + token() + "\"");
    }

    @Test
    void importSchedulesTheFileAndPrintsTheSchedule() throws Exception {
        login();
        Files.writeString(dir.resolve("sales.csv"), "day,amount\n1,10\n2,20\n");
        Result r = cli(props, "import", "alice", "7", "sales.csv", "csv");
        assertEquals(0, r.exit(), r.out());
        // The schedule id the CLI prints must match the id the stub logged for the import.
        Matcher m = Pattern.compile("import: Schedule (\\d+) status 0").matcher(r.out());
        assertTrue(m.find(), r.out());
        awaitStub("POST /api/imports -> 200 {\"id\":" + m.group(1) + ",\"status\":0,\"datamart\":{\"id\":7},\"type\":\"csv\"");
        // The three-line file yields 2 data rows of 2 columns.
        awaitStub("schedule " + m.group(1) + " finished: datamart 7 got 2 rows of 2 columns");
    }

    @Test
    void importWaitFollowsTheScheduleAndNotifiesItsEnd() throws Exception {
        login();
        Files.writeString(dir.resolve("ok.csv"), "a\n1\n");
        Files.writeString(dir.resolve("empty.csv"), "");
        // both wait 30 seconds before their status check: run them together
        Process ok = start(props, "import", "alice", "11", "ok.csv", "csv", "--wait");
        Process failing = start(props, "import", "alice", "12", "empty.csv", "csv", "--wait");
        Result r = result(ok);
        assertEquals(0, r.exit(), r.out());
        // The successful schedule ends with status 4 and exit 0.
        assertTrue(r.out().contains("status 4"), r.out());
        // Success posts an updatedData notification. The failed import posts
        // datamartAutoUpdateError and exits 1.
        awaitStub("POST /api/datamarts/11/notifications -> 200 {\"datamart\":{\"id\":11},\"notifications\":[\"updatedData\"]}");
        r = result(failing);
        assertEquals(1, r.exit(), r.out());
        assertTrue(r.out().contains("ERROR import: The importation failed"), r.out());
        awaitStub("POST /api/datamarts/12/notifications -> 200 {\"datamart\":{\"id\":12},\"notifications\":[\"datamartAutoUpdateError\"]}");
    }

    @Test
    void anExpiredTokenIsRefreshedAndStored() throws Exception {
        login();
        String expired = token();
        // 2.5 s outlasts the 2-second token lifetime, so the stored token has expired.
        Thread.sleep(2500);
        Files.writeString(dir.resolve("later.csv"), "a\n1\n");
        Result r = cli(props, "import", "alice", "7", "later.csv", "csv");
        assertEquals(0, r.exit(), r.out());
        // The first request is refused with expired_token. The CLI then refreshes, stores the new
        // token and succeeds.
        assertTrue(STUB_OUT.contains("POST /api/imports -> 401 {\"error\":\"expired_token\"}"));
        assertNotEquals(expired, token());
        awaitStub("POST /api/oauth2/token -> 200 {\"access_token\":\"" + token() + "\"");
    }

    @Test
    void aRefusedConnectionIsRetriedAsConfigured() throws Exception {
        login();
        // A port freed just before use has nothing listening, so connections are refused.
        int closed = freePort();
        for (int retries = 0; retries <= 1; retries++) {
            Result r = cli(properties(closed, retries), "import", "alice", "7", "none.csv", "csv");
            assertEquals(1, r.exit(), r.out());
            // The -1 limit keeps trailing empty parts, so the part count minus one equals the
            // occurrences. For example, one retry gives 2 parts.
            assertEquals(retries, r.out().split("Executing a retry", -1).length - 1, r.out());
            assertTrue(r.out().contains("ERROR import: Connect to localhost:" + closed), r.out());
        }
    }

    @Test
    void wrongArgumentsWrongPasswordAndMissingTokenGiveTheirMessages() throws Exception {
        // Without arguments the CLI prints its usage and exits 1.
        Result r = cli(props);
        assertEquals(1, r.exit());
        assertTrue(r.out().contains("Usage: java -jar tvcli.jar"), r.out());
        r = cli(props, "import", "alice", "seven", "f.csv", "csv");
        assertEquals(1, r.exit());
        assertTrue(r.out().contains("ERROR import: The datamartId must be a number: seven") && r.out().contains("Usage"), r.out());
        r = cli(props, "login", "alice", "wrong");
        assertEquals(1, r.exit());
        assertTrue(r.out().contains("ERROR login: invalid_grant"), r.out());
        // This user has no stored token.
        r = cli(props, "import", "bob", "7", "f.csv", "csv");
        assertEquals(1, r.exit());
        assertTrue(r.out().contains("ERROR import: No stored token: log in first"), r.out());
    }
}
