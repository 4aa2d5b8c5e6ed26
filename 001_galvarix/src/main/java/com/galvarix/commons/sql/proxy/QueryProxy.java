/*
 * Caches JDBC query results in a fixed number of slots and runs the queries through a
 * QueryExecutorService. A caller first calls submit for a key, which finds or allocates a slot,
 * starts the query when needed and raises the slot's read-pending count. The caller then calls
 * getRowSet for the same key, which polls the executor, stores the result and returns a copy while
 * lowering the count. hashCodes maps keys to slot indexes, metadatas and rowsets are parallel
 * arrays indexed by slot, and freeBoxes holds unused indexes; all four change only while mutex is
 * held. When no slot is free, the CacheAnalyser picks an entry to evict, and an entry with a
 * pending read is never evicted.
 */
package com.galvarix.commons.sql.proxy;

import com.galvarix.commons.sql.concurrency.QueryExecutorService;
import com.galvarix.commons.sql.concurrency.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

import javax.sql.rowset.CachedRowSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * cache only valid and good queries, mantain read pending count to avoid out
 * sourcing entries being worked
 *
 */
public class QueryProxy {

    final static Logger LOGGER = LogManager.getLogger(QueryProxy.class.getName());

    /**
     * Metadata for slot i. It is null while the slot is free.
     */
    private final Metadata[] metadatas;
    /**
     * Result for slot i. It is null while the slot is free, after a failure, or while a re-run is
     * awaited.
     */
    private final CachedRowSet[] rowsets;
    private final Stack<Integer> freeBoxes;
    private int cacheLength;
    /**
     * Maps each key in use to its slot. submit adds the mapping and removeEntry drops it.
     */
    private final HashMap<String, Integer> hashCodes;
    private int requestCount;
    private int cacheMatches;
    //responsable for the real data thread
    private QueryExecutorService executor;
    //algorithm for caching data
    private DataAnalyser dataAnalyser;
    //long that means unlimited time in cache
    public static final long DEFAULT_MAX_TIME_IN_CACHE = -1;
    //long that means cache anything
    public static final long DEFAULT_MIN_EXECUTION_TIME_FOR_CACHING = 0;
    //DEFAULT_MAX_WAIT_TIME_FOR_READ 1 houre
    public static final long DEFAULT_MAX_WAIT_TIME_FOR_READ = 60 * 60 * 1000;
    //log a warn when a request take more then a some seconds
    public static final int DEFAULT_LOG_LENGTHY_REQUEST_TIME = 10;

    //limits for maximum and minimum to be cached
    private long maxTimeInCache = DEFAULT_MAX_TIME_IN_CACHE;
    private long minExecutionTimeForCaching = DEFAULT_MIN_EXECUTION_TIME_FOR_CACHING;

    public static final int DEFAULT_THREAD_POOL_SIZE = 10;
    public static final int DEFAULT_CACHE_LENGTH = 50;

    //algorithm to choose what query to throw out
    private CacheAnalyser analyser;

    private ArrayList<QueryProxyListener> listeners;
    private int threadPoolSize;
    private int logLengthyRequests = DEFAULT_LOG_LENGTHY_REQUEST_TIME;
    //siulaiting how much time needs to be wating for a query result
    //default 1 hour
    private long maxWaitTimeForRead = DEFAULT_MAX_WAIT_TIME_FOR_READ;

    //to semaphore 
    private final Object mutex = new Object();
    /**
     * With THREAD_LOOP_SLEEP_TIME at 100 ms, submit and getRowSet each give up after 100 sleeps,
     * about 10 seconds.
     */
    private static final int MAX_LOOP_COUNTER = 100;

    //time to start searching for mising reads (when read pending counter is bigger then zero but the future greged the results)
    private long scheduledTimeToSearchMissingReads = 0;
    //statisitics
    private long totalAccessCount = 0;
    private long reusedAccessCount = 0;
    private long missingReadsReleased = 0;
    private long outdatedAccessCount = 0;
    private long totalEntryUsed = 0;
    private long missingReadsSearchCount = 0;

    //time to sleep before a step attempt to gewt an available entry
    private final long THREAD_LOOP_SLEEP_TIME = 100;
    //this is the time that will be waited before to search for a new missing read
    private final long MINIMUN_INTERVAL_TIME = 1000 * 60 * 15;

