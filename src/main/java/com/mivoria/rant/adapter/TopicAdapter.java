/*
 * Supplies the rows of a list of feed topics, where each row shows the trimmed title, the
 * description rendered from HTML, the author, a posting count, a star for hot topics and the time
 * since the topic was last updated. The count and the last-updated date are looked up by the
 * topic's link in a DatabaseAdapter that getView opens for each row and closes before it returns.
 * Whether the topic has been viewed decides how the count is styled. The constructor keeps a
 * reference to the caller's list, and row positions double as item ids.
 */
package com.mivoria.rant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivoria.rant.R;
import com.mivoria.rant.database.DatabaseAdapter;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.rssfeed.DisplayHelper;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<FeedItem> topics;
    private Context context;
    private final String tag = "TopicsAdapter";


    public TopicAdapter(Context context, ArrayList<FeedItem> topics) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.topics = topics;
        // The context is kept so that each getView call can build its own database adapter.
        this.context = context;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused when one is offered, and only fresh rows are inflated.
        if (v == null) {
            v = inflater.inflate(R.layout.topic_list_item, null);
        }

        // title
        TextView title = (TextView) v.findViewById(R.id.topic_list_title);
        title.setText(topics.get(position).getTitle().trim());

        // content
        TextView content = (TextView) v.findViewById(R.id.topic_list_description);
        // Html.fromHtml parses the description's markup into styled text, so the tags show as
        // formatting instead of as raw characters.
        content.setText(Html.fromHtml(topics.get(position).getDescription()));

        // author
        TextView author = (TextView) v.findViewById(R.id.topic_author);
        author.setText(topics.get(position).getAuthor());

        // posting count
        DatabaseAdapter db = new DatabaseAdapter(context);
        // The database has to be open before countPostings and getPubDate are called below, and it
        // stays open until the close at the end of this method.
        db.open();
        TextView postingCount = (TextView) v.findViewById(R.id.topic_posting_count);
        // Both branches show the same database count. For example, with a count of 3, a viewed
        // topic shows a grey "3" and one not viewed shows a bold black "+3".
        if (topics.get(position).getViewed() > 0) {
            int count = db.countPostings(topics.get(position).getLink());
            postingCount.setText(Integer.toString(count));
            postingCount.setTypeface(null, Typeface.NORMAL);
            postingCount.setTextColor(Color.parseColor("#7F7F7F"));
        } else {
            int count = db.countPostings(topics.get(position).getLink());
            postingCount.setText("+" + Integer.toString(count));
            postingCount.setTypeface(null, Typeface.BOLD);
            postingCount.setTextColor(Color.parseColor("#000000"));
        }

        // hot topic
        ImageView hotTopic = (ImageView) v.findViewById(R.id.topic_posting_hot_topic);
        // A hot value above zero gets the filled star. Zero or a negative value gets the outline.
        if (topics.get(position).getHot() > 0) {
            hotTopic.setImageResource(R.mipmap.ic_star_black);
        } else {
            hotTopic.setImageResource(R.mipmap.ic_star_border_black);
        }

        // time
        String lastUpdated = db.getPubDate(topics.get(position).getLink());
        TextView time = (TextView) v.findViewById(R.id.topic_posting_last_updated);
        time.setText(DisplayHelper.timeAgo(lastUpdated));

        // This close pairs with the open above, so each row's database connection lasts only for
        // this one call.
        db.close();

        return v;
    }
}
