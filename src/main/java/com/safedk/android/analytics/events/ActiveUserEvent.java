/*
 * Records that the application was active in one minute. The caller's minute timestamp replaces
 * the inherited timestamp and alone forms the key, so events for the same minute share a key, and
 * doAggregation leaves every value as it is.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;

import java.io.Serializable;

public class ActiveUserEvent extends StatsEvent implements Serializable {

    private static final long serialVersionUID = 0L;

    public ActiveUserEvent(long minuteTimestamp) {
        super("application", StatsCollector.EventType.ActiveUser);
        timestamp = minuteTimestamp;
    }

    @Override
    public StatsCollector.EventType getType() {
        return  StatsCollector.EventType.ActiveUser;
    }

    @Override
    public String getKey() {
        return "" + timestamp;
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // Active user is not aggregated, no values to change
    }
}
