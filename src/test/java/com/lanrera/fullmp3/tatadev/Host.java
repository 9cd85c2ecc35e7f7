package com.lanrera.fullmp3.tatadev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the start and the tests, standing in for the system: it runs the services
 * that the app starts and binds, gives MediaPlayer the duration of every data source, runs
 * background tasks at once, and opens screens.
 */
final class Host {
	private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	/** Robolectric lists a bind among the started services; these are the binds to leave out. */
	private static final List<Intent.FilterComparison> binds = new ArrayList<Intent.FilterComparison>();

	private Host() {
	}

	/** Readies the host for a new run: called before the launcher or a screen opens. */
	static void start() {
		services.clear();
		binds.clear();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		bindable(app, AudioService.class, "com.lanrera.fullmp3.tatadev.audio.action.START");
		bindable(app, AudioCacheService.class, null);
	}

	private static void bindable(final Application app, final Class<? extends Service> type, final String action) {
		Service service = service(type);
		Intent intent = new Intent(action, null, app, type);
		binds.add(new Intent.FilterComparison(intent));
		ShadowApplication shadow = shadowOf(app);
		shadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				service.onBind(intent));
	}

	@SuppressWarnings("unchecked")
	static <T extends Service> T service(final Class<T> type) {
		Service service = services.get(type);
		if (service == null) {
			service = Robolectric.buildService(type).create().get();
			services.put(type, service);
		}
		return (T)service;
	}

	@SuppressWarnings("unchecked")
	static Activity open(final Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs what is queued until nothing is left: main-thread messages and broadcasts, and the
	 * services started meanwhile. Intent services handle their intent at once.
	 */
	static void idle() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper.idleMainLooper();
		for (Intent started = shadowOf(app).getNextStartedService(); started != null;
				started = shadowOf(app).getNextStartedService()) {
			if (binds.contains(new Intent.FilterComparison(started))) {
				continue;
			}
			try {
				Class<?> type = Class.forName(started.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(type)) {
					IntentService service = (IntentService)Robolectric.buildService(type.asSubclass(IntentService.class), started).create().get();
					Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(service, started);
					service.onDestroy();
				} else {
					service(type.asSubclass(Service.class)).onStartCommand(started, 0, 1);
				}
			} catch (final ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/** The texts a view shows, one line each, with the rows of a list. */
	static String describe(final View view) {
		StringBuilder text = new StringBuilder();
		describe(view, "", text);
		return text.toString();
	}

	private static void describe(final View view, final String indent, final StringBuilder text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView)view).getText();
			if (shown != null && shown.length() > 0) {
				text.append(indent).append(shown).append('\n');
			}
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>)view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				text.append(indent).append(i).append(":\n");
				describe(adapter.getView(i, null, (ViewGroup)view), indent + "  ", text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent, text);
			}
		}
	}
}
