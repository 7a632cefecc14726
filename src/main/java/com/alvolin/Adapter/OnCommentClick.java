/*
 * Callback a comment row uses to report a like tap, with its holder, its Feed and an action
 * string.
 */
package com.alvolin.Adapter;

import com.alvolin.Model.Feed;

public interface OnCommentClick {

    void OnCommentLikeClick(CommnetAdapter.Holder holder, Feed Feed, String action);

}
