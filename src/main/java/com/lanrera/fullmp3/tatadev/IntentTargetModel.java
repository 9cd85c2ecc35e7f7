/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a bounded list of weighted choice records. get() returns the cached instance and queues a
 * background history load when the read flags allow it, which holds on the first call. setIntent()
 * fills the activities from the package manager. chooseActivity() and setDefaultActivity() append
 * records; each append prunes the list to 50, queues a background save and lets the sorter reorder
 * the activities. Observers of this DataSetObservable hear about each reorder and each reset to a
 * null intent.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class IntentTargetModel extends DataSetObservable {
    static final String TAG = IntentTargetModel.class.getSimpleName();
    /**
     * Guards sHistories, so concurrent get() calls for one name end up sharing a single instance.
     */
    private static final Object sInstanceLock = new Object();
    /**
     * Maps each history file name, null included since it is a HashMap, to its model; nothing here
     * removes entries.
     */
    private static final Map sHistories;
    /**
     * One background thread serves all models, so loads and saves run one at a time in the order
     * they were submitted.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    private Intent mIntent;
    private PlaybackCheck mListener;
    final Object mInstanceLock = new Object();
    /**
     * WeightedResolveInfo entries for the current intent, in the order the sorter leaves them;
     * index 0 is treated as the default.
     */
    private final List mActivities;
    /**
     * WeightedActivity records, oldest first; pruneHistory drops records from the front.
     */
    final List mHistoricalRecords;
    /**
     * Receives the activities and a read-only view of the history after each change; when null, no
     * reorder or notification happens.
     */
    private ListPairListener mPersistHistory;
    private int mHistorySize;
    /**
     * When true, and mCanReadHistory is also true, the next get() may queue a load.
     */
    private boolean mReadShareHistory;
    /**
     * Must be true before any record is added, or addHistoricalRecord throws; get() sets it on the
     * first call for each name.
     */
    private boolean mHistoryInitialized;
    /**
     * Set whenever records are added or pruned, and cleared when a save is queued.
     */
    boolean mCanReadHistory;
    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper, and that
     * thread must have one.
     */
    final Handler mHandler;
    final Context mContext;
    final String mHistoryFileName;

    static {
        sHistories = new HashMap();
    }

    private IntentTargetModel(Context context, String historyFileName) {
        this.mActivities = new ArrayList();
        this.mHistoricalRecords = new ArrayList();
        this.mPersistHistory = new WeightedActivitySorter(this, (byte) 0);
        this.mHistorySize = 50;
        this.mReadShareHistory = true;
        this.mHistoryInitialized = false;
        this.mCanReadHistory = true;
        this.mHandler = new Handler();
        // The application context is kept because the static map holds the model beyond any single
        // screen.
        this.mContext = context.getApplicationContext();
        // Example: "share_history" becomes "share_history.xml". A name that already ends in .xml,
        // or is empty or null, is kept unchanged.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            StringBuilder builder = (new StringBuilder()).append(historyFileName);
            historyFileName = ".xml";
            this.mHistoryFileName = builder.append(historyFileName).toString();
        } else {
            this.mHistoryFileName = historyFileName;
        }
    }

    /**
     * Returns the shared model for the name, creating it on the first request. The flags are
     * flipped before the load is queued, so a second call does not queue another load. With an
     * empty name, the history is still marked initialized but nothing is read.
     */
    public static IntentTargetModel get(Context context, String historyFileName) {
        synchronized (sInstanceLock) {
            IntentTargetModel model = (IntentTargetModel) sHistories.get(historyFileName);
            if (model == null) {
                model = new IntentTargetModel(context, historyFileName);
                sHistories.put(historyFileName, model);
            }

            // The locks are taken in the order sInstanceLock, then mInstanceLock.
            synchronized (model.mInstanceLock) {
                if (model.mReadShareHistory && model.mCanReadHistory) {
                    model.mReadShareHistory = false;
                    model.mHistoryInitialized = true;
                    if (!TextUtils.isEmpty(model.mHistoryFileName)) {
                        sExecutor.execute(new HistoryLoader(model, (byte) 0));
                    }
                }
            }

            return model;
        }
    }

    /**
     * Appends a record, prunes to mHistorySize, queues a save when a file name exists, then
     * reorders; returns false and does nothing else if add refuses the record.
     */
    private boolean addHistoricalRecord(WeightedActivity record) {
        synchronized (this.mInstanceLock) {
            boolean added = this.mHistoricalRecords.add(record);
            if (added) {
                this.mCanReadHistory = true;
                this.pruneHistory();
                // Java monitors are reentrant, so taking mInstanceLock again inside itself does
                // not block.
                synchronized (this.mInstanceLock) {
                    if (!this.mHistoryInitialized) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    // mCanReadHistory was set just above, so each successful add queues a save
                    // while the file name is non-empty.
                    if (this.mCanReadHistory) {
                        this.mCanReadHistory = false;
                        this.mReadShareHistory = true;
                        if (!TextUtils.isEmpty(this.mHistoryFileName)) {
                            sExecutor.execute(new HistoryPersister(this, (byte) 0));
                        }
                    }
                }

                this.notifyChooserChanged();
            }

            return added;
        }
    }

    /**
     * Passes mActivities and the history to the sorter, then notifies observers. With no sorter or
     * an empty activity list it does nothing, not even notify, so an intent that resolves to no
     * activities produces no notification.
     */
    final void notifyChooserChanged() {
        synchronized (this.mInstanceLock) {
            if (this.mPersistHistory != null && !this.mActivities.isEmpty()) {
                ListPairListener sorter = this.mPersistHistory;
                Intent intent = this.mIntent;
                sorter.onListsReady(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
                this.notifyChanged();
            }

        }
    }

    /**
     * Removes the oldest records until at most mHistorySize remain. Example: 53 records against a
     * limit of 50 gives an excess of 3, so index 0 is removed three times. addHistoricalRecord
     * calls it under mInstanceLock.
     */
    final void pruneHistory() {
        List records = this.mHistoricalRecords;
        int excess = records.size() - this.mHistorySize;
        if (excess > 0) {
            this.mCanReadHistory = true;

            for (int i = 0; i < excess; ++i) {
                records.remove(0);
            }

        }
    }

    public final int getActivityCount() {
        synchronized (this.mInstanceLock) {
            int count = this.mActivities.size();
            return count;
        }
    }

    /**
     * Matches by reference rather than equals, so only the very ResolveInfo object returned by
     * getActivity is found; any other object gives -1.
     */
    public final int getActivityIndex(ResolveInfo info) {
        List activities = this.mActivities;
        int size = activities.size();

        for (int i = 0; i < size; ++i) {
            if (((WeightedResolveInfo) activities.get(i)).resolveInfo == info) {
                return i;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (this.mInstanceLock) {
            ResolveInfo info = ((WeightedResolveInfo) this.mActivities.get(index)).resolveInfo;
            return info;
        }
    }

    /**
     * Passing the same intent object again is ignored. Otherwise the activities are rebuilt from
     * queryIntentActivities with flags 0 and then reordered. A null intent just clears the list
     * and notifies observers.
     */
    public final void setIntent(Intent intent) {
        synchronized (this.mInstanceLock) {
            if (this.mIntent != intent) {
                this.mIntent = intent;
                this.mActivities.clear();
                if (this.mIntent != null) {
                    List resolveInfos = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);
                    int size = resolveInfos.size();

                    for (int i = 0; i < size; ++i) {
                        ResolveInfo info = (ResolveInfo) resolveInfos.get(i);
                        this.mActivities.add(new WeightedResolveInfo(this, info));
                    }

                    this.notifyChooserChanged();
                } else {
                    this.notifyChanged();
                }
            }

        }
    }

    public final void setListener(PlaybackCheck listener) {
        this.mListener = listener;
    }

    /**
     * Returns a copy of the current intent aimed at the chosen activity's component and records
     * the choice with weight 1. When a listener is set and isActive() is true, it returns null and
     * records nothing. An out-of-range index throws IndexOutOfBoundsException.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo target = (WeightedResolveInfo) this.mActivities.get(index);
        ComponentName component = new ComponentName(target.resolveInfo.activityInfo.packageName, target.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.mIntent);
        intent.setComponent(component);
        if (this.mListener != null) {
            Intent chosenIntent = new Intent(intent);
            if (this.mListener.isActive()) {
                return null;
            }
        }

        this.addHistoricalRecord(new WeightedActivity(component, System.currentTimeMillis(), 1.0F));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (this.mInstanceLock) {
            ResolveInfo info = null;
            // Returns null when no activities are resolved; otherwise returns the first entry
            // after sorting.
            if (!this.mActivities.isEmpty()) {
                info = ((WeightedResolveInfo) this.mActivities.get(0)).resolveInfo;
            }

            return info;
        }
    }

    /**
     * Records the target with enough weight to pass the current first entry by 5. Example: first
     * 3.0 and target 1.5 gives 3.0 - 1.5 + 5 = 6.5; choosing index 0 itself gives 5.
     */
    public final void setDefaultActivity(int index) {
        WeightedResolveInfo target = (WeightedResolveInfo) this.mActivities.get(index);
        WeightedResolveInfo first = (WeightedResolveInfo) this.mActivities.get(0);
        float weight;
        if (first != null) {
            weight = first.weight - target.weight + 5.0F;
        } else {
            weight = 1.0F;
        }

        ComponentName component = new ComponentName(target.resolveInfo.activityInfo.packageName, target.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new WeightedActivity(component, System.currentTimeMillis(), weight));
    }
}
