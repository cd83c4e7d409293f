/*
 * Keeps a thread's counts non-null: the field starts as a new empty status and setStats swaps null
 * for a fresh one, so getStats() can be chained without a check.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * The thread a circle post starts, with its counts.
 */
public class WBThreadPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private WBThreadStatusPO stats = new WBThreadStatusPO();

    public WBThreadStatusPO getStats() {
        return stats;
    }

    public void setStats(WBThreadStatusPO stats) {
        this.stats = stats == null ? new WBThreadStatusPO() : stats;
    }
}
