/*
 * Supplies the rows of a list of feed postings, where each row shows the posting's author, how
 * long ago it was published, and its HTML description with web addresses turned into tappable
 * links. The constructor keeps a reference to the caller's list, so getCount, getItem and getView
 * read whatever that list holds when they are called. Row positions double as item ids.
 */
package com.mivoria.rant.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.text.util.Linkify.TransformFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivoria.rant.R;
import com.mivoria.rant.feed.FeedItem;
import com.mivoria.rant.rssfeed.DisplayHelper;

import java.util.ArrayList;

public class PostingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<FeedItem> posts;

    public PostingAdapter(Context context, ArrayList<FeedItem> posts) {
        // The inflater is fetched from the context once and reused for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row from the list is reused when one is offered, and only fresh rows are
        // inflated from the layout.
        if (v == null) {
            v = inflater.inflate(R.layout.posting_list_item, null);
        }

        // author
        TextView author = (TextView) v.findViewById(R.id.posting_author);
        author.setText(posts.get(position).getAuthor());

        // time
        TextView time = (TextView) v.findViewById(R.id.posting_date);
        time.setText(DisplayHelper.timeAgo(posts.get(position).getPubDate()));

        // content
        TransformFilter transformFilter = new PostingLinkFilter(this);
        TextView content = (TextView) v.findViewById(R.id.posting_content);
        content.setText(DisplayHelper.linkifyHtml(posts.get(position).getDescription(), Linkify.WEB_URLS));
        // Without a link movement method, the links would be drawn but tapping them would not open
        // them.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        return v;
    }

}
