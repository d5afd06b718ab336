package com.talletra.category.livetv.altastv.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talletra.category.livetv.tv58.R;

import api.ChannelApiStub;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private ChannelApiStub stub;

	private HomeActivity launch(String data) throws Exception {
		stub = AppRun.serve(data);
		return AppRun.launch();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	private static String loadedUrl(HomeActivity home) {
		return shadowOf((WebView) home.findViewById(R.id.channelLiveWebView)).getLastLoadedUrl();
	}

	@Test
	public void channelLoadListsTheVideosAndPlaysTheLiveStream() throws Exception {
		HomeActivity home = launch("stubs/data");
		ListView list = AppRun.list(home);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Weekend Match", AppRun.text(row, R.id.videoListVideoName));
		assertEquals("tv58.streams.example", AppRun.text(row, R.id.videoListUserName));
		assertEquals("2026-12-08", AppRun.text(row, R.id.videoListVideoCreated));
		assertEquals("95:00", AppRun.text(row, R.id.videoListTimes));
		assertEquals("873 izlenme", AppRun.text(row, R.id.videoListVideoViews));
		assertEquals("http://streams.example/live/58/index.m3u8", loadedUrl(home));
	}
}
