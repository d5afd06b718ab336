/*
 * Drives HomeActivity under Robolectric against the loopback API stub: each test serves a data
 * folder, launches the app through its launcher intent and checks the list rows, the live web
 * view's last loaded URL, the intents it starts and its logs. The stub field is replaced on each
 * launch, and @After stops only the latest one.
 */
package com.talletra.category.livetv.altastv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.talletra.category.livetv.tv58.R;

import api.ChannelApiStub;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private ChannelApiStub stub;

	/**
	 * The stub must be serving and set as proxy before launch, because the activity's requests
	 * start during setup and AppRun waits for the list to finish loading.
	 */
	private HomeActivity launch(String data) throws Exception {
		stub = AppRun.serve(data);
		return AppRun.<HomeActivity>launch().get();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/**
	 * The shadow keeps the last URL given to the web view; null means nothing was loaded.
	 */
	private static String loadedUrl(HomeActivity home) {
		return shadowOf((WebView) home.findViewById(R.id.channelLiveWebView)).getLastLoadedUrl();
	}

	@Test
	public void channelLoadListsTheVideosAndPlaysTheLiveStream() throws Exception {
		HomeActivity home = launch("stubs/data");
		ListView list = AppRun.list(home);
		// getChildCount counts rows that are laid out, which AppRun.start waited for, so both rows
		// must be on screen.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Weekend Match", AppRun.text(row, R.id.videoListVideoName));
		assertEquals("tv58.streams.example", AppRun.text(row, R.id.videoListUserName));
		assertEquals("2026-12-08", AppRun.text(row, R.id.videoListVideoCreated));
		assertEquals("95:00", AppRun.text(row, R.id.videoListTimes));
		assertEquals("873 izlenme", AppRun.text(row, R.id.videoListVideoViews));
		assertEquals("http://streams.example/live/58/index.m3u8", loadedUrl(home));
	}

	@Test
	public void channelLoadFallsBackToTheFirstVideoAndSkipsUrlsThatAreNotWeb() throws Exception {
		// The offline data leads the web view to the first video's watch URL instead of a live
		// stream.
		assertEquals("https://streams.example/watch/2001", loadedUrl(launch("src/test/data/offline")));
		// Stopped here by hand because the next launch overwrites the field and @After would stop
		// only the second stub.
		stub.stop();
		// The badurl data gives a URL that is not http or https, so the web view must load
		// nothing.
		assertNull(loadedUrl(launch("src/test/data/badurl")));
	}

	@Test
	public void thumbnailsShowTheLoaderThenTheServedImage() throws Exception {
		ListView list = AppRun.list(launch("stubs/data"));
		ImageView first = image(list, 0), second = image(list, 1);
		// Straight after launch both rows show the loading_2 placeholder, since it is set before
		// any download starts.
		assertEquals(R.drawable.loading_2, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.loading_2, shadowOf(second.getDrawable()).getCreatedFromResId());
		// The main looper then runs until the posted bitmaps arrive; each served thumbnail is told
		// apart by its top-left pixel colour.
		assertTrue(AppRun.waitFor(() -> pixel(first) == 0xFFE53935 && pixel(second) == 0xFF1E88E5));
	}

	private static ImageView image(ListView list, int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.videoListVideoImage);
	}

	private static int pixel(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void tappingARowOpensThePlayerWithItsVideo() throws Exception {
		HomeActivity home = launch("stubs/data");
		ListView list = AppRun.list(home);
		// Position and id are both 1, so this is a tap on the second row.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://streams.example/watch/1002", next.getStringExtra("videoSource"));
	}

	@Test
	public void refreshReloadsTheStreamAndStartsAFreshHome() throws Exception {
		HomeActivity home = launch("stubs/data");
		((WebView) home.findViewById(R.id.channelLiveWebView)).loadUrl("about:blank");
		home.findViewById(R.id.homePageRefreshButton).performClick();
		assertEquals("http://streams.example/live/58/index.m3u8", loadedUrl(home));
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anApiErrorIsLoggedAndLeavesAnEmptyList() throws Exception {
		// The stub answers 404 for a channel with no data file, so both API calls fail, two errors
		// are logged and nothing is listed or played.
		HomeActivity home = launch("src/test/data/none");
		assertEquals(2, ShadowLog.getLogsForTag("ServiceHandler").size());
		assertEquals(0, AppRun.list(home).getCount());
		assertNull(loadedUrl(home));
	}
}
