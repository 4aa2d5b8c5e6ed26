/*
 * Runs SQL queries on a fixed thread pool and keeps each pending result under a caller-chosen key
 * until the caller collects it, cancels it or removes it. submit wraps each query in a task that
 * uses a Connection from the given ConnectionGetter. The task copies the rows into a CachedRowSet
 * through the flyweight cache that all instances share, and stamps timings into a Result. get
 * blocks on the stored Future and stamps the end time. The tasks map is guarded by this object's
 * monitor and is the only state that the caller methods share.
 */
package com.galvarix.commons.sql.concurrency;

import com.galvarix.commons.sql.flyweight.DataFlyweight;
import com.galvarix.commons.sql.flyweight.FlyweightedResulSet;
import com.galvarix.commons.sql.flyweight.HashDataFlyweight;
import com.galvarix.commons.sql.proxy.ConnectionGetter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueryExecutorService {

   static final Logger logger = LogManager.getLogger(QueryExecutorService.class.getName());

   /**
    * Submitted tasks by key.
    */
   HashMap<String, Future<Result<CachedRowSet>>> tasks = new HashMap<String, Future<Result<CachedRowSet>>>();

   /**
    * Fixed-size pool created in the constructor; it runs every submitted query until shutdown
    * stops it.
    */
   ExecutorService executor;

   /**
    * Value cache shared by all instances of this class.
    */
   private static final DataFlyweight dataFlyweight = new HashDataFlyweight();

   /**
    * Query duration in seconds above which a warning is logged.
    */
   private int logLengthyRequests;

   /**
    *
    * @param numOfThreads
    * @param logLengthyRequests
    */
   public QueryExecutorService(int numOfThreads, int logLengthyRequests) {
      // newFixedThreadPool throws IllegalArgumentException when numOfThreads is zero or negative.
      this.executor = Executors.newFixedThreadPool(numOfThreads);
      this.logLengthyRequests = logLengthyRequests;
   }

   /**
    * Submits the query for asynchronous execution and stores its Future under
    * the given key. A key that is already present is ignored.
    *
    * @param key
    * @param sql query to execute
    * @param dbPool DB bridge instance to extract Connection
    * @throws java.lang.Exception
    */
   public synchronized void submit(final String key, final String sql, ConnectionGetter dbPool) throws Exception {
      synchronized (this) {
         // An existing key blocks resubmission even if its task has already finished, so a key
         // must go through removeKey or cancel before it can be reused.
         if (tasks.containsKey(key)) {
            return;
         }
      }

      final Result<CachedRowSet> result = new Result<CachedRowSet>();
      // Stamped on the submitting thread, so the gap to startTaskTime is time spent waiting for a
      // free pool thread.
      result.startTime = new Date().getTime();

      Callable<Result<CachedRowSet>> task = new Callable<Result<CachedRowSet>>() {

         @Override
         public Result<CachedRowSet> call() throws Exception {
            ResultSet rs = null;
            Statement stmt = null;
            try {
               result.startTaskTime = new Date().getTime();
               logger.debug("About to run a Query: {}", sql);
               stmt = dbPool.getConnection().createStatement();
               rs = stmt.executeQuery(sql);
               long queryDuration = new Date().getTime() - result.startTaskTime;

               // The duration is in milliseconds and is divided with integer division, so with a
               // threshold of 5 a run of 5999 ms gives 5 and is not logged, while 6000 ms gives 6
               // and is logged.
               if ((queryDuration / 1000) > logLengthyRequests) {
                  logger.warn("Query execution time exceded {}s, time spent {}s, query: {}", logLengthyRequests, queryDuration / 1000d, sql);
               }

               // Only executeQuery is timed above; copying rows into this row set happens after
               // that and is not counted in the warning check.
               CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();

               try {
                  FlyweightedResulSet fwrs = new FlyweightedResulSet(rs, dataFlyweight);
                  crs.populate(fwrs);
                  logger.debug("Retrieved {} Lines by Query: {}", crs.size(), sql);
               } catch (Exception ex) {
                  logger.error("Error populationg CachedRowSet, query {}", sql, ex);
                  throw ex;
               }

               result.result = crs;
               result.endTaskTime = new Date().getTime();
               return result;
            } catch (java.sql.SQLException e) {
               // The cause is kept and the query text is added to the message; an SQLException
               // from populate is logged by the inner catch and then wrapped here as well.
               throw new java.sql.SQLException("Error executing Query: " + "\n" + sql, e);
            } catch (Exception e) {
               logger.error("Error executing query {}", sql, e);
               throw e;
            } finally {
               // Runs on success and on failure; a failed close is only logged at debug level so
               // that it does not hide the query's own outcome.
               if (rs != null) {
                  try {
                     rs.close();
                  } catch (Exception e) {
                     logger.debug("Error closing ResultSet", e);
                  }
               }
               dbPool.closeConnection(stmt);
            }
         }
      };

      // After shutdown the executor rejects new tasks with RejectedExecutionException.
      Future<Result<CachedRowSet>> future = executor.submit(task);

      if (future != null) {
         synchronized (this) {
            tasks.put(key, future);
         }
      } else {
         throw new Exception("Error executing task for key: " + key + " and query: " + sql);
      }
   }

   /**
    * Returns the results of submitted task.
    *
    * @param key
    * @return
    * @throws java.lang.Exception
    */
   public Result<CachedRowSet> get(final String key) throws Exception {
      Future<Result<CachedRowSet>> future;
      synchronized (this) {
         future = tasks.get(key);
      }

      // A key that was never submitted, or was removed or cancelled, gives null rather than an
      // exception.
      if (future == null) {
         return null;
      }

      try {
         // Blocks until the task ends; the key stays in the map, and each later call stamps
         // endTime again, so getTotalExecutionTime is measured up to the latest get.
         Result<CachedRowSet> result = future.get();
         result.endTime = new Date().getTime();
         return result;
      } catch (InterruptedException e) {
         // The interrupt flag is set again for the caller, and the query is cancelled with
         // interruption because this thread will no longer wait for it.
         Thread.currentThread().interrupt();
         future.cancel(true);
         throw e;
      } catch (ExecutionException e) {
         // The task threw, and its exception is the cause of e; cancelling a task that has already
         // finished has no effect.
         future.cancel(true);
         throw e;
      } catch (Exception e) {
         throw e;
      }
   }

   /**
    * Removes submited task from storage.
    *
    * @param key
    * @throws java.lang.Exception
    */
   public void removeKey(String key) throws Exception {
      synchronized (this) {
         // Only forgets the Future; a task that is still running goes on until it finishes.
         tasks.remove(key);
      }
   }

   /**
    * Cancels submited task.
    *
    * @param key
    * @throws java.lang.Exception
    */
   public void cancel(String key) throws Exception {
      Future<Result<CachedRowSet>> future;
      synchronized (this) {
         future = tasks.get(key);
         if (future != null) {
            // Passing true interrupts the pool thread if the query is already running; the key is
            // removed whether or not it was found.
            future.cancel(true);
         }
         tasks.remove(key);
      }
   }

   /**
    * Shuts down the executor and clears storage.
    */
   public synchronized void shutdown() {
      // Tasks already queued or running still complete, but clearing the map means their results
      // can no longer be fetched by key.
      executor.shutdown();
      tasks.clear();
   }
}
