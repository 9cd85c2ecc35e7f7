package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Immutable record of an activity component, a long time and a float weight, with value-based
 * equality.
 */
public final class WeightedActivity {
    public final ComponentName activity;
    public final long time;
    public final float weight;
    
    public WeightedActivity(final ComponentName activity, final long time, final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
    
    /**
     * unflattenFromString returns null for a string it cannot parse; equals and hashCode handle a
     * null activity.
     */
    public WeightedActivity(final String s, final long time, final float weight) {
        this(ComponentName.unflattenFromString(s), time, weight);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final WeightedActivity weightedActivity = (WeightedActivity)o;
        if (this.activity == null) {
            if (weightedActivity.activity != null) {
                return false;
            }
        }
        else if (!this.activity.equals((Object)weightedActivity.activity)) {
            return false;
        }
        // Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ.
        return this.time == weightedActivity.time && Float.floatToIntBits(this.weight) == Float.floatToIntBits(weightedActivity.weight);
    }

    @Override
    public int hashCode() {
        int result;
        if (this.activity == null) {
            result = 0;
        }
        else {
            result = this.activity.hashCode();
        }
        // Matches equals field by field; with a null activity, time 0 and weight 0 this gives 31 *
        // (31 * 31) = 29791.
        return 31 * (31 * (result + 31) + (int)(this.time ^ this.time >>> 32)) + Float.floatToIntBits(this.weight);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append((Object)this.activity);
        sb.append("; time:").append(this.time);
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
