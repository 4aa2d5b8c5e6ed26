/*
 * Keeps one shared instance for each distinct String or Date value in a map whose keys and values
 * are soft references. The first instance passed to getEntry becomes the one returned for every
 * later equal value. The garbage collector may drop entries under memory pressure, so getCacheSize
 * can shrink and a dropped value is stored again on its next lookup. Other types pass through
 * unchanged.
 */
package com.galvarix.commons.sql.flyweight;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DataFlyweight implementation backed by a ReferenceMap with soft keys and
 * values. Only String and Date values are deduplicated.
 *
 */
public class HashDataFlyweight extends DataFlyweight {

   static final Logger logger = LogManager.getLogger(HashDataFlyweight.class.getName());
   private ReferenceMap cache;
   private final Object mutex = new Object[0]; // an array, so that the flyweight can be serialized

   public HashDataFlyweight() {
      this(0);
   }

   public HashDataFlyweight(int initialCapacity) {
      // Capacities below 10, including the default 0, use the map's default sizing; larger ones
      // are used exactly, with a load factor of 1.0.
      if (initialCapacity < 10) {
         cache = new ReferenceMap<Object, Object>(AbstractReferenceMap.ReferenceStrength.SOFT, AbstractReferenceMap.ReferenceStrength.SOFT);
      } else {
         cache = new ReferenceMap<Object, Object>(AbstractReferenceMap.ReferenceStrength.SOFT, AbstractReferenceMap.ReferenceStrength.SOFT,
                 initialCapacity, 1.0f);
      }
   }

   @Override
   public Object getEntry(Object data) throws Exception {
      if (data == null) {
         return null;
      }
      if (isNotHandleDataType(data)) {
         return data;
      }

      Object cached = null;
      // The lookup and the insert share one lock, so two threads that bring equal new values still
      // end up with the same canonical instance.
      synchronized (mutex) {
         cached = cache.get(data);
         if (cached == null) {
            cache.put(data, data);
            cached = data;
         }
      }
      // If the entry found is equal to data but of another class, such as a Date subclass, data
      // itself is returned, so the caller always gets back the class it passed in.
      return cached.getClass() == data.getClass() ? cached : data;
   }

   @Override
   public Object update(Object data) throws Exception {
      synchronized (mutex) {
         // Makes data the canonical instance for its value and returns the instance it replaced,
         // or null if there was none.
         return cache.put(data, data);
      }
   }

   @Override
   public boolean isNotHandleDataType(Object data) {
      return !(data instanceof String || data instanceof Date);
   }

   @Override
   public int getCacheSize() {
      return cache.size();
   }

   @Override
   public ArrayList getMaches(Object data) throws Exception {
      throw new UnsupportedOperationException("Not supported yet.");
   }
}
