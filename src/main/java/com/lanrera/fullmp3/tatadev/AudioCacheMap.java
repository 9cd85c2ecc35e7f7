package com.lanrera.fullmp3.tatadev;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem for each track URL. It travels whole as a parcelable extra between
 * AudioCacheService and the loader and saver, which store it in a file. Its methods are
 * synchronized because the service's receivers and background tasks use it at the same time. The
 * listener, which is not carried over, hears every state change.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();

	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * The entry for cacheUrl, added in state NONE when missing.
	 */
	private CacheItem entry(String cacheUrl) {
		CacheItem item = items.get(cacheUrl);
		if (item == null) {
			item = CacheItem.empty();
			items.put(cacheUrl, item);
		}
		return item;
	}

	/**
	 * Downloaded means the entry's file is marked available; its state may have moved on since.
	 */
	@Override
	public synchronized boolean isDownloaded(String cacheUrl) {
		CacheItem item = items.get(cacheUrl);
		return item != null && item.available;
	}

	@Override
	public synchronized CacheState getStatus(String cacheUrl) {
		CacheItem item = items.get(cacheUrl);
		return item == null ? CacheState.NONE : item.state;
	}

	/**
	 * A folder in java.io.tmpdir, which Android sets to the app's cache directory, so the map
	 * needs no context.
	 */
	@Override
	public String getCacheDirPath() {
		return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();
	}

	@Override
	public synchronized String getFilePath(String cacheUrl) {
		CacheItem item = items.get(cacheUrl);
		return item == null ? "" : item.filePath;
	}

	@Override
	public synchronized CacheItem getItem(String cacheUrl) {
		CacheItem item = items.get(cacheUrl);
		return item == null ? CacheItem.empty() : item;
	}

	/**
	 * The hash of the URL keeps tracks of the same name from different places apart; the last
	 * path segment, without query or fragment, keeps the name and extension.
	 */
	@Override
	public String getFileName(String cacheUrl) {
		String name = cacheUrl.replaceFirst("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		return Integer.toHexString(cacheUrl.hashCode()) + "_" + name;
	}

	@Override
	public String createFilePath(String cacheUrl) {
		return new File(getCacheDirPath(), getFileName(cacheUrl)).getPath();
	}

	@Override
	public synchronized boolean contains(String cacheUrl) {
		return items.containsKey(cacheUrl);
	}

	@Override
	public synchronized void setStatus(String cacheUrl, CacheState status) {
		CacheItem item = entry(cacheUrl);
		if (item.state != status) {
			item.state = status;
			if (listener != null) {
				listener.onStatusChange(cacheUrl, status);
			}
		}
	}

	@Override
	public synchronized void setAvailable(String cacheUrl, boolean available) {
		entry(cacheUrl).available = available;
	}

	@Override
	public synchronized void setFilePath(String cacheUrl, String filePath) {
		entry(cacheUrl).filePath = filePath;
	}

	@Override
	public synchronized void setProgressStatus(String cacheUrl, int progress, CacheState status) {
		entry(cacheUrl).progress = progress;
		setStatus(cacheUrl, status);
	}

	@Override
	public synchronized void setProgress(String cacheUrl, int progress) {
		entry(cacheUrl).progress = progress;
	}

	@Override
	public synchronized void setListener(CacheListener l) {
		listener = l;
	}

	/**
	 * Writes the entries in the cache file format that read takes back.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.state.name());
			out.writeBoolean(item.available);
			out.writeUTF(item.filePath);
			out.writeInt(item.progress);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		for (int i = in.readInt(); i > 0; i--) {
			CacheItem item = map.entry(in.readUTF());
			item.state = CacheState.valueOf(in.readUTF());
			item.available = in.readBoolean();
			item.filePath = in.readUTF();
			item.progress = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			dest.writeString(e.getKey());
			dest.writeString(item.state.name());
			dest.writeInt(item.available ? 1 : 0);
			dest.writeString(item.filePath);
			dest.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			for (int i = source.readInt(); i > 0; i--) {
				CacheItem item = map.entry(source.readString());
				item.state = CacheState.valueOf(source.readString());
				item.available = source.readInt() != 0;
				item.filePath = source.readString();
				item.progress = source.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
