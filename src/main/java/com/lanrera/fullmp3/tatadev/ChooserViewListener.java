/*
 * Handles clicks, long clicks, list item clicks and popup dismissal for an activity chooser view,
 * working entirely through that view's fields. A click on the default button launches the default
 * activity. A long click on it opens the popup in default-selection mode, while the overflow
 * button opens it in launch mode. onItemClick then either sets the chosen entry as default or
 * launches it, depending on the mode flag those buttons set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener, 
									  AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
	final ActivityChooserView chooserView;
	private ChooserViewListener( final ActivityChooserView chooserView )
	{
		this.chooserView = chooserView;
	}
	/**
	 * The byte parameter is ignored; it only gives this package-visible constructor a signature
	 * distinct from the private one.
	 */
	ChooserViewListener( final ActivityChooserView chooserView, final byte ignored )
	{
		this( chooserView );
	}
	@Override
	public final void onClick( final View v )
	{
		if ( v == chooserView.defaultActivityButton ) {
			chooserView.dismissPopup();
			final ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
			
			// The default activity's index in the data model is looked up so chooseActivity can
			// build its launch intent; a null intent launches nothing.
			final int index = chooserView.adapter.getDataModel().indexOf( defaultActivity );
			
			final Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity( index );
			
			if ( launchIntent != null ) {
				chooserView.context.startActivity( launchIntent );
			}
		} 
		else if ( v == chooserView.expandActivityOverflowButton ) {
			chooserView.isSelectingDefaultActivity = false;
			chooserView.showPopupUnchecked( chooserView.maxActivityCount );
		} 
		else {
			// Any view other than the two buttons is rejected.
			throw new IllegalArgumentException();
		}
	}
	@Override
	public final void onDismiss()
	{
		if (chooserView.dismissListener != null) {
			chooserView.dismissListener.onDismiss();
		}
		if (chooserView.callbacks != null) {
			chooserView.callbacks.subUiVisibilityChanged( false );
		}
	}
	@Override
	public final void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id )
	{
		final ChooserAdapter adapter = (ChooserAdapter) parent.getAdapter();
		
		final int itemViewType = adapter.getItemViewType( position );
		
		switch ( itemViewType )
		{
		case 1:
		{
			// View type 1 reopens the popup with Integer.MAX_VALUE as the count instead of
			// maxActivityCount.
			chooserView.showPopupUnchecked( Integer.MAX_VALUE );
		} 
		break;
		case 0:
		{
			chooserView.dismissPopup();
			if ( chooserView.isSelectingDefaultActivity ) {
				// Position 0 is skipped, so choosing the first entry in default-selection mode
				// leaves the default unchanged.
				if ( position > 0 ) {
					chooserView.adapter.getDataModel().setDefaultActivity( position );
				}
			} 
			else {
				// When the adapter does not keep the default in the list, list positions are one
				// behind the data model; for example, position 0 maps to activity 1.
				final int _position = ( !chooserView.adapter.isKeepDefault() ? position + 1 : position );
				final Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity( _position );
				if ( launchIntent != null ) {
					chooserView.context.startActivity( launchIntent );
				}
			}
		}
		break;
		default:
			throw new IllegalArgumentException();
		}
	}
	@Override
	public final boolean onLongClick( final View v )
	{
		if ( v == chooserView.defaultActivityButton )
		{
			if ( chooserView.adapter.getCount() > 0 ) {
				chooserView.isSelectingDefaultActivity = true;
				chooserView.showPopupUnchecked( chooserView.maxActivityCount );
			}
		}
		else {
			throw new IllegalArgumentException();
		}
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}
}
