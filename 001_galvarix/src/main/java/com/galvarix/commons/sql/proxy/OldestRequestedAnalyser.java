/*
 * Evicts the slot with the oldest lastRequest time, skipping empty slots and slots with pending
 * reads.
 */
package com.galvarix.commons.sql.proxy;

/**
 *
 * throw out the entry whose last request is the oldest
 *
 */
public class OldestRequestedAnalyser implements CacheAnalyser {

    @Override
    public int getBestRowToRemove(Metadata[] metadatas) throws Exception {
        long lastRequest = Long.MAX_VALUE;
        int bestRow = -1;
        for (int i = 0; i < metadatas.length; i++) {
            Metadata metadata = metadatas[i];
            if (metadata == null) {
                continue;
            }
            if (metadata.hasReadPending()) {
                continue;
            }
            // Only a strictly smaller time replaces the choice, so times 5000, 2000, 2000 pick
            // index 1. With no eligible slot, -1 is returned.
            if (lastRequest > metadata.getLastRequest()) {
                lastRequest = metadata.getLastRequest();
                bestRow = i;
            }
        }
        return bestRow;
    }
}
