/*
 * Eviction strategy for QueryProxy: given the slot metadata array, it returns the index of the
 * slot to free.
 */
package com.galvarix.commons.sql.proxy;

/**
 * Algorithm to choose witch entry to throw out of the cache
 */
public interface CacheAnalyser {

    byte CACHE_ANALYSER_MIN_EXECUTION = 0;
    byte CACHE_ANALYSER_LESS_REQUESTED = 1;
    byte CACHE_ANALYSER_OLDEST_REQUEST = 2;

    /**
     * The implementations shown skip null slots and slots with pending reads, and return -1 when
     * no slot qualifies.
     */
    int getBestRowToRemove(Metadata[] rowsMetadata) throws Exception;
}
