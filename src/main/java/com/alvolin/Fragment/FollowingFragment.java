/*
 * Lists the people a user follows, reusing FollowerFragment's loading and paging and changing only
 * the call name and the row adapter.
 */
package com.alvolin.Fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.FollowingAdapter;
import com.alvolin.Model.Follow;
import com.alvolin.R;

import java.util.ArrayList;

/**
 * The people whom the user given to newInstance follows, or the signed-in user when that is null.
 */
public class FollowingFragment extends FollowerFragment {

    /**
     * Needed because FollowerFragment.newInstance would build a FollowerFragment, not this
     * subclass.
     */
    public static FollowingFragment newInstance(String userId) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String listName() {
        // Gives request paths such as "following?user_id=7&session_id=abc&offset=0&page_size=20".
        return "following";
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(ArrayList<Follow> follows) {
        return new FollowingAdapter(getActivity(), follows, R.layout.row_follow);
    }
}