    /**
     * Every slot starts free. A null dataAnalyser falls back to DefaultDataAnalyser. The executor
     * is created here and stopped only through shutdown.
     */
    public QueryProxy(int cacheLength, long maxTimeInCache,
            long minExecutionTimeForCaching, CacheAnalyser analyser,
            DataAnalyser dataAnalyser, int threadPoolSize, long maxWaitTimeForRead
            , int logLengthyRequests) {
        this.cacheLength = cacheLength;
        this.maxTimeInCache = maxTimeInCache;
        this.minExecutionTimeForCaching = minExecutionTimeForCaching;
        this.maxWaitTimeForRead = maxWaitTimeForRead;
        this.logLengthyRequests = logLengthyRequests;
        hashCodes = new HashMap<String, Integer>(cacheLength, 0.01f);
        metadatas = new Metadata[cacheLength];
        rowsets = new CachedRowSet[cacheLength];
        freeBoxes = new Stack<Integer>();
        // Index 0 is pushed first, so the first pop hands out cacheLength-1.
        for (int i = 0; i < cacheLength; i++) {
            freeBoxes.push(i);
        }
        this.analyser = analyser;
        listeners = null;
        this.threadPoolSize = threadPoolSize;
        executor = new QueryExecutorService(threadPoolSize, logLengthyRequests);
        setDataAnalyser(dataAnalyser);
        resetStats();
    }

    /**
     * Construtor valid for queries that can be cached for ever or by data
     * analyse
     */
    public QueryProxy(int cacheLength, CacheAnalyser analyser) {
        // Uses a pool of 10 threads, no time limit and DefaultDataAnalyser.
        this(cacheLength, DEFAULT_MAX_TIME_IN_CACHE, DEFAULT_MIN_EXECUTION_TIME_FOR_CACHING, analyser, null, DEFAULT_THREAD_POOL_SIZE, DEFAULT_MAX_WAIT_TIME_FOR_READ, DEFAULT_LOG_LENGTHY_REQUEST_TIME);
    }

    /**
     * Contruror for endless cached queries, for short and good queries with a
     * max of query running in the same time has tobe limeted
     */
    public QueryProxy(int cacheLength, CacheAnalyser analyser, int threadPoolSize) {
        this(cacheLength, DEFAULT_MAX_TIME_IN_CACHE, DEFAULT_MIN_EXECUTION_TIME_FOR_CACHING, analyser, null, threadPoolSize, DEFAULT_MAX_WAIT_TIME_FOR_READ, DEFAULT_LOG_LENGTHY_REQUEST_TIME);
    }

    /**
     * The data-mart id becomes the single data key of the entry, so 7 becomes {"7"}.
     */
    public void submit(String key, String sql, ConnectionGetter dbPool, int dataMartId) throws Exception {
        String[] tables = new String[1];
        tables[0] = String.valueOf(dataMartId);
        submit(key, sql, dbPool, tables);
    }

    /**
     * Clears only the statistics counters; cached entries stay in place.
     */
    public final void resetStats() {
        this.missingReadsSearchCount = 0;
        this.missingReadsReleased = 0;
        this.outdatedAccessCount = 0;
        this.totalEntryUsed = 0;
        this.reusedAccessCount = 0;
        this.totalAccessCount = 0;
    }

    /**
     * The ratios use double division, so before any access or search they come out as NaN. For
     * example, 8 reused of 10 accesses gives a reused ratio of 0.8.
     */
    public HashMap<String, Object> getStats() {
        HashMap<String, Object> stats = new HashMap<String, Object>();
        stats.put("total.entries.used", this.totalEntryUsed);
        stats.put("total.access.count", this.totalAccessCount);
        stats.put("reused.access.count", this.reusedAccessCount);
        stats.put("reused.ratio", (double) this.reusedAccessCount / this.totalAccessCount);
        stats.put("outdated.access.count", this.outdatedAccessCount);
        stats.put("outdated.ratio", (double) this.outdatedAccessCount / this.totalAccessCount);
        stats.put("missing.reads.search.count", this.missingReadsSearchCount);
        stats.put("missing.reads.release.count", this.missingReadsReleased);
        stats.put("missing.reads.avg_released_by_serch", (double) this.missingReadsReleased / this.missingReadsSearchCount);
        return stats;
    }

