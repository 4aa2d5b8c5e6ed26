/*
 * Decides whether a cached entry is outdated, and receives data-change notices by key.
 */
package com.galvarix.commons.sql.proxy;

public abstract class DataAnalyser {
    public abstract boolean dataWasUpdated(Metadata metadata) throws Exception;
    public abstract void notifyDataUpdate(String[] dataKeys);
}
