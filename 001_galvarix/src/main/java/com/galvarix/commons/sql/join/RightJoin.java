/*
 * Right outer join that mirrors LeftJoin, with the loops swapped. Each right row is emitted for
 * every matching left row, or once with null left columns when nothing matches. Output rows
 * therefore follow the order of the right set, while the columns still start with the left set's.
 */
package com.galvarix.commons.sql.join;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;

public class RightJoin extends JoinBase {

   @Override
   public void join(
           CachedRowSet crsTemp,
           CachedRowSet crsInternal,
           CachedRowSet cRowset,
           int matchColumnCount,
           RowSetMetaDataImpl rsmd) throws SQLException {

      boolean match = true;
      cRowset.beforeFirst();
      while (cRowset.next()) {
         match = false;
         crsInternal.beforeFirst();
         boolean someoneAccepted = false;
         while (crsInternal.next()) {
            match = testMatch(matchColumnCount, crsInternal, cRowset);
            if (!match) {
               continue;
            }
            someoneAccepted = true;
            joinRowData(crsTemp, crsInternal, cRowset, rsmd, matchColumnCount, crsInternal.getRow(), cRowset.getRow());
         }
         if (!someoneAccepted) {
            // With -1 as leftRow, the left columns become null except the shared match columns,
            // which joinRowData copies from this right row so the key still appears in the result.
            joinRowData(crsTemp, crsInternal, cRowset, rsmd, matchColumnCount, -1, cRowset.getRow());
         }
      }
   }
}