    /**
     * set the last entry metadata and data if the metadata don't exist,
     * increases the read pending count of the entry
     */
    public void submit(String key, String sql, ConnectionGetter dbPool, String[] tables) throws Exception {
        Integer row = null;
        Metadata metadata = null;
        int loopCounter = 0;

        // The loop retries only when every slot is held by a pending read, which is when
        // getNextSlot returns -1.
        while (row == null) {

            if (loopCounter > 0) {
                LOGGER.warn("Waiting for available slot, {} time(s), for key: {}", loopCounter, key);
                Thread.sleep(THREAD_LOOP_SLEEP_TIME);
            }
            if (++loopCounter > MAX_LOOP_COUNTER) {
                throw new Exception("Can not allocate cache entry. key=" + key + " sql=" + sql);
            }

            // Lookup, slot allocation, query start and the pending increment at the end all happen
            // in one locked step. Two callers with the same key therefore share one slot and,
            // while a read is pending, one execution.
            synchronized (mutex) {
                //check if key exist on cache
                row = hashCodes.get(key);
                totalAccessCount++;
                if (row == null) {
                    // May evict another entry through remove; -1 means nothing could be evicted.
                    row = getNextSlot();
                    if (row == -1) {
                        row = null;
                        // continue goes back to the loop test with row null, so the lock is
                        // released before the sleep.
                        continue;
                    }
                    // submitNow runs before the key is mapped, so it finds no old row set to
                    // clear. It takes mutex again, which is allowed because Java monitors are
                    // reentrant.
                    submitNow(key, sql, dbPool);
                    hashCodes.put(key, row);
                    metadatas[row] = new Metadata(key);
                    metadatas[row].dataKeys = tables;
                } else {
                    //ref found

                    //ref for reading this key
                    metadata = metadatas[row];

                    //check if this data will be reuseable
                    if (metadata.persistence == Metadata.NO_CACHE || expired(metadata)) {
                        // A NO_CACHE or expired entry re-runs its query in the same slot.
                        // submitNow clears the old row set, so getRowSet waits for the new result
                        // instead of returning stale data.
                        outdatedAccessCount++;
                        //no chance to use this entry (the cache entry)
                        //put al new one
                        submitNow(key, sql, dbPool);

                    } else {
                        // An entry that is not NO_CACHE and has a pending read always lands here,
                        // because expired returns false for it.
                        reusedAccessCount++;
                    }
                }
                //set pending
                metadatas[row].increaseReadPendingCount();
            }
        }
    }

    /**
     * Frees a slot: unmaps the key, clears both arrays and returns the index to freeBoxes. The key
     * must be mapped.
     */
    private void removeEntry(String key) throws Exception {
        Integer row;
        synchronized (mutex) {
            row = hashCodes.remove(key);
            rowsets[row] = null;
            metadatas[row] = null;
            freeBoxes.push(row);
        }
    }

    /**
     * Clears any cached row set for the key, then hands the query to the executor. It fires the
     * submit (0) event before the handoff and the query-starts (3) event after it.
     */
    private void submitNow(final String key, final String sql, final ConnectionGetter dbPool) throws Exception {
        Integer row = null;
        Metadata metadata = null;
        //new ref
        synchronized (mutex) {
            row = hashCodes.get(key);
            if (row != null) {
                //force to not use old data if this is evicted meanwhile its reading (is not happning but...)
                rowsets[row] = null;
                // nor an old failure, which getRowSet would throw before the new result
                metadatas[row].setException(null);
            }
        }

        //submit event
        notifyListeners(QueryProxyListener.PROXY_EVENT_SUBMIT_QUERY, new Date(), key, requestCount,
                cacheMatches, metadata);

        //run query
        executor.submit(key, sql, dbPool);

        //query starts event
        notifyListeners(QueryProxyListener.PROXY_EVENT_QUERY_START, new Date(), key, requestCount,
                cacheMatches, metadata);
    }

