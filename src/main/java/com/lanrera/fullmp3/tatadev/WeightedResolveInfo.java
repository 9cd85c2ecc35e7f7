/*
 * Pairs a ResolveInfo with a float weight so targets can be sorted. Ordering, equality and hash
 * all use only the weight.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    final IntentTargetModel host;
    public float weight;


    public WeightedResolveInfo(final IntentTargetModel host, final ResolveInfo resolveInfo) {
        this.host = host;
        this.resolveInfo = resolveInfo;
    }

    /**
     * Sorts heavier weights first. With this at 0.2 and the other at 0.8, the other's larger bit
     * pattern gives a positive result, so this goes after it. Bit patterns order like the values
     * for non-negative weights.
     */
    public final int compareTo(final Object aThat) {
        return Float.floatToIntBits(((WeightedResolveInfo) aThat).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(final Object aThat) {
        boolean retval = true;
        if (this != aThat) {
            if (aThat == null) retval = false;
            else if (getClass() != aThat.getClass()) retval = false;
            else {
                final WeightedResolveInfo myIntentTarget = (WeightedResolveInfo) aThat;
                if (Float.floatToIntBits(weight) != Float.floatToIntBits(myIntentTarget.weight)) retval = false;
            }
        }
        return retval;
    }

    @Override
    public final int hashCode() {
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo" + ":" + "" + resolveInfo.toString());
        // new BigDecimal(float) prints the exact binary value, so 0.1 shows as
        // 0.100000001490116119384765625.
        sb.append("; weight" + ":" + "" + new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }

}
