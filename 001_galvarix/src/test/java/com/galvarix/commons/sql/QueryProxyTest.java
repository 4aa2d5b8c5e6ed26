/*
 * Drives QueryProxy. Rows are cached per key until an analyser reports their data changed, failed
 * SQL runs again on a later submit, a full cache evicts by its chosen analyser, a connection whose
 * setup fails goes back to the pool, and proxies are built from XML by QueryProxySupplier. A
 * listener records event names in callback order, so each test can assert the exact sequence. The
 * SLOW function registered with H2 makes some queries measurably slower than others.
 */
package com.galvarix.commons.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.exception.ParserException;
import com.galvarix.commons.sql.proxy.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.*;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class QueryProxyTest {

    /**
     * ORDER BY fixes the row order that Db.list reports.
     */
    static final String ALL = "SELECT ID, NAME FROM P ORDER BY ID";
    /**
     * SLOW() runs once per row of P, so with two rows the query takes at least 100 ms.
     */
    static final String SLOW = "SELECT SLOW() FROM P";

    /** H2 function SLOW(): a query that takes a while. */
    public static int slow() throws InterruptedException {
        Thread.sleep(50);
        return 1;
    }

    @BeforeAll
    static void data() throws Exception {
        Db.exec("CREATE TABLE P(ID INT, NAME VARCHAR(10))");
        Db.exec("INSERT INTO P VALUES (?, ?), (?, ?)", 1, "a", 2, "b");
        // H2 maps the SQL function to this public static method by its full class name.
        Db.exec("CREATE ALIAS SLOW FOR 'com.galvarix.commons.sql.QueryProxyTest.slow'");
    }

    /** Says an entry is outdated once one of its data keys was notified. */
    static class KeysAnalyser extends DataAnalyser {
        final Set<String> notified = new HashSet<>();

        @Override
        public boolean dataWasUpdated(Metadata metadata) {
            // removeAll is true when any key was present and also consumes it. A notification of
            // {"7"} makes exactly one later check of an entry tagged 7 report outdated.
            return notified.removeAll(Arrays.asList(metadata.getDataKeys()));
        }

        @Override
        public void notifyDataUpdate(String[] dataKeys) {
            notified.addAll(Arrays.asList(dataKeys));
        }
    }

    static QueryProxyListener listener(List<String> events) {
        return new QueryProxyListener() {
            public void onSubmitQuery(int proxyId, int requestId, String key, Metadata m) {
                events.add("submit " + key);
            }

            public void onGetResult(int proxyId, int requestId, String key, Metadata m) {
                events.add("result " + key);
            }

            public void onRemoveFromCache(int proxyId, int requestId, String key, Metadata m) {
                events.add("remove " + key);
            }

            public void onQueryStarts(String key, Date date) {
                events.add("start " + key);
            }

            public void onQueryEnds(String key, Date date) {
                events.add("end " + key);
            }
        };
    }

    static List<String> read(QueryProxy proxy, String key, String sql) throws Exception {
        // The pause keeps successive reads at distinct clock times, which the analysers that
        // compare request times can tell apart.
        Thread.sleep(2);
        // Every read tags its entry with data key 7, which a later notification of "7" matches.
        proxy.submit(key, sql, Db.POOL, 7);
        return Db.list(proxy.getRowSet(key));
    }

    @Test
    void rowsAreCachedUntilTheirDataIsUpdated() throws Exception {
        KeysAnalyser keys = new KeysAnalyser();
        QueryProxy proxy = new QueryProxy(4, -1, 0, new LessRequestedAnalyser(), keys, 2, 60000, 10);
        List<String> events = new ArrayList<>();
        proxy.addProxyListener(listener(events));

        assertEquals(List.of("1,a", "2,b"), read(proxy, "k", ALL));
        Db.exec("INSERT INTO P VALUES (?, ?)", 3, "c");
        // The new row is not seen: the cached rows are reused, and the reuse is counted once.
        assertEquals(List.of("1,a", "2,b"), read(proxy, "k", ALL));
        assertEquals(1L, proxy.getStats().get("reused.access.count"));

        proxy.notifyDataUpdate(new String[]{"7"});
        // The proxy passes the keys to the analyser. They stay recorded until the next read checks
        // them.
        assertEquals(Set.of("7"), keys.notified);
        // The notified entry is outdated, so the query runs again and now returns three rows.
        assertEquals(List.of("1,a", "2,b", "3,c"), read(proxy, "k", ALL));
        assertEquals(1L, proxy.getStats().get("outdated.access.count"));
        // The second read is a cache hit and raises only "result". The third read submits and runs
        // again.
        assertEquals(List.of("submit k", "start k", "end k", "result k", "result k",
                "submit k", "start k", "end k", "result k"), events);
        // Removing row 3 restores the two rows that the other tests in this class expect.
        Db.exec("DELETE FROM P WHERE ID = ?", 3);
        proxy.shutdown();
    }

    @Test
    void failingSqlIsThrownFromGetRowSetAndRunAgain() throws Exception {
        QueryProxy proxy = new QueryProxy(2, new MinorExecutionTimeAnalyser());
        proxy.submit("bad", "SELECT ID FROM Q", Db.POOL, 1);
        // The SQLException surfaces from getRowSet, wrapped in ExecutionException.
        Exception e = assertThrows(ExecutionException.class, () -> proxy.getRowSet("bad"));
        assertInstanceOf(SQLException.class, e.getCause());
        Db.exec("CREATE TABLE Q(ID INT)");
        Db.exec("INSERT INTO Q VALUES (?)", 5);
        // Once the table exists, resubmitting the same key runs the query again rather than
        // returning the cached failure.
        assertEquals(List.of("5"), read(proxy, "bad", "SELECT ID FROM Q"));
        proxy.shutdown();
    }

    @Test
    void aRefusedConnectionGoesBackToThePool() throws Exception {
        // H2 knows no isolation level 3; the pool holds 15 connections at most
        ConnectionGetter wrongLevel = new ConnectionGetter("h2", 3);
        // A connection leaked on each attempt would exhaust the pool before the twentieth call.
        // The preemptive timeout keeps a hang from stalling the suite.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> {
            for (int i = 0; i < 20; i++) {
                assertThrows(SQLException.class, wrongLevel::getConnection);
            }
        });
    }

    /** X: slow, read 3 times first; Y: fast, read twice; Z: slow, read once, last. */
    static String evicted(CacheAnalyser analyser) throws Exception {
        // Cache length 3: X, Y and Z fill it, and the fourth key W forces one eviction.
        QueryProxy proxy = new QueryProxy(3, analyser);
        for (String[] r : new String[][]{{"X", SLOW}, {"X", SLOW}, {"X", SLOW}, {"Y", ALL}, {"Y", ALL}, {"Z", SLOW}}) {
            read(proxy, r[0], r[1]);
        }
        List<String> events = new ArrayList<>();
        // The listener is added after the fill, so only W's events are recorded.
        proxy.addProxyListener(listener(events));
        assertEquals(List.of("1,a", "2,b"), read(proxy, "W", ALL));
        proxy.shutdown();
        // The eviction is reported first, then W's submit, start, end and result.
        assertEquals(5, events.size(), events::toString);
        return events.get(0);
    }

    @Test
    void fullCacheEvictsByItsAnalyser() throws Exception {
        // MinorExecutionTime drops the fast query Y. LessRequested drops Z, which was read once.
        // OldestRequested drops X, whose last read is the earliest.
        assertEquals("remove Y", evicted(new MinorExecutionTimeAnalyser()));
        assertEquals("remove Z", evicted(new LessRequestedAnalyser()));
        assertEquals("remove X", evicted(new OldestRequestedAnalyser()));
    }

    static void load(String proxy) throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE proxies SYSTEM \"proxies.dtd\">\n<proxies>\n" + proxy + "\n</proxies>";
        QueryProxySupplier.getInstance().createProxiesFrom(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void proxiesAreLoadedFromValidXml() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Standard error is captured so that the test can require a valid document to print
        // nothing there. It is restored in finally.
        System.setErr(new PrintStream(errors));
        try {
            load("<proxy id=\"x1\">\n <cachelength>3</cachelength>\n <maxtimeincache>-1</maxtimeincache>\n"
                    + " <threadpoolsize>2</threadpoolsize>\n <cacheanalyser>2</cacheanalyser>\n</proxy>");
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
        QueryProxy proxy = QueryProxySupplier.getInstance().getProxy("x1");
        assertEquals(3, proxy.getCacheLength());
        assertEquals(2, proxy.getThreadPoolSize());
        // Analyser code 2 selects OldestRequestedAnalyser.
        assertInstanceOf(OldestRequestedAnalyser.class, proxy.getAnalyser());
        assertEquals(List.of("1,a", "2,b"), read(proxy, "x", ALL));
        proxy.shutdown();

        // Each of these documents must raise ParserException and leave no proxy under its id.
        assertThrows(ParserException.class, () -> load("<proxy id=\"x2\"><cachelength>0</cachelength><cacheanalyser>1</cacheanalyser></proxy>"));
        assertThrows(ParserException.class, () -> load("<proxy id=\"x3\"><cacheanalyser>5</cacheanalyser></proxy>"));
        assertThrows(ParserException.class, () -> load("<proxy id=\"x4\"><cachelength>2</cachelength></proxy>"));
        assertFalse(QueryProxySupplier.getInstance().exists("x2") || QueryProxySupplier.getInstance().exists("x3")
                || QueryProxySupplier.getInstance().exists("x4"));
    }
}
