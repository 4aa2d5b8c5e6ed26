package com.galvarix.commons.sql.flyweight;

import com.mchange.v2.sql.filter.FilterResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ResultSet that hands every call on to the given result set and passes the
 * values it returns through the DataFlyweight, so that equal values read by
 * CachedRowSet.populate share one instance.
 *
 */
public class FlyweightedResulSet extends FilterResultSet {

   private final DataFlyweight dataFlyweight;

   public FlyweightedResulSet(ResultSet rs, DataFlyweight dataFlyweight) {
      super(rs);
      this.dataFlyweight = dataFlyweight;
   }

   @Override
   public Object getObject(int columnIndex) throws SQLException {
      return getEntry(super.getObject(columnIndex));
   }

   private Object getEntry(Object data) throws SQLException {
      try {
         return dataFlyweight.isNotHandleDataType(data) ? data : dataFlyweight.getEntry(data);
      } catch (Exception e) {
         throw new SQLException(e);
      }
   }
}
