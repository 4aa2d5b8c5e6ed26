/*
 * Inner join by nested loops: for each left row the right set is scanned, and one output row is
 * emitted for each pair whose match columns are all equal and non-null. A left key of 7 that
 * matches two right rows gives two output rows; left rows with no match are dropped. With
 * matchColumnCount 0, testMatch accepts every pair and the result is the full product.
 */
package com.galvarix.commons.sql.join;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;

public class InnerJoin extends JoinBase {

   @Override
   public void join(
           CachedRowSet crsTemp,
           CachedRowSet crsInternal,
           CachedRowSet cRowset,
           int matchColumnCount,
           RowSetMetaDataImpl rsmd) throws SQLException {

      boolean match = true;
      crsInternal.beforeFirst();
      while (crsInternal.next()) {
         match = false;
         cRowset.beforeFirst();
         while (cRowset.next()) {
            match = testMatch(matchColumnCount, crsInternal, cRowset);
            if (!match) {
               continue;
            }

            joinRowData(crsTemp, crsInternal, cRowset, rsmd, matchColumnCount, crsInternal.getRow(), cRowset.getRow());
         }
      }
   }
}