    /**
     * this method will enter in a loop for waititing for the query result for
     * at least the key entry and update cache with the result
     *
     */
    public CachedRowSet getRowSet(String key) throws Exception {
        Integer row = null;
        Metadata metadata = null;
        CachedRowSet crs = null;
        Result<CachedRowSet> result = null;
        int loopCounter = 0;

        // Each pass polls the executor once. When there is neither a result nor cached data, it
        // sleeps and polls again, up to MAX_LOOP_COUNTER passes.
        do {
            if (loopCounter > 0) {
                LOGGER.warn("Waiting to retry for future , {} time(s), for key: {}", loopCounter, key);
                Thread.sleep(THREAD_LOOP_SLEEP_TIME);
            }
            if (++loopCounter > MAX_LOOP_COUNTER) {
                throw new Exception("Can't wait anymore for a previous submited key. key=" + key);
            }

            // A failing get is recorded on the entry with execution time -1 and a null row set.
            // The locked block below then throws that stored exception.
            try {
                result = executor.get(key);
            } catch (Exception e) {
                //higth propability the query had a sql syntax errror
                //keep the exception in the entry, it is thrown below
                setEntries(key, null, -1, e);
                // the failed future is dropped too, so the next submit runs the query again
                executor.removeKey(key);

            }
            synchronized (mutex) {

                if (result != null) {
                    //this will remove all future result that might be set in here
                    //if the result got before the cache,
                    //so next submit will be envoved in this execution too
                    executor.removeKey(key);
                }
                row = hashCodes.get(key);
                // No mapping means no submit for this key is in place.
                if (row == null) {
                    throw new Exception("Can't find the key in hashCodes, the result was" + (result == null ? "'nt " : "found,") + " key: " + key);
                }
                // A failure still counts as a finished read, so the pending count is lowered
                // before the throw. The exception stays on the entry, so once no reads are
                // pending, expired makes the next submit re-run the query.
                if (metadatas[row].isException()) {
                    metadatas[row].decreaseReadPendingCount();
                    metadatas[row].increaseRequestCount();
                    requestCount++;
                    throw metadatas[row].getException();
                }
                // When the slot already holds data, that data is returned and any executor result
                // fetched in this pass is not stored.
                if (rowsets[row] == null) {
                    //I almost thinking i have to use a new lock for this (but that locks don't sleep at all)
                    if (result == null) {
                        // continue jumps to the while test, and crs is still null, so the loop
                        // sleeps and polls again.
                        continue;
                    }
                    //store new data
                    setEntries(key, result.getResult(), result.getTaskExecutionTime());
                    // setEntries has just stamped lastRequest and dataUpdate with the current
                    // time.
                    metadata = metadatas[row];
                    //query ends event
                    this.notifyListeners(QueryProxyListener.PROXY_EVENT_QUERY_END,
                            new Date(), key, requestCount, cacheMatches,
                            metadata.clone());
                } else {
                    // A read served from cache refreshes lastRequest. That time feeds the
                    // maxTimeInCache span, the oldest-request analyser and the missing-read
                    // timeout.
                    metadatas[row].lastRequest = (new Date()).getTime();
                    metadata = metadatas[row];
                    cacheMatches++;
                }
                // This is one decrease per returned result, matching the increase made in submit.
                metadatas[row].decreaseReadPendingCount();
                metadatas[row].increaseRequestCount();
                requestCount++;
                crs = rowsets[row];
            }
        } while (crs == null);
        //create a copy and return

        CachedRowSet crsClone = createCopy(crs);

        //result event
        this.notifyListeners(QueryProxyListener.PROXY_EVENT_GET_RESULT,
                new Date(), key, requestCount, cacheMatches, metadata.clone());

        return crsClone;
    }

    /**
     * CachedRowSet.createCopy makes a deep copy of the data. Each caller can then move its cursor
     * or change rows without touching the cached row set.
     */
    private CachedRowSet createCopy(CachedRowSet rowset) throws Exception {
        return rowset.createCopy();
    }

    /**
     * Pops a free index, or evicts one entry and pops the index it freed. It returns -1 when the
     * analyser finds nothing to evict.
     */
    private Integer getNextSlot() throws Exception {
        //verify if there is free boxes
        synchronized (mutex) {
            try {
                totalEntryUsed++;
                return freeBoxes.pop();
            } catch (EmptyStackException e) {
                //no free boxes found
                //get cadidates to drop from catche        
                if (this.remove()) {
                    return freeBoxes.pop();
                } else {
                    return -1;
                }
            }
        }
    }

    private void setEntries(String key, CachedRowSet crs, long executionTime) throws Exception {
        setEntries(key, crs, executionTime, null);
    }

