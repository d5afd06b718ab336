/*
 * Serves stubs/data, launches the app and waits until each visible row's thumbnail has replaced
 * the placeholder or ten seconds pass. Then it prints each row's six text fields, whether its
 * thumbnail arrived and the web view's last loaded URL.
 */
package com.talletra.category.livetv.altastv.home;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talletra.category.livetv.tv58.R;

import api.ChannelApiStub;

/**
 * The app's start (not a test): mvn test -Dtest=StartApp. Serves stubs/data with the channel
 * API's stand-in, launches the app as its launcher does and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * The order of these ids sets the order of the fields in each printed row.
	 */
	private static final int[] TEXTS = { R.id.videoListVideoName, R.id.videoListUserName, R.id.videoListVideoCreated,
			R.id.videoListTimes, R.id.videoListVideoViews, R.id.videoListChannelHls };

	@Test
	public void start() throws Exception {
		ChannelApiStub stub = AppRun.serve("stubs/data");
		HomeActivity home = AppRun.<HomeActivity>launch().get();
		ListView list = AppRun.list(home);
		// The result is ignored: after the ten-second limit the rows are printed anyway, with late
		// thumbnails shown as not loaded.
		AppRun.waitFor(() -> {
			// With no rows the loop never runs and the wait ends at once.
			for (int i = 0; i < list.getChildCount(); i++)
				if (!thumbnailArrived(list.getChildAt(i)))
					return false;
			return true;
		});
		System.out.println("== Home screen: " + list.getChildCount() + " videos");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			StringBuilder line = new StringBuilder("row " + (i + 1) + ":");
			for (int id : TEXTS)
				line.append(" | ").append(AppRun.text(row, id));
			System.out.println(line + " | thumbnail " + (thumbnailArrived(row) ? "loaded" : "not loaded"));
		}
		WebView web = (WebView) home.findViewById(R.id.channelLiveWebView);
		System.out.println("web view loaded: " + shadowOf(web).getLastLoadedUrl());
		stub.stop();
	}

	private static boolean thumbnailArrived(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.videoListVideoImage);
		// Both checks are needed: a downloaded image is a BitmapDrawable, but the placeholder's
		// shadow records the loading_2 id, which tells the two apart.
		return image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.loading_2;
	}
}
