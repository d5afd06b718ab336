/*
 * Tests VideoPlayerActivity reached the way a user reaches it: the home screen is launched against
 * the stub, a row is tapped and the player is started from the intent that tap recorded.
 * openPlayer sets the stub and home fields that later steps and the @After stop read. The tests
 * cover the URL played, the player's channel list, the screens opened by taps, the layout on
 * rotation and key handling.
 */
package com.talletra.category.livetv.altastv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import com.talletra.category.livetv.tv58.R;

import api.ChannelApiStub;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	private ChannelApiStub stub;
	private HomeActivity home;

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Launches the app and taps the home screen's row to open the player. */
	private ActivityController<VideoPlayerActivity> openPlayer(int row) throws Exception {
		stub = AppRun.serve("stubs/data");
		home = AppRun.<HomeActivity>launch().get();
		ListView list = AppRun.list(home);
		// Position and id are both the row index, so row 1 is the second video.
		list.performItemClick(list.getChildAt(row), row, row);
		// AppRun.start waits for the player's own list as it does for the home screen.
		return AppRun.start(VideoPlayerActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Each call takes the next recorded intent, so successive calls read started activities in
	 * order, and the assertion fails if its type differs.
	 */
	private static Intent next(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String loadedUrl(Activity player) {
		return shadowOf((WebView) player.findViewById(R.id.channelVideoWebView)).getLastLoadedUrl();
	}

	@Test
	public void playerPlaysTheTappedVideoAndListsTheChannel() throws Exception {
		VideoPlayerActivity player = openPlayer(1).get();
		assertEquals("http://streams.example/watch/1002", loadedUrl(player));
		ListView list = AppRun.list(player);
		assertEquals(2, list.getChildCount());
		assertEquals("Evening News", AppRun.text(list.getChildAt(0), R.id.videoListVideoName));
		// A hand-built intent with a file URL: the player must load nothing into its web view.
		Intent notWeb = new Intent(player, VideoPlayerActivity.class).putExtra("videoSource", "file:///sdcard/clip.mp4");
		assertNull(loadedUrl(AppRun.start(VideoPlayerActivity.class, notWeb).get()));
	}

	@Test
	public void playerTapsOpenARowTheHomeScreenAndTheSameVideoAgain() throws Exception {
		VideoPlayerActivity player = openPlayer(1).get();
		ListView list = AppRun.list(player);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("http://streams.example/watch/1001", next(player, VideoPlayerActivity.class).getStringExtra("videoSource"));
		// Tapping the title must open the home screen.
		player.findViewById(R.id.fragmentVideoTitleText).performClick();
		next(player, HomeActivity.class);
		// Refresh reopens the player with the video it is playing, not the row tapped last.
		player.findViewById(R.id.homePageRefreshButton).performClick();
		assertEquals("http://streams.example/watch/1002", next(player, VideoPlayerActivity.class).getStringExtra("videoSource"));
	}

	@Test
	public void rotationTurnsTheVideoFullScreenAndBackOnBothScreens() throws Exception {
		ActivityController<VideoPlayerActivity> player = openPlayer(0);
		// A separate home activity, so both screens go through the same rotation loop.
		ActivityController<HomeActivity> homeScreen = AppRun.launch();
		// Read before any rotation, so width and height hold the portrait size.
		DisplayMetrics portrait = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		int width = portrait.widthPixels, height = portrait.heightPixels;
		for (ActivityController<? extends Activity> screen : Arrays.asList(homeScreen, player)) {
			Activity activity = screen.get();
			View embed = activity.findViewById(R.id.channelVideoEmbed), bar = activity.findViewById(R.id.actionBar);
			// The qualifier change only reaches the activity through configurationChange on the
			// next line.
			RuntimeEnvironment.setQualifiers("+land");
			screen.configurationChange();
			// The same instance must survive, so the activity handles the change itself and is not
			// recreated.
			assertSame(activity, screen.get());
			// In landscape the embed takes the swapped portrait size: a 320 by 470 portrait screen
			// gives an embed 470 wide and 320 high.
			assertEquals(height, embed.getLayoutParams().width);
			assertEquals(width, embed.getLayoutParams().height);
			assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			assertEquals(View.GONE, bar.getVisibility());
			RuntimeEnvironment.setQualifiers("+port");
			screen.configurationChange();
			assertEquals(width, embed.getLayoutParams().width);
			// Back in portrait the embed spans the width with a fixed 600-pixel height.
			assertEquals(600, embed.getLayoutParams().height);
			// A zero masked value means the fullscreen flag was cleared again.
			assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
			assertEquals(View.VISIBLE, bar.getVisibility());
		}
	}

	@Test
	public void backFinishesEachScreenAndOnlyTheHomeKeyEndsTheProcess() throws Exception {
		VideoPlayerActivity player = openPlayer(0).get();
		// Back on the player must finish it.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		// A volume key comes before back to show that other keys do not finish the home screen.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// Finishing with back must not kill the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		// ShadowProcess records killProcess calls, so only the home key has to end the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
