/*
 * Scores candidate activities from usage records and sorts them. Each candidate's weight is reset
 * to zero, recorded weights for its package are added newest first with a shrinking factor, and
 * the list is then sorted in place by its own ordering.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightedActivitySorter implements ListPairListener {

    final IntentTargetModel owner;
    private final Map scores;

    private WeightedActivitySorter(IntentTargetModel model) {
        owner = model;
        scores = new HashMap();
    }

    /**
     * The byte argument is unused and only selects this constructor.
     */
    WeightedActivitySorter(IntentTargetModel model, byte marker) {
        this(model);
    }

    @Override
    public final void onListsReady(List weights, List popularities) {
        Map map = scores;
        map.clear();
        int count = weights.size();
        for (int index = 0; index < count; index++) {
            WeightedResolveInfo info = (WeightedResolveInfo) weights.get(index);
            info.weight = 0.0F;
            String packageName = info.resolveInfo.activityInfo.packageName;
            // Keyed by package, so a later candidate from the same package replaces an earlier one
            // and only the later one receives weight.
            map.put(packageName, info);
        }

        // Walks from the newest entry backwards; each older entry counts 5% less.
        float decay = 1.0F;
        for (int index = popularities.size() - 1; index >= 0; index--) {
            WeightedActivity record = (WeightedActivity) popularities.get(index);
            ComponentName componentName = record.activity;
            String packageName = componentName.getPackageName();
            WeightedResolveInfo matched = (WeightedResolveInfo) map.get(packageName);
            if (matched != null) {
                float currentWeight = matched.weight;
                float newWeight = record.weight;
                matched.weight = currentWeight + newWeight * decay;
                // The factor shrinks only after a match: newest-first weights 2 and 4 on one
                // package give 2 + 4 × 0.95 = 5.8.
                decay = 0.95F * decay;
            }
        }

        Collections.sort(weights);
    }
}
