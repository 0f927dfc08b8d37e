/*
 * Acts as a link transform filter that keeps every link as written, because transformUrl returns
 * the whole regex match as the URL.
 */
package com.mivoria.rant.adapter;

import android.text.util.Linkify;

import java.util.regex.Matcher;

class PostingLinkFilter
    implements Linkify.TransformFilter
{
    final PostingAdapter adapter;

    PostingLinkFilter(PostingAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final String transformUrl(Matcher match, String url)
    {
        return match.group();
    }
}
