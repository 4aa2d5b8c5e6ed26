/*
 * Checks the data flyweights, which return one shared instance for equal values. The hash and trie
 * kinds are checked directly, then through QueryExecutorService and FlyweightedResulSet, so that
 * equal values fetched from H2 come back as the same object. Two tests make sure a Date and a
 * Timestamp of the same instant are never handed out in place of each other. Each test creates its
 * own tables.
 */
package com.galvarix.commons.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.exception.param.InvalidDataTypeException;
import com.galvarix.commons.sql.concurrency.QueryExecutorService;
import com.galvarix.commons.sql.flyweight.*;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.*;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.junit.jupiter.api.Test;

class FlyweightTest {

    @Test
    void equalStringsAndDatesShareOneInstance() throws Exception {
        // The same contract is checked against both implementations.
        for (DataFlyweight f : new DataFlyweight[]{new HashDataFlyweight(), new TrieDataFlyweight(100)}) {
            // new String gives a distinct instance, so assertSame proves the flyweight returned
            // its stored copy rather than a pooled literal.
            Object ab = f.getEntry(new String("ab"));
            assertSame(ab, f.getEntry(new String("ab")));
            assertEquals("abc", f.getEntry("abc"));
            // "a" is a prefix of "ab" but must still get its own entry.
            assertNotSame(ab, f.getEntry(new String("a")));
            Object d = f.getEntry(new Date(1000));
            assertEquals(new Date(1000), d);
            assertSame(d, f.getEntry(new Date(1000)));
            assertNotSame(d, f.getEntry(new Date(1001)));
            // Five entries: "ab", "abc", "a" and the two dates. The Integer and null below are
            // returned as given, and the later count of 6 shows they are not stored.
            assertEquals(5, f.getCacheSize());
            assertEquals(42, f.getEntry(42));
            assertNull(f.getEntry(null));

            String newer = new String("ab");
            // update replaces the stored instance and returns the previous one, so later lookups
            // get the newer object.
            assertSame(ab, f.update(newer));
            assertSame(newer, f.getEntry("ab"));
            // update of an absent value returns null and stores it, which raises the count to 6.
            assertNull(f.update("b"));
            assertEquals(6, f.getCacheSize());
        }
    }

    @Test
    void trieFindsStoredValuesByPrefix() throws Exception {
        TrieDataFlyweight f = new TrieDataFlyweight();
        for (String s : new String[]{"abc", "abd", "ab", "b"}) {
            f.getEntry(s);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(5000);
        // The object returned for this Calendar is what a lookup by a Date of the same instant
        // finds below.
        Object date = f.getEntry(cal);
        // The prefix "ab" matches "ab", "abc" and "abd" but not "b". The order is not fixed, so
        // the results are compared as sets.
        assertEquals(new HashSet<>(List.of("abc", "abd", "ab")), new HashSet<>(f.getMaches("ab")));
        assertEquals(List.of("abd"), f.getMaches("abd"));
        assertEquals(List.of(), f.getMaches("c"));
        assertSame(date, f.getMaches(new Date(5000)).get(0));
        assertEquals(1, f.getMaches(new Date(5000)).size());
        // An Integer is not a supported lookup type.
        assertThrows(InvalidDataTypeException.class, () -> f.getMaches(1));
    }

    @Test
    void fetchedRowsShareEqualValues() throws Exception {
        Db.exec("CREATE TABLE F(NAME VARCHAR(10), D DATE)");
        for (int i = 0; i < 2; i++) {
            // Two equal rows with distinct String instances, so shared instances after the fetch
            // can only come from the flyweight.
            Db.exec("INSERT INTO F VALUES (?, ?)", new String("x"), java.sql.Date.valueOf("2020-01-02"));
        }
        QueryExecutorService service = new QueryExecutorService(1, 10);
        service.submit("f", "SELECT NAME, D FROM F", Db.POOL);
        CachedRowSet rows = service.get("f").getResult();
        service.shutdown();
        assertEquals(2, rows.size());
        rows.next();
        Object name = rows.getObject(1);
        Object date = rows.getObject(2);
        rows.next();
        // Equal values in different rows must be the very same object.
        assertSame(name, rows.getObject(1));
        assertSame(date, rows.getObject(2));
        assertEquals(java.sql.Date.valueOf("2020-01-02"), date);
    }

    @Test
    void aDateIsNotHandedAnEqualTimestamp() throws Exception {
        QueryExecutorService service = new QueryExecutorService(1, 10);
        service.submit("ts", "SELECT TIMESTAMP '2022-05-17 00:00:00'", Db.POOL);
        // The result is discarded. This query runs only so that a Timestamp of the same instant
        // has already passed through the service before the date query.
        service.get("ts").getResult();
        service.submit("d", "SELECT DATE '2022-05-17'", Db.POOL);
        CachedRowSet rows = service.get("d").getResult();
        service.shutdown();
        rows.next();
        assertEquals(java.sql.Date.valueOf("2022-05-17"), rows.getDate(1));
        // getString must give date-only text, which a Timestamp value would not give.
        assertEquals("2022-05-17", rows.getString(1));
    }

    @Test
    void theTrieHandsBackDatesAndTimestampsAsRead() throws Exception {
        Db.exec("CREATE TABLE STAMPS(D DATE, TS TIMESTAMP, A VARCHAR(10), B VARCHAR(10))");
        Db.exec("INSERT INTO STAMPS VALUES (DATE '2020-01-02', TIMESTAMP '2024-03-01 10:00:00.123456', ?, ?)",
                new String("x"), new String("x"));
        Connection con = Db.POOL.getConnection();
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        try (Statement statement = con.createStatement()) {
            // The wrapper is given the raw result set directly, bypassing the service. populate
            // copies the rows while the statement is still open.
            rows.populate(new FlyweightedResulSet(statement.executeQuery("SELECT D, TS, A, B FROM STAMPS"),
                    new TrieDataFlyweight()));
        } finally {
            Db.POOL.closeConnection(con);
        }
        rows.next();
        assertEquals(java.sql.Date.valueOf("2020-01-02"), rows.getDate(1));
        assertEquals("2020-01-02", rows.getString(1));
        // Equality includes the microsecond fraction, so the stored value must keep it.
        assertEquals(Timestamp.valueOf("2024-03-01 10:00:00.123456"), rows.getTimestamp(2));
        assertSame(rows.getObject(3), rows.getObject(4));
    }
}
