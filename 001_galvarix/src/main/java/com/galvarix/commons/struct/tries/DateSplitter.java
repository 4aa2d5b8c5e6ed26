package com.galvarix.commons.struct.tries;

import java.util.Calendar;

/**
 * Splits a date into its fields, from the era down to the millisecond. The
 * zone and daylight offsets come last, so that the same wall-clock time of two
 * different instants does not lead to the same value. The value is the date
 * (java.util.Date) of the calendar.
 *
 */
public class DateSplitter implements Splitter {

   private static final int[] FIELDS = {Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
      Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND,
      Calendar.ZONE_OFFSET, Calendar.DST_OFFSET};

   private final Calendar calendar;

   public DateSplitter(Calendar calendar) {
      this.calendar = calendar;
   }

   @Override
   public Object[] getParts() {
      Object[] parts = new Object[FIELDS.length];
      for (int i = 0; i < FIELDS.length; i++) {
         parts[i] = calendar.get(FIELDS[i]);
      }
      return parts;
   }

   @Override
   public Object getValue() {
      return calendar.getTime();
   }
}
