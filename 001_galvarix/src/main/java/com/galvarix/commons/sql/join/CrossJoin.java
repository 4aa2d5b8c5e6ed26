/*
 * Builds the Cartesian product of two row sets: every row of crsInternal is paired with every row
 * of cRowset, and matchColumnCount is never consulted. The result has all left columns followed by
 * all right columns, and no shared column is merged. For example, 3 left rows with 2 columns and 4
 * right rows with 3 columns give 12 rows of 5 columns.
 */
package com.galvarix.commons.sql.join;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;

public class CrossJoin extends JoinBase {

   @Override
   public void join(
           CachedRowSet crsTemp,
           CachedRowSet crsInternal,
           CachedRowSet cRowset,
           int matchColumnCount,
           RowSetMetaDataImpl rsmd) throws SQLException {

      crsInternal.beforeFirst();
      while (crsInternal.next()) {
         // The right cursor is rewound for each left row; without this, only the first left row
         // would be paired with any right rows.
         cRowset.beforeFirst();
         while (cRowset.next()) {
            joinRowData(crsTemp, crsInternal, cRowset, crsInternal.getRow(), cRowset.getRow());
         }
      }
   }

   @Override
   protected void joinColumns(CachedRowSet crsInternal, CachedRowSet cRowset, RowSetMetaDataImpl rsmd, int matchColumnCount) throws SQLException {
      rsmd.setColumnCount(crsInternal.getMetaData().getColumnCount() + cRowset.getMetaData().getColumnCount());

      int i; // used after loops
      // After this loop i equals the left column count plus one, and the right columns are placed
      // from there.
      for (i = 1; i <= crsInternal.getMetaData().getColumnCount(); i++) {
         rsmd.setTableName(i, crsInternal.getTableName());
         copyMetaData(crsInternal, rsmd, i, i);
      }

      for (int j = 1; j <= cRowset.getMetaData().getColumnCount(); j++) {
         // Right column j lands at left count plus j; with 2 left columns, right column 1 becomes
         // result column 3.
         rsmd.setColumnName(i + j - 1, cRowset.getMetaData().getColumnName(j));
         rsmd.setTableName(i + j - 1, cRowset.getTableName());
         copyMetaData(cRowset, rsmd, i + j - 1, j);
      }
   }

   /**
    *
    * @param crsTemp
    * @param crsInternal
    * @param cRowset
    * @param leftRow
    * @param rightRow
    * @throws SQLException
    */
   private void joinRowData(CachedRowSet crsTemp, CachedRowSet crsInternal, CachedRowSet cRowset, int leftRow, int rightRow) throws SQLException {
      // Values are read from the current cursor row of each source, so both cursors must already
      // sit on the rows to pair; leftRow and rightRow are passed on to copyData, which only checks
      // them for -1.
      crsTemp.moveToInsertRow();
      int i;
      for (i = 1; i <= crsInternal.getMetaData().getColumnCount(); i++) {
         copyData(crsTemp, crsInternal, i, i, leftRow);
      }

      for (int j = 1; j <= cRowset.getMetaData().getColumnCount(); j++) {
         copyData(crsTemp, cRowset, i + j - 1, j, rightRow);
      }
      crsTemp.insertRow();
      // Returns the cursor from the insert row so that the next pair can open a fresh insert row.
      crsTemp.moveToCurrentRow();
   }
}
