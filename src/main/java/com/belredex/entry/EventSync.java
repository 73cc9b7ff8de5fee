/*
 * Sync counters; the constructor sets only the two sync counts, leaving the other three at zero.
 */
package com.belredex.entry;

public class EventSync  {
    public int syncCount;
    public int syncLogCount;
    public int totalCount;
    public int hasImageCount;
    public int completedCount;


    public EventSync(int syncCount, int syncLogCount) {
        this.syncCount = syncCount;
        this.syncLogCount = syncLogCount;
    }

}
