/*
 * Shows the postings of one topic, which is named by the topic URL carried as the launching
 * intent's action string. Each onResume reads that URL, starts a FeedLoadTask given this activity
 * as its ListingView, marks the topic viewed in the database and puts the topic title in the
 * action bar. The options menu shares the topic, opens it in a browser or toggles its favorite
 * ("hot") flag, and each of these first looks up the database rows for topicUrl. Swipe-to-refresh
 * starts another FeedLoadTask through PostingsRefreshListener, and PostingsScrollListener enables
 * swiping only while the list is scrolled to its very top.
 */
package com.mivoria.rant.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivoria.rant.R;
import com.mivoria.rant.adapter.PostingAdapter;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.dialog.OkDialog;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.listing.ListingView;
import com.mivoria.rant.rssfeed.FeedLoadTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PostingsActivity extends Activity implements ListingView {
	/**
	 * Static, so it is shared by every instance: true from onStart until onStop, and other classes
	 * can read it without a reference to the activity.
	 */
	static public boolean isForeground = false;
	/**
	 * The adapter renders this exact list, so setItems changes its contents in place and never
	 * reassigns the field.
	 */
	ArrayList<FeedItem> postings;
	ListView listView;
	private PostingAdapter adapter;
	/**
	 * Null until onResume or onNewIntent copies a non-null intent action into it. It serves both
	 * as the database key for the topic and as the address opened in the browser.
	 */
	String topicUrl;
	private final String tag = "PostingsActivity";
	private TextView countView;
	private boolean initialized = false;
	/**
	 * Package-private so the refresh and scroll listeners can reach it through their activity
	 * reference.
	 */
	SwipeRefreshLayout swipeRefresh;

	private AdView adView;

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setItems(final ArrayList<FeedItem> items) {
		postings.clear();
		for (int i = 0; i < items.size(); i++) {
			postings.add(items.get(i));
		}

		countView.setText(Integer.toString(postings.size()) + " Posting(s)");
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

		setContentView(R.layout.posting_list);
		Log.d(tag, "onCreate");

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Configure Ad view
		adView = new AdView(this);
		adView.setAdUnitId(getResources().getString(
				R.string.ad_unit_id_postings));
		adView.setAdSize(AdSize.SMART_BANNER);
		// PostingsAdListener overrides no callbacks, so ad events get the default listener
		// behavior.
		adView.setAdListener(new PostingsAdListener(this));
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayoutPostings);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The banner fills the container's width and takes the height of its own content.
		layout.addView(adView, params);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.posting_swipe_container);
		// Method that will be triggered when a refresh
		swipeRefresh
				.setOnRefreshListener(new PostingsRefreshListener(this));

		// Sets the colors used in the refresh animation
		swipeRefresh
				.setColorSchemeResources(android.R.color.holo_blue_bright,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
		// This list must exist before the adapter is built on it, because setItems fills this
		// same instance.
		postings = new ArrayList<FeedItem>();
		listView = (ListView) findViewById(R.id.posting_listView);

		countView = (TextView) findViewById(R.id.posting_count);
		listView.setVerticalFadingEdgeEnabled(true);
		adapter = new PostingAdapter(PostingsActivity.this, postings);
		listView.setAdapter(adapter);
		// PostingsItemClickListener returns without acting, so tapping a row has no effect.
		listView.setOnItemClickListener(new PostingsItemClickListener(this));

		listView.setOnScrollListener(new PostingsScrollListener(this));
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_posting_actions, menu);

		// Set favorite icon
		MenuItem item = menu.findItem(R.id.post_action_favorite);

		// The star shows the stored flag: a hot value above zero counts as a favorite. Exactly one
		// matching row is needed; zero or several rows leave the icon as inflated.
		DatabaseAdapter database = new DatabaseAdapter(
				PostingsActivity.this);
		database.open();

		ArrayList<FeedItem> items = database
				.getTopics(topicUrl);
		database.close();

		if (items.size() == 1) {
			if (items.get(0)
					.getHot() > 0) {
				item.setIcon(R.mipmap.ic_star_black);
			} else {

				item.setIcon(R.mipmap.ic_star_border_black);
			}
		} else {
			Log.d(tag, "Problem getting topic (1)");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		adView.destroy();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// For the action bar's menu, when it is the platform MenuBuilder, its private
		// mOptionalIconsVisible field is set by reflection so that overflow items show their
		// icons. Any exception is caught and ignored, which leaves the menu as inflated.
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
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.d(tag, "onNewIntent");

		this.setIntent(intent);
		if (intent.getAction() != null) {
			this.topicUrl = intent.getAction();
			Log.d(tag, "action=" + topicUrl);
		} else {
			Log.d(tag, "action=null");
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {
		case android.R.id.home:
			// Go to Topic View
			Intent intent = new Intent(this, TopicsActivity.class);
			// CLEAR_TOP finishes any activities above an existing TopicsActivity in the task, so
			// "up" returns to that instance instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.post_share:

			Log.d(tag, "mTopicUrl=" + topicUrl);
			DatabaseAdapter database = new DatabaseAdapter(
					PostingsActivity.this);
			database.open();

			// This local list hides the field of the same name, so the postings on screen are not
			// changed by the lookup.
			ArrayList<FeedItem> postings = database.getTopics(topicUrl);

			database.close();

			Log.d(tag, "postings.size()=" + Integer.toString(postings.size()));

			// Sharing needs exactly one matching row. Zero or several rows lead to the toast
			// instead.
			if (postings.size() == 1) {

				// Process individual topic

				FeedItem topic = postings.get(0);

				String subject = topic.getTitle();

				// The HTML body holds the description, then the topic link as an anchor and as
				// plain text, then the store listing in the same two forms. Html.fromHtml turns it
				// into styled text for EXTRA_TEXT.
				String body = "<html><body>";
				body += topic.getDescription() + "<br /><br />";
				body += "<a href=\"" + topic.getLink()
						+ "\">Read More at THEE RANT Forum" + "</a><br />";
				body += topic.getLink() + "<br /><br />";

				body += "<a href=\""
						+ "https://play.google.com/store/apps/details?id=com.mivoria.rant"
						+ "\">Sent from Thee Rant RSS Mobile" + "</a><br />";
				body += "https://play.google.com/store/apps/details?id=com.mivoria.rant";
				body += "</body></html>";

				Intent i = new Intent(Intent.ACTION_SEND, Uri.fromParts(
						"mailto", "", null));
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

				String title = "Share Topic";
				// The chooser lets the user pick any app that accepts the send intent.
				Intent chooser = Intent.createChooser(i, title);
				startActivity(chooser);
			} else {
				Toast.makeText(this, "Problem sharing Post", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.post_action_go_to_forum:
			// Opens the topic's own address in whatever app handles ACTION_VIEW.
			Intent website = new Intent(Intent.ACTION_VIEW);
			website.setData(Uri.parse(topicUrl));
			startActivity(website);
			break;
		// Toggles the flag: a hot value of 0 or below sets it to 1, anything else sets it to 0. The
		// icon changes only when the database write reports success.
		case R.id.post_action_favorite:

			database = new DatabaseAdapter(
					PostingsActivity.this);
			database.open();

			postings = database
					.getTopics(topicUrl);

			if (postings.size() == 1) {
				if (postings.get(0).getHot() <= 0) {

					// The tip appears only when a topic is being marked as a favorite and the
					// stored flag is not false. The database write below runs whether or not the
					// dialog is shown.
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(this);
					boolean hotAlert = settings.getBoolean(
							SettingsActivity.hotTopicInstructionKey, true);

					// If set to display the dialog
					if (hotAlert) {
						// Open dialog
						OkDialog dialog = new OkDialog(this, "Did you know...",
								getString(R.string.hot_topic_message), true,
								false);
						dialog.setDontShowListener(new HotTopicAlertCallback(
								this, settings));
						dialog.show();
					}

					// Mark topic as favorite
					if (database.setHot(topicUrl, 1)) {
						// Update the favorite button
						item.setIcon(R.mipmap.ic_star_black);

					} else {
						OkDialog dialog = new OkDialog(this, "Info",
								"Problem updating topic alert.", false, false);
						dialog.show();
					}

				} else {
					// Remove topic from favorites
					if (database.setHot(topicUrl, 0)) {

						// Update the favorite button
						item
								.setIcon(R.mipmap.ic_star_border_black);
						OkDialog dialog = new OkDialog(
								this,
								"Info",
								"You will no longer receive alerts for this topic.",
								false, false);
						dialog.show();
					} else {
						OkDialog dialog = new OkDialog(this, "Info",
								"Problem updating topic alert.", false, false);
						dialog.show();
					}

				}

			} else {
				Log.d(tag, "Problem getting topic (2)");
			}
			// The database is closed after every branch, including the case where the lookup did
			// not return exactly one row.
			database.close();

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

		if (this.getIntent().getAction() != null) {

			this.topicUrl = this.getIntent().getAction();
			Log.d(tag, "action=" + topicUrl);

			FeedLoadTask loader = new FeedLoadTask(this, topicUrl, false);
			loader.execute();

			// Set the seen flag to true
			DatabaseAdapter database = new DatabaseAdapter(this);
			database.open();
			// The viewed flag is written before the topic is read back, and both use the same open
			// connection.
			database.setViewed(topicUrl, 1);

			ArrayList<FeedItem> selectedTopic = database.getTopics(topicUrl);
			database.close();

			// The title changes only when exactly one row matches; otherwise the action bar keeps
			// its current title.
			if (selectedTopic.size() == 1) {
				FeedItem item = selectedTopic.get(0);
				if (getActionBar() != null) {
					getActionBar().setTitle(item.getTitle());
				}
			}

		} else {
			Log.d(tag, "action=null");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		isForeground = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

		isForeground = false;
	}
}
