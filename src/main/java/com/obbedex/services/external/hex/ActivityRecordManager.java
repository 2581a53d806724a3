/*
 * Keeps one process-wide list of ActivityApi records and finds a record by the hash code of the
 * Activity it was built on. The list is created on the first register call, so a lookup before
 * that returns null and unregister does nothing. register skips a record already in the list by
 * equals, so each record is held once.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecordManager {
    private static final class SingletonHolder {
        private static final ActivityRecordManager instance = new ActivityRecordManager();
    }

    public static ActivityRecordManager getInstance() {
        return SingletonHolder.instance;
    }

    private List<ActivityApi> activities = null;

    public ActivityApi findRecord(final Activity activity) {
        if (activities == null) {
            return null;
        }
        final int hashCode = activity.hashCode();
        for (final ActivityApi record : activities) {
            if (record.getBaseActivityHashCode() == hashCode) {
                return record;
            }
        }
        return null;
    }

    public void register(final ActivityApi session) {
        if (activities == null) {
            activities = new ArrayList<>(0);
        }
        if (!activities.contains(session)) {
            activities.add(session);
        }
    }

    /**
     * Matches like findRecord but passes over records that are not LaunchController, so an earlier
     * non-launch record with the same hash does not hide a later launch record.
     */
    public LaunchController findRecordOfType(final Activity activity) {
        if (activities == null) {
            return null;
        }
        final int hashCode = activity.hashCode();
        for (final ActivityApi record : activities) {
            if (record.getBaseActivityHashCode() == hashCode && record instanceof LaunchController) {
                return (LaunchController) record;
            }
        }
        return null;
    }

    public void unregister(final ActivityApi session) {
        final List<ActivityApi> records = activities;
        if (records == null) {
            return;
        }
        records.remove(session);
    }
}
