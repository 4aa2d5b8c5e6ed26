/*
 * Reports every entry as updated, so QueryProxy re-runs any repeated query that has no pending
 * read. Update notices are ignored.
 */
package com.galvarix.commons.sql.proxy;

public class DefaultDataAnalyser extends DataAnalyser {

    @Override
    public boolean dataWasUpdated(Metadata metadata) throws Exception {
        return true;        
    }

    @Override
    public void notifyDataUpdate(String[] dataKeys) {
        
    }
    
}
