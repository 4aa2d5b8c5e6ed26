package com.galvarix.commons.sql.join;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.JoinRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;

public abstract class JoinBase {

   /**
    * Returns the join implementation for the given join type:
    * 0 cross, 1 inner, 2 left, 3 right, 4 full.
    *
    * @param joinType
    * @return
    * @throws SQLException for an unsupported join type
    */
   public static JoinBase getJoinTypeInstance(int joinType) throws SQLException {
      switch (joinType) {
         case JoinRowSet.CROSS_JOIN:
            return new CrossJoin();
         case JoinRowSet.INNER_JOIN:
            return new InnerJoin();
         case JoinRowSet.LEFT_OUTER_JOIN:
            return new LeftJoin();
         case JoinRowSet.RIGHT_OUTER_JOIN:
            return new RightJoin();
         case JoinRowSet.FULL_JOIN:
            return new FullJoin();
         default:
            throw new SQLException("Unsupported Join type: " + joinType);
      }
   }

   /**
    * Copies a value between two CachedRowSets; a currentRow of -1 inserts null.
    *
    * @param crsTemp the CachedRowSet where data to be inserted
    * @param crsSource the CachedRowSet where data to is extracred
    * @param targetColumn column index in the crsTemp
    * @param sourceColumn column index in the crsSource
    * @param currentRow
    * @throws SQLException
    */
   protected void copyData(CachedRowSet crsTemp, CachedRowSet crsSource, int targetColumn, int sourceColumn, int currentRow) throws SQLException {

      if (currentRow == -1) {
         crsTemp.updateObject(targetColumn, null);
      } else {
         crsTemp.updateObject(targetColumn, crsSource.getObject(sourceColumn));
      }
   }

   /**
    *
    * @param crsSource
    * @param rsmd
    * @param targetColumn
    * @param sourceColumn
    * @throws SQLException
    */
   protected void copyMetaData(CachedRowSet crsSource, RowSetMetaDataImpl rsmd, int targetColumn, int sourceColumn) throws SQLException {
      rsmd.setColumnName(targetColumn, crsSource.getMetaData().getColumnName(sourceColumn));
      rsmd.setColumnType(targetColumn, crsSource.getMetaData().getColumnType(sourceColumn));
      rsmd.setAutoIncrement(targetColumn, crsSource.getMetaData().isAutoIncrement(sourceColumn));
      rsmd.setCaseSensitive(targetColumn, crsSource.getMetaData().isCaseSensitive(sourceColumn));
      rsmd.setCatalogName(targetColumn, crsSource.getMetaData().getCatalogName(sourceColumn));
      rsmd.setColumnDisplaySize(targetColumn, crsSource.getMetaData().getColumnDisplaySize(sourceColumn));
      rsmd.setColumnLabel(targetColumn, crsSource.getMetaData().getColumnLabel(sourceColumn));
      rsmd.setColumnType(targetColumn, crsSource.getMetaData().getColumnType(sourceColumn));
      rsmd.setColumnTypeName(targetColumn, crsSource.getMetaData().getColumnTypeName(sourceColumn));
      rsmd.setCurrency(targetColumn, crsSource.getMetaData().isCurrency(sourceColumn));
      rsmd.setNullable(targetColumn, crsSource.getMetaData().isNullable(sourceColumn));
      rsmd.setPrecision(targetColumn, crsSource.getMetaData().getPrecision(sourceColumn));
      rsmd.setScale(targetColumn, crsSource.getMetaData().getScale(sourceColumn));
      rsmd.setSchemaName(targetColumn, crsSource.getMetaData().getSchemaName(sourceColumn));
      rsmd.setSearchable(targetColumn, crsSource.getMetaData().isSearchable(sourceColumn));
      rsmd.setSigned(targetColumn, crsSource.getMetaData().isSigned(sourceColumn));
   }

   /**
    * Executes join
    *
    * @param crsTemp
    * @param crsInternal
    * @param cRowset
    * @param matchColumnCount
    * @param rsmd
    * @throws java.sql.SQLException
    */
   protected abstract void join(
           CachedRowSet crsTemp,
           CachedRowSet crsInternal,
           CachedRowSet cRowset,
           int matchColumnCount,
           RowSetMetaDataImpl rsmd) throws SQLException;

