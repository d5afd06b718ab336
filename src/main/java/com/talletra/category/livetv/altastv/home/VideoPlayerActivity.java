/*
 * Plays one video in a WebView and lists the channel's videos beneath it so the user can switch to
 * another. The URL arrives as the videoSource intent extra and is kept only if its scheme is http
 * or https, otherwise null is loaded. onCreate loads it at once and starts getChannelVideoList,
 * which fills videoCategoryList off the UI thread and hands it to the adapter in onPostExecute. A
 * row click starts a new instance of this activity with that row's URL; tapping the title opens
 * HomeActivity.
 */
package com.talletra.category.livetv.altastv.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletra.category.livetv.altastv.library.JSONParser;
import com.talletra.category.livetv.altastv.model.GlobalImageLoader;
import com.talletra.category.livetv.tv58.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity {
	
	ImageView imageView, homePageRefreshButton;
	ListView channelVideoListview;
	RelativeLayout channelVideoEmbed, actionBar;
	RelativeLayout.LayoutParams params;
	JSONArray channelVideos = null;
	ArrayList<HashMap<String, String>> videoCategoryList;
	ProgressBar progressBarVideoList;
	WebView channelVideoWebView;
	/**
	 * videoSource is fixed for the life of this instance and is reused by every reload and by the
	 * refresh restart.
	 */
	String channelName, videoSource, channelId;
	/**
	 * The landscape sizes are captured once in onCreate; loader is the placeholder drawable for
	 * row images.
	 */
	int landscapeHeight, landscapeWidth, loader = R.drawable.loading_2;
	public GlobalImageLoader imageLoader;
	TextView fragmentVideoTitleText;
	private static final String TAG_VIDEONAME = "name", TAG_VIDEOCHANNELNAME = "channelName", TAG_VIDEOVIEWS = "view", TAG_VIDEOCREATEDDATE = "created_at", TAG_VIDEOIMAGE = "image",
			TAG_VIDEOSOURCE = "watchUrl", TAG_VIDEOLENGTH = "length",
			TAG_VIDEOLIST = "videos";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_main);
		// The extra is null when the starting intent carried none.
		videoSource = getIntent().getStringExtra("videoSource");
		if (videoSource != null && !isWebUrl(videoSource)) {
			videoSource = null;
		}
		channelId = VideoPlayerActivity.this.getString(R.string.channelId);
		channelName = VideoPlayerActivity.this.getString(R.string.channelName);
		channelVideoListview = (ListView) findViewById(R.id.channelVideoListview);
		videoCategoryList = new ArrayList<HashMap<String, String>>();
		imageLoader = new GlobalImageLoader(getApplicationContext());
		fragmentVideoTitleText = (TextView) findViewById(R.id.fragmentVideoTitleText);
		homePageRefreshButton = (ImageView) findViewById(R.id.homePageRefreshButton);
		progressBarVideoList = (ProgressBar) findViewById(R.id.progressBarVideoList);
		channelVideoEmbed = (RelativeLayout) findViewById(R.id.channelVideoEmbed);
		actionBar = (RelativeLayout) findViewById(R.id.actionBar);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// When onCreate runs in portrait, heightPixels is the long edge, e.g. 1920 on a 1080x1920
		// screen, which is the player width after rotating.
		landscapeWidth = metrics.heightPixels;
		landscapeHeight = metrics.widthPixels;
		channelVideoWebView = (WebView) findViewById(R.id.channelVideoWebView);
		channelVideoWebView.getSettings().setJavaScriptEnabled(true);

		// The client is set before the first load here, so even that navigation stays inside the
		// WebView.
		channelVideoWebView.setWebViewClient(new WebViewClient());

		// set layout height
		params = (RelativeLayout.LayoutParams) channelVideoEmbed
				.getLayoutParams();
		
		channelVideoWebView.loadUrl(videoSource);
		
		// Refresh reloads the page and then starts a fresh copy of this activity with the same
		// URL, which also refetches the list.
		homePageRefreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				channelVideoWebView.stopLoading();
				channelVideoWebView.loadUrl(videoSource);
				channelVideoWebView.startLayoutAnimation();
				Intent playerPage = new Intent(VideoPlayerActivity.this, VideoPlayerActivity.class);
				playerPage.putExtra("videoSource", videoSource);
				startActivity(playerPage);
			}
		});
		// The title stops and reloads the player before opening HomeActivity.
		fragmentVideoTitleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				channelVideoWebView.stopLoading();
				channelVideoWebView.loadUrl(videoSource);
				channelVideoWebView.startLayoutAnimation();
				Intent HomePage = new Intent(VideoPlayerActivity.this, HomeActivity.class);
				startActivity(HomePage);
			}
		});
		channelVideoListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> listAdapterView,
							View view, int position, long id) {
						// The current video is reloaded before the new screen opens, so it
						// restarts rather than continuing in the background.
						channelVideoWebView.stopLoading();
						channelVideoWebView.loadUrl(videoSource);
						channelVideoWebView.startLayoutAnimation();
						// Get the selected text from the list menu.
						Intent gotoPlay = new Intent(getApplicationContext(), VideoPlayerActivity.class);
						// The URL comes from the text view that getView filled for this row.
						TextView media_file = (TextView) view.findViewById(R.id.videoListChannelHls);
						gotoPlay.putExtra("videoSource", media_file.getText().toString());
						startActivity(gotoPlay);
					}
				});
		// Only the list is fetched here; there is no channel-info request and no live URL.
		new getChannelVideoList().execute();
	}

	/**
	 * Same scheme check as in HomeActivity: http or https, any case; no scheme gives false.
	 */
	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Same resizing as in HomeActivity: params belongs to channelVideoEmbed, so its width and
	 * height change in place.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = landscapeWidth;
			params.height = landscapeHeight;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			actionBar.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			params.width = landscapeHeight;
			// Portrait uses the short edge as width and a fixed 600-pixel height.
			params.height = 600;
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle key codes
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			channelVideoWebView.stopLoading();
			finish();
		}
		// Home stops loading and then ends the whole process.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			channelVideoWebView.stopLoading();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same row binding as HomeActivity's adapter; it also writes each row's watch URL into
	 * videoListChannelHls.
	 */
	public class ImageAdapterVideo extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
	    public ImageAdapterVideo( Context c, ArrayList<HashMap<String, String>> list  ){
	         context = c;
	         videoList = list;
	    }
	 
	     public int getCount() {
	         return videoList.size();
	     }
	 
	     public Object getItem(int position) {
	            // Returns the position itself, not the map for that row.
	            return position;
	     }
	 
	     public long getItemId(int position) {
	            return position;
	     }
	 
	     public View getView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // Recycled rows are reused and every field is rebound below.
		        if(convertView == null)
	            convertView = inflater.inflate(R.layout.channel_video_list_item,null);
	 
		        // Assigns the activity's imageView field, which ends up pointing at the last bound
		        // row.
		        imageView = (ImageView)convertView.findViewById(R.id.videoListVideoImage);
		        imageLoader.DisplayImage(videoList.get(position).get(TAG_VIDEOIMAGE), loader, imageView);  

			    TextView videoNameText = (TextView)convertView.findViewById(R.id.videoListVideoName);
			    videoNameText.setText(videoList.get(position).get(TAG_VIDEONAME));
			    
			    TextView videoCreatedText = (TextView)convertView.findViewById(R.id.videoListVideoCreated);
			    videoCreatedText.setText(videoList.get(position).get(TAG_VIDEOCREATEDDATE));
			    
			    TextView videoLengthText = (TextView)convertView.findViewById(R.id.videoListTimes);
			    videoLengthText.setText(videoList.get(position).get(TAG_VIDEOLENGTH));
			    
			    TextView videoViewsText = (TextView)convertView.findViewById(R.id.videoListVideoViews);
			    videoViewsText.setText(videoList.get(position).get(TAG_VIDEOVIEWS));
			    
			    TextView videoSourceText = (TextView)convertView.findViewById(R.id.videoListChannelHls);
			    videoSourceText.setText(videoList.get(position).get(TAG_VIDEOSOURCE));
			    
			    TextView channelNameText = (TextView)convertView.findViewById(R.id.videoListUserName);
			    channelNameText.setText(videoList.get(position).get(TAG_VIDEOCHANNELNAME));

        	return convertView;
	     }
	}
	
	/**
	 * Downloads the channel's videos for the list under the player; unlike HomeActivity's copy, it
	 * stores no fallback URL.
	 */
	private class getChannelVideoList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// This local list shadows the activity's layout params field.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apiKey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("channelId", channelId));
			
			// Making a request to url and getting response
			JSONObject json = JSONParser.getJSONFromUrl("http://streams.example/api/tvchannel/getChannelVideos/", params);

			// A null response only logs an error, and the list then binds empty.
			if (json != null) {
				try {
					// A JSONException on any entry ends the loop and keeps the maps added so far.
					channelVideos = json.getJSONArray(TAG_VIDEOLIST);
					for (int i = 0; i < channelVideos.length(); i++) {
						JSONObject c = channelVideos.getJSONObject(i);
						
						// Storing Item in Variables
						String videoName = c.getString(TAG_VIDEONAME);
						String videoCreatedDate = c.getString(TAG_VIDEOCREATEDDATE);
						String videoImage = c.getString(TAG_VIDEOIMAGE);
						String videoSource = c.getString(TAG_VIDEOSOURCE);
						String videoDuration = c.getString(TAG_VIDEOLENGTH);
						String videoViews = c.getString(TAG_VIDEOVIEWS);

						HashMap<String, String> video = new HashMap<String, String>();
						video.put(TAG_VIDEONAME, videoName);
						video.put(TAG_VIDEOCREATEDDATE, videoCreatedDate);
						video.put(TAG_VIDEOIMAGE, videoImage);
						video.put(TAG_VIDEOSOURCE, videoSource);
						video.put(TAG_VIDEOLENGTH, videoDuration);
						// The view count is stored with a fixed text suffix, and the channel name
						// below also gets a fixed suffix.
						video.put(TAG_VIDEOVIEWS, videoViews + " izlenme");
						video.put(TAG_VIDEOCHANNELNAME, channelName + ".streams.example");
						
						videoCategoryList.add(video);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The spinner is hidden whether or not the request succeeded.
			progressBarVideoList.setVisibility(View.GONE);
			// The adapter gets the same list object the background thread filled.
			channelVideoListview.setAdapter(new ImageAdapterVideo(VideoPlayerActivity.this, videoCategoryList));
		}

	}

}
