/*
 * Binding callback for the playback service. On connect it stores the service, sets up and
 * refreshes the player, and then reconciles playlists. A missing or empty service playlist is
 * replaced by the player's own, while a matching one is adopted by the player and its list
 * adapter. Saved play order and repeat mode are restored only when restoreOnConnect is set, and
 * onPlayerReady runs last on every connect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection implements ServiceConnection {
	final Audio77149 player;

	AltPlayerServiceConnection( Audio77149 p ) {
		this.player = p;
	}

	@Override
	public void onServiceConnected( ComponentName className, IBinder service ) {
		this.player.playerService = (AudioService)((ServiceBinder)service).getService();
		this.player.playerBound = true;

		this.player.setupPlayer();

		this.player.refreshPlayerView();

		if( this.player.playerService.getState() == PlaybackState.Paused ) {
			this.player.handlePaused();
		}

		if( this.player.playlist != null && this.player.playerService != null ) {
			final Playlist servicePlaylist = this.player.playerService.getPlaylist();
			// When the service holds a non-empty playlist that does not match, neither branch runs
			// and the service keeps its own playlist.
			if( servicePlaylist == null || servicePlaylist.size() == 0 ) {
				// service playlist is missing or empty
				this.player.playerService.setPlaylist( this.player.playlist );
				this.player.playerService.reload();
				this.player.playerService.setPlayOrder( this.player.getPlayOrderSetting() );
			} else if( this.player.playlist.matches( servicePlaylist ) ) {
				// service already holds this playlist
				this.player.playlist = servicePlaylist;
				this.player.playerService.reload();
				this.player.playerService.setPlayOrder( this.player.getPlayOrderSetting() );
				this.player.getPlayOrderSetting();
				final PlaylistAdapter adapter = (PlaylistAdapter)this.player.getListAdapter();
				if( adapter != null ) {
					adapter.setPlaylist( servicePlaylist );
				}
			}
			this.player.getPlayOrderSetting();

			if( this.player.restoreOnConnect ) {
				this.player.restorePlayOrder();
				this.player.restoreRepeatMode();
			}
		}
		this.player.onPlayerReady();
	}

	@Override
	public void onServiceDisconnected( ComponentName className ) {
		this.player.playerBound = false;
	}

}
