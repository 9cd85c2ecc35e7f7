package com.lanrera.fullmp3.tatadev;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter that presents resolved activities to the user.
 */
final class ChooserAdapter extends BaseAdapter {

    /** ViewType: cell with activity title. */
    private static final int VIEW_TYPE_ACTIVITY = 0;
    /** ViewType: cell with "see all apps" message. */
    private static final int VIEW_TYPE_SEE_ALL = 1;
    /**
     * getItemViewType returns only 0 or 1, and the list requires every returned type to be below
     * this count, so it must stay at least 2.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    
    /** Activity-chooser view containing the adapter. */
    final ActivityChooserView chooserView;

    /** Model with intents serving as data set. */
    private IntentTargetModel model;
    
    /** Max number of activities visible in the list. */
    private int maxActivities = 4;
    
    /** Whether the default activity is shown in the list. */
    private boolean keepDefault = true;
    
    /** Whether to highlight the default. */
    private boolean highlightFirst;
    
    /** Whether to show the "see all apps" message. */
    private boolean showFooter;
    
    /**
     * Create a new adapter.
     */
    private ChooserAdapter(final ActivityChooserView view) {
        // The adapter reads its context, resources and observer from this view, so it must not be
        // null.
        chooserView = view;
    }

    /**
     * Create a new adapter; the second argument is ignored.
     */
    ChooserAdapter(final ActivityChooserView view, final byte ignored) {
        // The byte argument is never read; this constructor only forwards to the private one.
        this(view);
    }
    
    /**
     * What is the max width of the cells.
     */
    public final int measureContentWidth() {
        // Measure all activities, ignoring the limit.
        final int oldMaxActivities = maxActivities;
        // Lifting the limit makes getCount cover every activity plus the footer, so all rows are
        // measured. The old value is restored before returning.
        maxActivities = Integer.MAX_VALUE;
        
        int contentWidth = 0;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // One view is recycled across iterations, so each call rebinds the previous row's view
        // instead of inflating a new one. It is null on the first call.
        View itemView = null;
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // The parent is null because the rows are measured standalone, outside any list.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        
        // restore the max activities
        maxActivities = oldMaxActivities;
        
        // This is 0 when there are no rows to measure.
        return contentWidth;
    }
    
    /**
     * Set the max number of activities visible in the list.
     */
    public final void setMaxActivities(final int max) {
        // Setting the same value again does not notify the list, which avoids a needless relayout.
        if (maxActivities != max) {
            maxActivities = max;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Get the model with intents serving as a data set.
     */
    public final IntentTargetModel getDataModel() {
        return model;
    }
    
    /**
     * Set the model with intents serving as a data set.
     */
    public final void setDataModel(final IntentTargetModel dataModel) {
        // The observer is detached from the previous model only while the view is shown, which
        // matches when it is attached below.
        final IntentTargetModel oldModel = chooserView.b.model;
        if (oldModel != null && chooserView.isShown()) {
            try {
                // An IllegalStateException here is swallowed so the new model is still installed
                // and notified.
                oldModel.unregisterObserver(chooserView.k);
            } catch (final IllegalStateException ex) {
                // silently ignore
            }
        }
        model = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            // If the view is not shown, no observer is attached here.
            dataModel.registerObserver(chooserView.k);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Set whether to show the "see all apps" message.
     */
    public final void setShowFooter(final boolean visible) {
        if (showFooter != visible) {
            showFooter = visible;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Set whether to keep the default target at the head and to highlight first.
     */
    public final void setKeepDefaultAndHighlight(final boolean keep,
            final boolean highlight) {
        if ((keepDefault != keep) || (highlightFirst != highlight)) {
            keepDefault = keep;
            highlightFirst = highlight;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Get the default activity.
     */
    public final ResolveInfo getDefaultActivity() {
        // There is no null check, so a model must be set before this is called.
        return model.getDefaultActivity();
    }
    
    /**
     * Get the number of activities represented.
     */
    public final int getActivityCount() {
        return model.getActivityCount();
    }
    
    /**
     * Get the max number of activities visible in the list.
     */
    public final int getMaxActivities() {
        return maxActivities;
    }
    
    /**
     * Check whether to keep the default target at the head.
     */
    public final boolean isKeepDefault() {
        return keepDefault;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        // Example: 5 activities with a default and keepDefault false gives 4. With maxActivities 3
        // that becomes 3, and the footer makes it 4.
        int count = model.getActivityCount();
        if (!keepDefault && (model.getDefaultActivity() != null)) {
            count--;
        }
        // This cap applies before the footer is added, so the footer row is never cut off by the
        // limit.
        count = Math.min(count, maxActivities);
        if (showFooter) {
            count++;
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(final int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ACTIVITY:
                int index = position;
                if (!keepDefault && (model.getDefaultActivity() != null)) {
                    // While the default is hidden, row 0 maps to model index 1, so model index 0
                    // is never returned.
                    index++;
                }
                return model.getActivity(index);
            case VIEW_TYPE_SEE_ALL:
                // The footer row has no backing activity.
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(final int position) {
        // The position is used as the id, so ids are not stable when the data changes.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public final int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public final int getItemViewType(final int position) {
        // The footer is always the last row. Each call goes through getCount, which queries the
        // model.
        if (showFooter && (position == getCount() - 1)) {
            return VIEW_TYPE_SEE_ALL;
        } else {
            return VIEW_TYPE_ACTIVITY;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // Construct an item view for either an activity or the "see all" item.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ACTIVITY: {
                View itemView = convertView;
                // A recycled view is reused only if its id still marks an activity row. The footer
                // view carries a different id, so it is re-inflated here.
                if ((itemView == null)
                        || (itemView.getId() != R.id.abs__list_item)) {
                    itemView = LayoutInflater.from(chooserView.getContext())
                            .inflate(R.layout.abs__activity_chooser_view_list_item,
                                    parent, false);
                }
                
                // Set the icon.
                final PackageManager packageManager =
                        chooserView.s.getPackageManager();
                final ImageView iconView =
                        (ImageView) itemView.findViewById(R.id.abs__icon);
                final ResolveInfo resolveInfo = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(resolveInfo
                        .loadIcon(packageManager));
                
                // Set the title.
                final TextView titleView =
                        (TextView) itemView.findViewById(R.id.abs__title);
                titleView.setText(resolveInfo.loadLabel(packageManager));
                
                // Highlight the default.
                if (ActivityChooserView.t) {
                    // Only row 0 is highlighted, and only when the default is kept at the head.
                    // Every other row is explicitly cleared because rows are recycled.
                    if (keepDefault && (position == 0) && highlightFirst) {
                        itemView.setActivated(true);
                    } else {
                        itemView.setActivated(false);
                    }
                }
                
                return itemView;
            }
            case VIEW_TYPE_SEE_ALL: {
                // Id 1 tags the footer view so that recycling can return it unchanged without
                // inflating again.
                if ((convertView != null)
                        && (convertView.getId() == 1)) {
                    return convertView;
                }
                final View itemView = LayoutInflater.from(chooserView.getContext())
                        .inflate(R.layout.abs__activity_chooser_view_list_item, parent,
                                false);
                itemView.setId(1);
                final TextView titleView =
                        (TextView) itemView.findViewById(R.id.abs__title);
                titleView.setText(chooserView.s
                        .getString(R.string.activity_chooser_view_see_all));
                return itemView;
            }
            default:
                throw new IllegalArgumentException();
        }
    }
}
