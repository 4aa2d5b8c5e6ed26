/*
 * Timing holder for one asynchronous query: submit stamps startTime, the worker thread stamps
 * startTaskTime and endTaskTime and sets result, and get stamps endTime.
 */
package com.galvarix.commons.sql.concurrency;

public class Result<T> {

   T result;
   long startTime;
   long endTime;
   long startTaskTime;
   long endTaskTime = 0;

   public Result() {
      startTaskTime = 0;
      endTime = 0;
      startTime = 0;
      result = null;
   }

   public long getEndTime() {
      return endTime;
   }

   public T getResult() {
      return result;
   }

   public long getStartTime() {
      return startTime;
   }

   public long getEndTaskTime() {
      return endTaskTime;
   }

   public long getStartTaskTime() {
      return startTaskTime;
   }

   /**
    * Before the task finishes, endTaskTime is still 0, so this returns minus startTaskTime, a
    * negative value.
    */
   public long getTaskExecutionTime() {
      return endTaskTime - startTaskTime;
   }

   public long getTotalExecutionTime() {
      return endTime - startTime;
   }
}