    /**
     * Stores a result or a failure: stamps lastRequest and dataUpdate with the current time,
     * records the execution time and exception, and replaces the row set. The key must already be
     * mapped. A null crs leaves rowsCount unchanged.
     */
    private void setEntries(String key, CachedRowSet crs, long executionTime, Exception e) throws Exception {
        synchronized (mutex) {
            Integer row = hashCodes.get(key);
            metadatas[row].lastRequest = metadatas[row].dataUpdate = (new Date()).getTime();
            metadatas[row].executionTime = executionTime;
            metadatas[row].setException(e);
            if (crs != null) {
                metadatas[row].rowsCount = crs.size();
            }
            rowsets[row] = crs;
        }
    }

    /**
     * this method will not aloc any thing, but will remove the candidate from the
     * cache acordinding to the analyser used
     *
     */
    private boolean remove() throws Exception {
        // Runs releaseMissingReads first, so slots held by abandoned reads can become eligible. An
        // analyser that picks a slot with a pending read is treated as an error.
        int row = -1;
        Metadata metadata = null;
        synchronized (mutex) {
            //look for missing readd to realese
            releaseMissingReads();
            row = analyser.getBestRowToRemove(metadatas);
            if (row == -1) {
                return false;
            }
            metadata = metadatas[row];
            if (metadata.hasReadPending()) {
                throw new Exception("CacheAnalyser error: trying to release a not used yet entry.");
            }
            removeEntry(metadata.getKey());
        }
        //removed from cache event
        this.notifyListeners(QueryProxyListener.PROXY_EVENT_REMOVE_FROM_CACHE,
                new Date(), metadata.key, requestCount, cacheMatches, metadata);
        return true;
    }

    /**
     * Decides whether a repeat submit must re-run the query. A pending read always keeps the
     * entry, so a running query is shared. Otherwise the entry expires on its first-to-last
     * request span, on a stored failure, or when the data analyser says so; DefaultDataAnalyser
     * always says so.
     */
    private boolean expired(Metadata metadata) throws Exception {
        synchronized (mutex) {
            if (metadata.hasReadPending()) {
                //no mather witch analyser is useed, if there is a read pendig, wait
                //for the result befor return it
                return false;
            }
            //verify max time in cache if not unlimited
            if (this.maxTimeInCache >= 0) {
                // The span runs from first to last request, not up to now. With maxTimeInCache at
                // 60000, first at 0 and last at 61000, 61000 >= 60000 expires the entry.
                long t = metadata.lastRequest - metadata.firstRequest;
                if (t >= this.maxTimeInCache) {
                    return true;
                }
            }
            if (metadata.isException()) {
                return true;
            }
            return dataAnalyser.dataWasUpdated(metadata);
        }
    }

    /**
     * lenfht of array that contains the data away for the queries
     *
     */
    public int getCacheLength() {
        return cacheLength;
    }

    public int getCacheMatches() {
        return cacheMatches;
    }

    /**
     * time an entry may stay in cache, measured from its first to its last
     * request; a negative value means unlimited
     *
     */
    public long getMaxTimeInCache() {
        return maxTimeInCache;
    }

    /**
     * configured minimum execution time for caching
     *
     */
    public long getMinExecutionTimeForCaching() {
        return minExecutionTimeForCaching;
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     *
     * the maxin size of queries to run in the same time
     *
     */
    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public CacheAnalyser getAnalyser() {
        return analyser;
    }

    public void setAnalyser(CacheAnalyser analyser) {
        this.analyser = analyser;
    }

    public DataAnalyser getDataAnalyser() {
        return dataAnalyser;
    }

    /**
     * A null argument selects DefaultDataAnalyser, so dataAnalyser is never null.
     */
    public final void setDataAnalyser(DataAnalyser dataAnalyser) {
        if (dataAnalyser == null) {
            this.dataAnalyser = new DefaultDataAnalyser();
        } else {
            this.dataAnalyser = dataAnalyser;
        }
    }

    /**
     * The list is created on the first add; until then notifyListeners returns at once.
     */
    public void addProxyListener(QueryProxyListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<QueryProxyListener>();
        }
        listeners.add(listener);
    }

