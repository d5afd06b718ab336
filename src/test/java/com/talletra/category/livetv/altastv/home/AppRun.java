package com.talletra.category.livetv.altastv.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.talletra.category.livetv.tv58.R;

import api.ChannelApiStub;

/** Runs the app as its launcher does, and waits on its background work. */
class AppRun {

	/** Starts the channel API's stand-in on the data folder and points the app's requests at it. */
	static ChannelApiStub serve(String data) throws IOException {
		ChannelApiStub stub = new ChannelApiStub(new File(data));
		// The proxy properties are JVM-wide, so every later plain-HTTP request of the app goes to
		// this stub until they are set again.
		stub.useAsProxy();
		return stub;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Starts whatever class the launcher intent names. The cast is unchecked, so the caller's
		// T must match it.
		return start((Class<T>) Class.forName(launcher.getComponent().getClassName()), launcher);
	}

	/** Starts an activity from the intent that started it, and waits until its list has loaded and laid out. */
	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		T activity = screen.get();
		View progress = activity.findViewById(R.id.progressBarVideoList);
		// Waits until the list is not waiting for layout, so getChildAt finds the rows.
		if (!waitFor(() -> progress.getVisibility() == View.GONE && !list(activity).isLayoutRequested()))
			throw new AssertionError("the list did not load");
		return screen;
	}

	/** Runs the main looper one task at a time until done is true; false after ten seconds. */
	static boolean waitFor(BooleanSupplier done) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// 10000 ms is the ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Zero means no task is queued on the main looper, only background work is pending. It
			// parks 5 ms (5000000 ns) instead of spinning.
			if (main.getNextScheduledTaskTime().isZero())
				LockSupport.parkNanos(5000000);
			else
				main.runOneTask();
		}
		return true;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.channelVideoListview);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
