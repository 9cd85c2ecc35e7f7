/*
 * Feeds a playlist's tracks to a list view. Each row is inflated from the given layout or reused,
 * then filled with the track's title and description, and the row of the playlist's current track
 * gets the indicator. setPlaylist swaps the backing playlist and redraws the list; the service
 * connections call it after adopting the service's playlist.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist screen: each track's title and description in the screen's row layout,
 * with the indicator shown on the current track.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(final Context context, final Playlist playlist, final int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		// Without this the list keeps drawing the old playlist's count and rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows an empty list. getView reads the playlist without a null check
		// because the list only asks for rows below this count.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(final int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the row position, not anything taken from the track.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = playlist.getItem(position);
		((TextView)row.findViewById(R.id.title)).setText(item.getTitle());
		TextView description = (TextView)row.findViewById(R.id.description);
		description.setText(item.getDescription());
		// GONE frees the row's space when the description is empty. The indicator below uses
		// INVISIBLE, which keeps its space, and it shows nothing while the current index is -1.
		description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.playing_indicator).setVisibility(
				playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
