/*
 * Evicts the slot with the fewest getRowSet reads, skipping empty slots and slots a reader still
 * waits on.
 */
package com.galvarix.commons.sql.proxy;

/**
 *
 * throw out the entry that is less requested (by number of requests)
 *
 */
public class LessRequestedAnalyser implements CacheAnalyser {

    @Override
    public int getBestRowToRemove(Metadata[] metadatas) throws Exception {
        int freq = Integer.MAX_VALUE;
        int bestRow = -1;
        for (int i = 0; i < metadatas.length; i++) {
            Metadata metadata = metadatas[i];
            if (metadata == null) {
                continue;
            }
            if (metadata.hasReadPending()) {
                continue;
            }
            // The comparison is strict, so the first of equal counts is kept. For example, counts
            // 3, 1, 1 choose index 1. With no eligible slot, -1 is returned.
            if (freq > metadata.getRequestCount()) {
                freq = metadata.getRequestCount();
                bestRow = i;
            }
        }
        return bestRow;
    }
    
    
}