   /**
    * This function creates data structure for joined table.
    *
    * @param crsInternal
    * @param cRowset
    * @param rsmd
    * @param matchColumnCount
    * @throws java.sql.SQLException
    */
   protected void joinColumns(CachedRowSet crsInternal, CachedRowSet cRowset, RowSetMetaDataImpl rsmd, int matchColumnCount) throws SQLException {

      int i; // used after loops
      boolean match;
      for (i = 1; i <= crsInternal.getMetaData().getColumnCount(); i++) {
         match = false;
         for (int k = 0; k < matchColumnCount; k++) {
            if (i == crsInternal.getMatchColumnIndexes()[k]) {
               match = true;
               break;
            }
         }
         if (!match) {
            rsmd.setTableName(i, crsInternal.getTableName());
         } else {
            rsmd.setTableName(i, crsInternal.getTableName() + "#" + cRowset.getTableName());
         }
         copyMetaData(crsInternal, rsmd, i, i);
      }

      for (int j = 1; j <= cRowset.getMetaData().getColumnCount(); j++) {
         match = false;
         for (int k = 0; k < matchColumnCount; k++) {
            if (j == cRowset.getMatchColumnIndexes()[k]) {
               match = true;
               break;
            }
         }
         if (!match) {
            rsmd.setColumnName(i + j - 1, cRowset.getMetaData().getColumnName(j));
            rsmd.setTableName(i + j - 1, cRowset.getTableName());
            copyMetaData(cRowset, rsmd, i + j - 1, j);
         } else {
            i--;
         }
      }
   }

   /**
    * This function inserts joined row to temp table
    *
    * @param crsTemp table where data is stored
    * @param crsInternal internal table from merge data to be done
    * @param cRowset external table from merge data to be done
    * @param rsmd metadata of temp table
    * @param matchColumnCount columns count to match
    * @param leftRow internal table merging row
    * @param rightRow external table merging row
    * @throws java.sql.SQLException
    */
   protected void joinRowData(CachedRowSet crsTemp, CachedRowSet crsInternal, CachedRowSet cRowset, RowSetMetaDataImpl rsmd, int matchColumnCount, int leftRow, int rightRow) throws SQLException {
      crsTemp.moveToInsertRow();
      int i; // used after loops
      boolean match;
      for (i = 1; i <= crsInternal.getMetaData().getColumnCount(); i++) {
         match = false;
         for (int k = 0; k < matchColumnCount; k++) {
            if (i == crsInternal.getMatchColumnIndexes()[k]) {
               match = true;
               // a row that only the right table holds takes the shared match column from it
               if (leftRow == -1) {
                  copyData(crsTemp, cRowset, i, cRowset.getMatchColumnIndexes()[k], rightRow);
               }
               break;
            }
         }
         if (!match || leftRow != -1) {
            copyData(crsTemp, crsInternal, i, i, leftRow);
         }
      }

      for (int j = 1; j <= cRowset.getMetaData().getColumnCount(); j++) {
         match = false;
         for (int k = 0; k < matchColumnCount; k++) {
            if (j == cRowset.getMatchColumnIndexes()[k]) {
               match = true;
               break;
            }
         }
         if (!match) {
            copyData(crsTemp, cRowset, i + j - 1, j, rightRow);
         } else {
            i--;
         }
      }
      crsTemp.insertRow();
      crsTemp.moveToCurrentRow();
   }

   /**
    * Inserts rows to temp set crsTemp
    *
    * @param crsTemp table where data is stored
    * @param crsInternal internal table from merge data to be done
    * @param cRowset external table from merge data to be done
    * @param matchColumnCount columns count to match
    * @param rsmd
    */
   public void joinRows(CachedRowSet crsTemp, CachedRowSet crsInternal, CachedRowSet cRowset, int matchColumnCount, RowSetMetaDataImpl rsmd) throws SQLException {

      joinColumns(crsInternal, cRowset, rsmd, matchColumnCount);

      join(crsTemp, crsInternal, cRowset, matchColumnCount, rsmd);
   }

   /**
    * Test if two rows match to keys match columns.
    *
    * @param matchColumnCount
    * @param crsInternal
    * @param cRowset
    * @return
    * @throws SQLException
    */
   protected boolean testMatch(int matchColumnCount, CachedRowSet crsInternal, CachedRowSet cRowset) throws SQLException {

      for (int k = 0; k < matchColumnCount; k++) {
         if (crsInternal.getObject(crsInternal.getMatchColumnIndexes()[k]) == null || cRowset.getObject(cRowset.getMatchColumnIndexes()[k]) == null) {
            return false;
         }
         if (!crsInternal.getObject(crsInternal.getMatchColumnIndexes()[k]).equals(cRowset.getObject(cRowset.getMatchColumnIndexes()[k]))) {
            return false;
         }
      }
      return true;
   }
}
