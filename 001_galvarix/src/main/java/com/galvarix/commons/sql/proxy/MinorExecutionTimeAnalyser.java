/*
 * Evicts the slot with the smallest recorded execution time, skipping empty slots and slots with
 * pending reads.
 */
package com.galvarix.commons.sql.proxy;

/**
 *
 * throw out the entry that less time to execute
 *
 */
public class MinorExecutionTimeAnalyser implements CacheAnalyser {

    @Override
    public int getBestRowToRemove(Metadata[] metadatas) throws Exception {
        long execTime = Long.MAX_VALUE;
        int bestRow = -1;
        for (int i = 0; i < metadatas.length; i++) {
            Metadata metadata = metadatas[i];
            if (metadata == null) {
                continue;
            }
            if (metadata.hasReadPending()) {
                continue;
            }
            // Ties keep the lowest index. A failed query, stored with -1 by QueryProxy.setEntries,
            // wins over any real time. -1 comes back when nothing qualifies.
            if (execTime > metadata.getExecutionTime()) {
                execTime = metadata.getExecutionTime();
                bestRow = i;
            }
        }
        return bestRow;
    }

}
