/*
 * Checks the set operations on rowsets read from H2: union, union all, intersection, minus and
 * not-intersection. The tests cover duplicates, rows whose values run together, ordering by a
 * column, empty inputs, and sets that differ in column count or type. With an order position of 0
 * no order is asserted and rows are compared sorted. A positive position means the rows are read
 * in the order returned.
 */
package com.galvarix.commons.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.sql.set.*;

import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SetOperationTest {

    /**
     * Both inputs come in descending name order, so ascending results prove the operation itself
     * sorted them.
     */
    static final String A = "SELECT ID, NAME FROM SA ORDER BY NAME DESC";
    static final String B = "SELECT ID, NAME FROM SB ORDER BY NAME DESC";

    @BeforeAll
    static void data() throws Exception {
        Db.exec("CREATE TABLE SA(ID INT, NAME VARCHAR(10))");
        // SB differs from SA in column types (BIGINT, CHAR(1)), yet the union below succeeds, so
        // these count as compatible.
        Db.exec("CREATE TABLE SB(ID BIGINT, NAME CHAR(1))");
        Db.exec("INSERT INTO SA VALUES (?, ?), (?, ?), (?, ?)", 1, "a", 2, "b", 3, "c");
        // (2,b) is the only row in both tables.
        Db.exec("INSERT INTO SB VALUES (?, ?), (?, ?)", 2, "b", 4, "d");
    }

    static List<String> compute(SetOperationBase op, String a, String b, int orderFieldPos) throws Exception {
        CachedRowSet result = op.compute(Db.rows(a), Db.rows(b), orderFieldPos);
        return orderFieldPos > 0 ? Db.list(result) : Db.sorted(result);
    }

    @Test
    void operationsGiveTheirRows() throws Exception {
        assertEquals(List.of("1,a", "2,b", "3,c", "4,d"), compute(new UnionOperation(), A, B, 0));
        assertEquals(List.of("1,a", "2,b", "2,b", "3,c", "4,d"), compute(new UnionAllOperation(), A, B, 0));
        assertEquals(List.of("2,b"), compute(new IntersectionOperation(), A, B, 0));
        // Minus is not symmetric: A minus B keeps a and c, while B minus A keeps only d.
        assertEquals(List.of("1,a", "3,c"), compute(new MinusOperation(), A, B, 0));
        assertEquals(List.of("4,d"), compute(new MinusOperation(), B, A, 0));
        // Not-intersection keeps the rows of either set that are absent from the other.
        assertEquals(List.of("1,a", "3,c", "4,d"), compute(new NotIntersectionOperation(), A, B, 0));
    }

    @Test
    void rowsWhoseValuesRunTogetherStayApart() throws Exception {
        Db.exec("CREATE TABLE SC(X INT, Y INT)");
        Db.exec("CREATE TABLE SD(X INT, Y INT)");
        // (1,12) and (11,2) would read the same if their values were joined with no separator. The
        // expected results require them kept apart.
        Db.exec("INSERT INTO SC VALUES (?, ?), (?, ?)", 1, 12, 5, 5);
        Db.exec("INSERT INTO SD VALUES (?, ?), (?, ?)", 11, 2, 6, 6);
        String c = "SELECT X, Y FROM SC", d = "SELECT X, Y FROM SD";
        List<String> all = List.of("1,12", "11,2", "5,5", "6,6");
        assertEquals(all, compute(new UnionOperation(), c, d, 0));
        // No row is equal column by column, so the intersection is empty.
        assertEquals(List.of(), compute(new IntersectionOperation(), c, d, 0));
        assertEquals(List.of("1,12", "5,5"), compute(new MinusOperation(), c, d, 0));
        assertEquals(all, compute(new NotIntersectionOperation(), c, d, 0));
    }

    @Test
    void duplicateRowsAreAllTakenOut() throws Exception {
        Db.exec("CREATE TABLE SE(X INT)");
        Db.exec("CREATE TABLE SF(X INT)");
        Db.exec("INSERT INTO SE VALUES (?), (?), (?), (?), (?)", 1, 1, 2, 2, 3);
        Db.exec("INSERT INTO SF VALUES (?), (?), (?), (?), (?), (?)", 1, 1, 3, 4, 5, 6);
        String e = "SELECT X FROM SE", f = "SELECT X FROM SF";
        // SE holds 1,1,2,2,3 and SF holds 1,1,3,4,5,6. Minus removes every copy of a value that SF
        // contains, leaving both 2s.
        assertEquals(List.of("2", "2"), compute(new MinusOperation(), e, f, 0));
        // Intersection keeps SE's own copies of the shared values 1 and 3.
        assertEquals(List.of("1", "1", "3"), compute(new IntersectionOperation(), e, f, 0));
        // SE's 2s plus SF's 4, 5 and 6. SF's copies of 1 and 3 drop out.
        assertEquals(List.of("2", "2", "4", "5", "6"), compute(new NotIntersectionOperation(), e, f, 0));
    }

    @Test
    void resultsAreOrderedByTheGivenColumn() throws Exception {
        // Ordering by column 1 gives ascending IDs despite the descending input.
        assertEquals(List.of("1,a", "2,b", "3,c", "4,d"), compute(new UnionOperation(), A, B, 1));
        // Position 2 orders by NAME, here with B as the first set.
        assertEquals(List.of("1,a", "2,b", "2,b", "3,c", "4,d"), compute(new UnionAllOperation(), B, A, 2));
        assertEquals(List.of("1,a", "3,c"), compute(new MinusOperation(), A, B, 1));
        assertEquals(List.of("1,a", "3,c", "4,d"), compute(new NotIntersectionOperation(), A, B, 1));
    }

    @Test
    void emptySetsAndUnlikeSetsAreHandled() throws Exception {
        String none = "SELECT ID, NAME FROM SA WHERE ID < ?";
        CachedRowSet empty = Db.rows(none, 0);
        // An intersection with an empty second set returns that same empty rowset object.
        assertSame(empty, new IntersectionOperation().compute(Db.rows(A), empty, 0));
        assertEquals(List.of("1,a", "2,b", "3,c"), Db.sorted(new MinusOperation().compute(Db.rows(A), Db.rows(none, 0), 0)));
        assertEquals(List.of("2,b", "4,d"), Db.sorted(new NotIntersectionOperation().compute(Db.rows(none, 0), Db.rows(B), 0)));

        // One set has a single column, the other two.
        Exception count = assertThrows(Exception.class, () -> new UnionOperation().compute(Db.rows(A), Db.rows("SELECT ID FROM SB"), 0));
        assertEquals("Sets do not have the same number of columns.", count.getMessage());
        // Swapping the columns pairs NAME with ID, which fails the type check.
        Exception type = assertThrows(Exception.class, () -> new UnionOperation().compute(Db.rows(A), Db.rows("SELECT NAME, ID FROM SB"), 0));
        assertTrue(type.getMessage().endsWith("does not have a same data type."), type.getMessage());
    }
}
