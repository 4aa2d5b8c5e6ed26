/*
 * Full outer join built in two passes. LeftJoin first emits every left row, either matched or
 * padded with nulls. Then each right row that matches no left row is appended with null left
 * columns. Its shared match columns are filled from the right row.
 */
package com.galvarix.commons.sql.join;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;

public class FullJoin extends JoinBase {

   @Override
   public void join(
           CachedRowSet crsTemp,
           CachedRowSet crsInternal,
           CachedRowSet cRowset,
           int matchColumnCount,
           RowSetMetaDataImpl rsmd) throws SQLException {
      boolean match = true;
      LeftJoin lj = new LeftJoin();
      lj.join(crsTemp, crsInternal, cRowset, matchColumnCount, rsmd);

      cRowset.beforeFirst();
      // A right row counts as matched as soon as one left row matches it, and the scan stops
      // there; if crsInternal is empty, every right row is appended.
      while (cRowset.next()) {
         match = false;
         crsInternal.beforeFirst();
         while (crsInternal.next()) {
            match = testMatch(matchColumnCount, crsInternal, cRowset);
            if (match) {
               break;
            }
         }
         if (!match) {
            // Passing -1 as leftRow makes copyData write null into the left columns, while
            // joinRowData copies the match columns from this right row.
            joinRowData(crsTemp, crsInternal, cRowset, rsmd, matchColumnCount, -1, cRowset.getRow());
         }
      }
   }
}