    public void removeProxyListener(QueryProxyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Passes the keys straight to the data analyser; the default one ignores them.
     */
    public void notifyDataUpdate(String[] dataKeys) {
        dataAnalyser.notifyDataUpdate(dataKeys);
    }

    /**
     * event types: 0 submit, 1 result, 2 removed from cache, 3 query starts,
     * 4 query ends
     */
    private void notifyListeners(int eventType, Date time, String key,
            int requestCount, int cacheMatches, Metadata metadata) throws Exception {
        if (listeners == null) {
            return;
        }

        // Listeners run on the caller's thread. When they are reached from submit, mutex is still
        // held.
        synchronized (listeners) {
            // Only events 3 and 4 use time; the others pass the counters, key and metadata.
            switch (eventType) {
                case QueryProxyListener.PROXY_EVENT_SUBMIT_QUERY:
                    for (QueryProxyListener listener : listeners) {
                        listener.onSubmitQuery(
                                requestCount, cacheMatches, key, metadata
                        );
                    }
                    break;
                case QueryProxyListener.PROXY_EVENT_GET_RESULT:
                    for (QueryProxyListener listener : listeners) {
                        listener.onGetResult(
                                requestCount, cacheMatches, key, metadata);
                    }
                    break;
                case QueryProxyListener.PROXY_EVENT_REMOVE_FROM_CACHE:
                    for (QueryProxyListener listener : listeners) {
                        listener.onRemoveFromCache(
                                requestCount, cacheMatches, key, metadata);
                    }
                    break;
                case QueryProxyListener.PROXY_EVENT_QUERY_START:
                    for (QueryProxyListener listener : listeners) {
                        listener.onQueryStarts(key, time);
                    }
                    break;
                case QueryProxyListener.PROXY_EVENT_QUERY_END:
                    for (QueryProxyListener listener : listeners) {
                        listener.onQueryEnds(key, time);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void init() {
        synchronized (mutex) {
            hashCodes.clear();
            for (int i = 0; i < metadatas.length; i++) {
                metadatas[i] = null;
                freeBoxes.push(i);
                rowsets[i] = null;
            }
        }
    }

    private boolean releaseMissingRead() {
        long time = (new Date()).getTime();

        synchronized (mutex) {
            for (Metadata metadata : metadatas) {
                if (metadata != null && time - metadata.getLastRequest() > this.maxWaitTimeForRead && metadata.hasReadPending()) {
                    metadata.resetReadPendingCount();
                    missingReadsReleased++;
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Clears the pending count of entries whose last request is more than maxWaitTimeForRead in
     * the past, at most once per schedule. Example with the one-hour default at time T: an entry
     * last requested at T-2h is released. An entry last requested at T-50min would go stale at
     * T+10min, which pulls the schedule in from T+1h. The 15-minute floor then sets the next
     * search to T+15min.
     */
    private void releaseMissingReads() {
        synchronized (mutex) {
            long time = (new Date()).getTime();
            //check if it has time to search  for missing reads
            if (time < this.scheduledTimeToSearchMissingReads) {
                return;
            }
            this.missingReadsSearchCount++;
            // The schedule starts a full wait period ahead. The loop pulls it earlier to the first
            // moment a still-pending entry would go stale.
            this.scheduledTimeToSearchMissingReads = time + this.maxWaitTimeForRead;
            for (Metadata metadata : metadatas) {
                if (metadata != null && metadata.hasReadPending()) {
                    if (time - metadata.getLastRequest() > this.maxWaitTimeForRead) {
                        metadata.resetReadPendingCount();
                        missingReadsReleased++;
                    } else {
                        long whenThisEntryBecameMissed = metadata.getLastRequest() + this.maxWaitTimeForRead;
                        this.scheduledTimeToSearchMissingReads = whenThisEntryBecameMissed < this.scheduledTimeToSearchMissingReads ? whenThisEntryBecameMissed : this.scheduledTimeToSearchMissingReads;
                    }
                }
            }
            //the next search is scheduled at least 15 minutes from now
            if (this.scheduledTimeToSearchMissingReads < time + MINIMUN_INTERVAL_TIME) {
                this.scheduledTimeToSearchMissingReads = time + MINIMUN_INTERVAL_TIME;
            }
        }
    }

    /**
     * Stops the executor; cached entries are left in place.
     */
    public void shutdown() {
        executor.shutdown();
    }
}
