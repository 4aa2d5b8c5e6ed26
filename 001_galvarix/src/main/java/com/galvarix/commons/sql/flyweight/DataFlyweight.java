package com.galvarix.commons.sql.flyweight;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is introduced to reduce amount of RAM which is necessary to do
 * queries to DB. In case if very big sets of data are readed to RAM from DB,
 * it is quite possible that multiple vectors exists like " AA", " BB", "AA", "BB".
 * This data will be saved to RAM, and then some part of data will be cashed as
 * CachedRowSet.
 *
 * This class is the root of the flyweight pattern implementations.
 *
 */
public abstract class DataFlyweight implements Serializable {

   public abstract Object getEntry(Object data) throws Exception;

   public abstract ArrayList getMaches(Object data) throws Exception;

   public abstract Object update(Object data) throws Exception;

   public abstract boolean isNotHandleDataType(Object data);

   public abstract int getCacheSize();
}
