/*
 * Callback for a like tap on a comment-post row, giving the row holder, its Feed and an action
 * string.
 */
package com.alvolin.Adapter;

import com.alvolin.Model.Feed;

public interface OnCommentPostClick {

    void onLikeClicked(CommnetPostAdapter.Holder holder, Feed Feed, String action);

}
