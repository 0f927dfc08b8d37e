/*
 * Shows the main topic list. onCreate builds an ad banner, a swipe-to-refresh container and a list
 * backed by TopicAdapter over the topics list, schedules the update alarm and may show the
 * disclaimer. The activity implements ListingView, exposing setItems, getAdapter and
 * getRefreshLayout to the loaders it passes itself to. onResume chooses a path by the stored
 * last-checked time: with no stored time, a FirstLoadRunnable is posted to the swipe container,
 * and otherwise a TopicFeedLoader refresh starts. The menu opens settings, an about dialog or the
 * forum in a browser.
 */
package com.mivoria.rant.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivoria.rant.R;
import com.mivoria.rant.adapter.TopicAdapter;
import com.mivoria.rant.dialog.OkDialog;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.listing.ListingView;
import com.mivoria.rant.receivers.MyAlarmReceiver;
import com.mivoria.rant.rssfeed.DisplayHelper;
import com.mivoria.rant.rssfeed.TopicFeedLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TopicsActivity extends Activity implements ListingView {
	/**
	 * Static, so it is shared across instances: true from onStart until onStop.
	 */
	static public boolean isForeground = false;
	/**
	 * TopicAdapter renders this exact list, so setItems refills it in place.
	 */
	ArrayList<FeedItem> topics;
	ListView listView;
	private TopicAdapter adapter;
	private TextView countView;
	private final String tag = "TopicsActivity";
	private boolean initialized = false;
	SwipeRefreshLayout swipeRefresh;

	private AdView adView;

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setItems(final ArrayList<FeedItem> items) {
		Log.d(tag, "setItems");

		topics.clear();
		for (int i = 0; i < items.size(); i++) {
			topics.add(items.get(i));
		}
		countView.setText(Integer.toString(topics.size()) + " Topic(s)");
		adapter.notifyDataSetChanged();
	}

	@Override
	public SwipeRefreshLayout getRefreshLayout() {
		return swipeRefresh;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic_list);
		Log.d(tag, "onCreate");

		if (getActionBar() != null) {
			getActionBar().setTitle("THEE RANT");
		}

		// Configure Ad view
		adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(R.string.ad_unit_id_topics));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new TopicsAdListener(this));
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayoutTopics);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(adView, params);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.topic_swipe_container);
		// Method that will be triggered when a refresh
		swipeRefresh.setOnRefreshListener(new TopicsRefreshListener(this));

		// Sets the colors used in the refresh animation
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Created before the adapter, because the adapter is built on this instance.
		topics = new ArrayList<FeedItem>();
		listView = (ListView) findViewById(R.id.topic_listView);

		countView = (TextView) findViewById(R.id.topic_count);
		listView.setVerticalFadingEdgeEnabled(true);
		adapter = new TopicAdapter(TopicsActivity.this, topics);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TopicItemClickListener(this));

		// Schedule the update alarm
		MyAlarmReceiver.setAlarm(this);

		// TopicsScrollListener receives every scroll event of the list.
		listView.setOnScrollListener(new TopicsScrollListener(this));

		/**
		 * Disclaimer dialog (if settings permit it)
		 */
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The default is true, so the disclaimer appears until a false value is stored.
		// RefreshPrefSaver is handed the dialog's "don't show again" changes together with these
		// preferences.
		boolean showDisclaimer = settings.getBoolean(
				SettingsActivity.showDisclaimerKey, true);
		// If set to display the dialog
		if (showDisclaimer) {
			// Create dialog
			OkDialog dialog = new OkDialog(this, "Legal/Disclaimer",
					DisplayHelper.readRawResource(this, R.raw.disclaimer),
					true, true);
			dialog.setDontShowListener(new RefreshPrefSaver(this, settings));
			dialog.show();
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		adView.destroy();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Field m = menu.getClass().getDeclaredField(
							"mOptionalIconsVisible");
					m.setAccessible(true);
					m.setBoolean(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {

		case R.id.main_action_settings:
			Intent settings = new Intent(this, SettingsActivity.class);
			startActivity(settings);
			break;
		case R.id.main_action_about:

			// The dialog shows the bundled about text.
			OkDialog dialog = new OkDialog(this, "About",
					DisplayHelper.readRawResource(this, R.raw.about), false,
					true);

			dialog.show();

			// The WiFi lookup only writes a log line; it does not change what the dialog shows.
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (info.isConnected()) {
				Log.d(tag, "Connected to WiFi");
			} else {
				Log.d(tag, "Not Connected to WiFi");
			}

			break;
		case R.id.main_go_to_forum:
			Intent website = new Intent(Intent.ACTION_VIEW);
			// Opens the fixed forum address in whatever app handles ACTION_VIEW.
			website.setData(Uri.parse("http://theerant.yuku.com/forums/58"));
			startActivity(website);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(tag, "onResume");

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(TopicsActivity.this);
		// The value is stored as a string. A missing key gives "0", and a value that is not
		// numeric would make parseLong throw NumberFormatException.
		long lastChecked = Long.parseLong(preferences.getString(
				SettingsActivity.lastCheckedForUpdatesKey, "0"));

		if (lastChecked == 0) {

			// View.post queues the runnable on the UI thread's message queue, so it runs after
			// this lifecycle callback returns.
			swipeRefresh.post(new FirstLoadRunnable(this));

		} else {

			// Every resume after the first completed check starts a refresh with all four flags
			// false.
			final TopicFeedLoader loader = new TopicFeedLoader(
					TopicsActivity.this, false, false, false, false);

			loader.startRefresh();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		isForeground = true;
		Log.d(tag, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();

		isForeground = false;
	}
}
