/*
 * Holds the bookkeeping for one QueryProxy cache slot: request times in epoch milliseconds,
 * counters, the stored failure and the persistence mode. QueryProxy reads and writes the
 * package-private fields directly under its own lock, so this class does no locking. The key rule
 * is the read-pending counter. Each submit raises it and each getRowSet lowers it, and while it is
 * above zero the eviction analysers and the expiry check leave the entry alone.
 */
package com.galvarix.commons.sql.proxy;

import java.util.Date;

public class Metadata {

    //when first request for this entry occur, invlauble
    long firstRequest;
    //when this entry was the lastest request
    long lastRequest;
    //when the entries where last updated, 0 untill first
    // entry update
    long dataUpdate;
    //number of times this entry was requested
    private int requestCount = 0;
    //Exception happened, maybe entry outsourced or query error
    private Exception exception;
    //is this entry been read (SQL) and not gave the result yet
    private int readPendingCount = 0;
    //the number of tupples in this query result, avaliable after the first
    //request and execution
    int rowsCount;
    //keys of the data (tables) this entry depends on
    String[] dataKeys;
    //is this record to persis or transient
    byte persistence;
    //the execution time of the query, 0 untill execution
    long executionTime;
    //query original key, the hash code
    String key;
    /**
     * Persistence modes. QueryProxy checks NO_CACHE, which makes every repeat submit run the query
     * again.
     */
    public static final byte TRANSIENT = 0;
    //tells the request to persist the data in the disk cache
    public static final byte PERSIST = 1;
    //the query to do not live inside the cache, only register metadata
    public static final byte NO_CACHE = 2;

    /**
     * New entries start as TRANSIENT.
     */
    public static final byte DEFAULT_PERSISTENCE = TRANSIENT;

    /**
     * Both timestamps are taken at construction, so a fresh entry has a first-to-last span of
     * zero. dataUpdate and executionTime stay 0 until a result is stored.
     */
    public Metadata(String key) {
        dataKeys = null;
        firstRequest = new Date().getTime();
        lastRequest = firstRequest;
        exception = null;
        persistence = DEFAULT_PERSISTENCE;
        executionTime = 0;
        dataUpdate = 0;
        this.key = key;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public long getFirstRequest() {
        return firstRequest;
    }

    public void setFirstRequest(long firstRequest) {
        this.firstRequest = firstRequest;
    }

    public long getLastRequest() {
        return lastRequest;
    }

    public void setLastRequest(long lastRequest) {
        this.lastRequest = lastRequest;
    }

    public String[] getDataKeys() {
        return dataKeys;
    }

    public void setDataKeys(String[] dataKeys) {
        this.dataKeys = dataKeys;
    }

    public byte getPersistence() {
        return persistence;
    }

    public void setPersistence(byte persistence) {
        this.persistence = persistence;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getRowsCount() {
        return rowsCount;
    }

    public void setRowsCount(int rowsCount) {
        this.rowsCount = rowsCount;
    }

    public String getKey() {
        return key;
    }

    public long getDataUpdate() {
        return dataUpdate;
    }

    public void setDataUpdate(long dataUpdate) {
        this.dataUpdate = dataUpdate;
    }

    /**
     * Counts finished reads. QueryProxy calls it from getRowSet, including when the read ends in a
     * stored exception.
     */
    public void increaseRequestCount() {
        this.requestCount++;
    }

    /**
     * Builds the copy through the constructor instead of Object.clone, so Cloneable is not needed.
     * The dataKeys array and the exception object are shared with the original, not copied.
     */
    @Override
    public Metadata clone() {
        // The constructor stamps fresh times, and the assignments below overwrite them with the
        // original's values.
        Metadata newRef = new Metadata(this.key);
        newRef.executionTime = this.executionTime;
        newRef.firstRequest = this.firstRequest;
        newRef.lastRequest = this.lastRequest;
        newRef.dataKeys = this.dataKeys;
        newRef.persistence = this.persistence;
        newRef.requestCount = this.requestCount;
        newRef.rowsCount = this.rowsCount;
        newRef.dataUpdate = this.dataUpdate;
        newRef.exception = this.exception;
        newRef.readPendingCount = this.readPendingCount;
        return newRef;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isException() {
        return exception != null;
    }

    public int getReadPendingCount() {
        return this.readPendingCount;
    }
    
    /**
     * True while at least one submitted read has not yet fetched its result. All three eviction
     * analysers skip such entries.
     */
    public boolean hasReadPending() {
        return this.readPendingCount > 0;
    }

    /**
     * Drops every pending read at once. QueryProxy uses it for entries whose reader never returned
     * within maxWaitTimeForRead.
     */
    public void resetReadPendingCount() {
        this.readPendingCount = 0;
    }

    public void increaseReadPendingCount() {
        // The assertion runs only when assertions are enabled with -ea. Otherwise the counter is
        // not checked.
        assert (this.readPendingCount > -1) : "Ops.. readPendingCount has tobe biger then zero";
        this.readPendingCount++;
    }

    public void decreaseReadPendingCount() throws Exception {
        // When enabled, the assertion enforces one decrease per increase. The decrement itself
        // always runs.
        assert (this.readPendingCount > 0) : "Ops.. readPendingCount can't be negative, maybe getRowSet called twice !";
        this.readPendingCount--;
    }

    @Override
    public String toString() {
        // Times print as raw epoch milliseconds, and dataKeys, exception and executionTime are
        // left out.
        return "Metadata[" +
                "key=" + key +
                ", firstReq=" + firstRequest +
                ", lastReq=" + lastRequest +
                ", requestCount=" + requestCount +
                ", dataUpdate=" + dataUpdate +
                ", readPendingCount=" + readPendingCount +
                ']';
    }

}
