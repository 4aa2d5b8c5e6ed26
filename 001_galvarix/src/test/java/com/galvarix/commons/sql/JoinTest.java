/*
 * Checks JoinBase's five join kinds on two two-row tables whose first columns share only ID 2.
 * Each result gives its rows in sorted form, followed by every column's metadata as name@table.
 * The expected rows show: 0 pairs every row, 1 keeps only matches, 2 also keeps unmatched left
 * rows, 3 unmatched right rows, and 4 both.
 */
package com.galvarix.commons.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.sql.join.JoinBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JoinTest {

    @BeforeAll
    static void data() throws Exception {
        Db.exec("CREATE TABLE JA(ID INT, NAME VARCHAR(10))");
        Db.exec("CREATE TABLE JB(ID INT, V VARCHAR(10))");
        Db.exec("INSERT INTO JA VALUES (?, ?), (?, ?)", 1, "a", 2, "b");
        Db.exec("INSERT INTO JB VALUES (?, ?), (?, ?)", 2, "x", 3, "y");
    }

    /**
     * The table name feeds the column's table in the metadata. Match column 1 marks ID as the join
     * key.
     */
    static CachedRowSet table(String name) throws Exception {
        CachedRowSet crs = Db.rows("SELECT * FROM " + name);
        crs.setTableName(name);
        crs.setMatchColumn(1);
        return crs;
    }

    /** Joined rows, then each column as name@table. */
    static List<String> join(int type) throws Exception {
        CachedRowSet joined = RowSetProvider.newFactory().createCachedRowSet();
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        // The cross join keeps both ID columns (4). The other kinds merge the key into one column,
        // giving 3.
        md.setColumnCount(type == 0 ? 4 : 3);
        joined.setMetaData(md);
        JoinBase.getJoinTypeInstance(type).joinRows(joined, table("JA"), table("JB"), 1, md);
        // Rows are sorted because the join fixes no order, and the column descriptions are
        // appended after them.
        List<String> result = new ArrayList<>(Db.sorted(joined));
        for (int i = 1; i <= md.getColumnCount(); i++) {
            result.add(md.getColumnName(i) + "@" + md.getTableName(i));
        }
        return result;
    }

    @Test
    void joinsGiveTheirRowsAndColumns() throws Exception {
        // 2 × 2 rows give 4 pairings.
        assertEquals(List.of("1,a,2,x", "1,a,3,y", "2,b,2,x", "2,b,3,y", "ID@JA", "NAME@JA", "ID@JB", "V@JB"), join(0));
        // The merged key column names both source tables, joined by '#'.
        List<String> columns = List.of("ID@JA#JB", "NAME@JA", "V@JB");
        assertEquals(concat(List.of("2,b,x"), columns), join(1));
        // ID 1 has no partner in JB, so its V column is null.
        assertEquals(concat(List.of("1,a,null", "2,b,x"), columns), join(2));
        assertEquals(concat(List.of("2,b,x", "3,null,y"), columns), join(3));
        assertEquals(concat(List.of("1,a,null", "2,b,x", "3,null,y"), columns), join(4));
        // Codes outside 0–4 are refused by the factory.
        assertThrows(SQLException.class, () -> JoinBase.getJoinTypeInstance(5));
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }
}
