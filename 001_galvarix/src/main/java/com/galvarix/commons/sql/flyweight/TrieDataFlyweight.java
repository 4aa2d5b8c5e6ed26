/*
 * Sends Strings, Dates and Calendars to a shared Trie and passes each one through a splitter for
 * its type. getEntry walks the trie, update stores a value in it and getMaches asks it for
 * matches. A Date is first converted to a Calendar in the default time zone and locale, so it
 * follows the same path as a Calendar. For a null argument all three return null. Other types are
 * returned unchanged by getEntry, while update and getMaches throw InvalidDataTypeException for
 * them.
 */
package com.galvarix.commons.sql.flyweight;

import com.galvarix.commons.exception.param.InvalidDataTypeException;
import com.galvarix.commons.struct.tries.DateSplitter;
import com.galvarix.commons.struct.tries.StringSplitter;
import com.galvarix.commons.struct.tries.Trie;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrieDataFlyweight extends DataFlyweight {

   private Trie root;

   public TrieDataFlyweight() {
      this(0);
   }

   public TrieDataFlyweight(int initialCapacity) {
      // Capacities below 10, including the default 0, build a Trie with its no-argument
      // constructor.
      if (initialCapacity < 10) {
         root = new Trie();
      } else {
         root = new Trie(initialCapacity);
      }
   }

   @Override
   public Object getEntry(Object data) throws Exception {
      if (data == null) {
         return null;
      }
      if (data instanceof String) {
         return root.walk(new StringSplitter((String) data));
      } else if (data instanceof Date) {
         Calendar cal = Calendar.getInstance();
         cal.setTime((Date) data);
         return root.walk(new DateSplitter(cal));
      } else if (data instanceof Calendar) {
         return root.walk(new DateSplitter((Calendar) data));
      } else {
         // Unsupported types are returned as they are, not rejected, unlike in update and
         // getMaches.
         return data;
      }
   }

   @Override
   public Object update(Object data) throws Exception {
      if (data == null) {
         return null;
      }
      if (data instanceof String) {
         return root.update(new StringSplitter((String) data), data);
      } else if (data instanceof Date) {
         Calendar cal = Calendar.getInstance();
         cal.setTime((Date) data);
         return root.update(new DateSplitter(cal), data);
      } else if (data instanceof Calendar) {
         return root.update(new DateSplitter((Calendar) data), data);
      } else {
         throw new InvalidDataTypeException();
      }
   }

   @Override
   public boolean isNotHandleDataType(Object data) {
      // Only String counts as handled here, even though getEntry also sends Date and Calendar
      // values to the trie.
      return !(data instanceof String);
   }

   @Override
   public int getCacheSize() {
      return root.getCountDataInstances();
   }

   @Override
   public ArrayList getMaches(Object data) throws Exception {
      if (data == null) {
         return null;
      }
      if (data instanceof String) {
         return root.getMatches(new StringSplitter((String) data));
      } else if (data instanceof Date) {
         Calendar cal = Calendar.getInstance();
         cal.setTime((Date) data);
         return root.getMatches(new DateSplitter(cal));
      } else if (data instanceof Calendar) {
         return root.getMatches(new DateSplitter((Calendar) data));
      } else {
         throw new InvalidDataTypeException();
      }
   }
}
