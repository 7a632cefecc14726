/*
 * Callbacks a home feed row uses to report like and retweet taps, each with the row holder, its
 * Feed and an action string.
 */
package com.alvolin.Adapter;

import com.alvolin.Model.Feed;

public interface OnHomeItemClick {

    void onLikeClicked(HomeFeedAdapter.Holder holder, Feed Feed, String action);
    void onRetweetClicked(HomeFeedAdapter.Holder holder, Feed Feed, String action);

}
