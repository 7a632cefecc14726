/*
 * Shows one user's followers in a RecyclerView, fetched from the server page by page. onCreateView
 * reads the auth token and user id, builds the list and its adapter, then asks for the page at
 * offset 0. The scroll listener asks for the next page when the list cannot scroll further down
 * and has come to rest. Each response appends rows to followArrayList, the same list the adapter
 * reads, and shows or hides the empty text. listName() and newAdapter() are the hooks a subclass
 * overrides to list something else with the same paging.
 */
package com.alvolin.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.FollowAdpter;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Follow;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The followers of the user given to newInstance, or of the signed-in user when that is null.
 * Pages of 20 load as the list is scrolled to its end. FollowingFragment lists the other way.
 */
public class FollowerFragment extends Fragment {

    private RecyclerView rvFollow;
    private TextView tvNoData;
    /**
     * Made by newAdapter() over followArrayList, so a page shows by being appended to that list
     * and then notified.
     */
    private RecyclerView.Adapter<?> adapter;
    private ArrayList<Follow> followArrayList;
    private LinearLayoutManager linearLayoutManager;
    private String userId, authToken;
    /**
     * offset is the value sent with the latest request. scrollOutItems is the last visible
     * position at the latest change of scroll state.
     */
    private int offset = 0, scrollOutItems;
    /** True while a page is on its way, so the list's end asks for it once. */
    private boolean loading;

    /**
     * The id goes into the arguments so it survives the fragment being recreated; null means the
     * signed-in user.
     */
    public static FollowerFragment newInstance(String userId) {
        FollowerFragment fragment = new FollowerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_list, container, false);
        rvFollow = view.findViewById(R.id.rvFollow);
        tvNoData = view.findViewById(R.id.tvNoData);

        HashMap<String, String> userData = Utils.getUserData(getActivity(), null);
        // String.valueOf turns a missing token into the text "null" instead of throwing.
        authToken = String.valueOf(userData.get("auth_token"));
        userId = getArguments() != null ? getArguments().getString("userId") : null;
        if (userId == null) {
            userId = userData.get("user_id");
        }
        // A new list and offset 0 each time the view is built, so a rebuilt view loads again from
        // the first page.
        followArrayList = new ArrayList<>();
        offset = 0;
        setRecyclerView();
        getList(offset);
        return view;
    }

    private void setRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter = newAdapter(followArrayList);
        rvFollow.setItemAnimator(new DefaultItemAnimator());
        rvFollow.setLayoutManager(linearLayoutManager);
        rvFollow.setAdapter(adapter);
        rvFollow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollOutItems = linearLayoutManager.findLastVisibleItemPosition();
                // The offset_id of the last visible row asks for the rows after it.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {
                    // Example: 20 rows are loaded and index 19 is last visible with offset_id
                    // "5301", so the next call sends offset=5301. A non-numeric offset_id, or
                    // index -1 when no row is visible, throws and is only logged, so no page is
                    // asked for.
                    try {
                        offset = Integer.parseInt(followArrayList.get(scrollOutItems).getOffset_id());
                        getList(offset);
                    } catch (Exception e) {
                        Log.w("Paging", "" + e.getMessage());
                    }
                }
            }
        });
    }

    /** The list's server call. */
    protected String listName() {
        // Used as the start of the request path in getList, before the query string.
        return "followers";
    }

    /**
     * Called once, from setRecyclerView, before any page loads. The adapter must read the list it
     * is given, because rows are later added to that same list.
     */
    protected RecyclerView.Adapter<?> newAdapter(ArrayList<Follow> follows) {
        return new FollowAdpter(getActivity(), follows, R.layout.row_follow);
    }

    private void getList(int pageOffset) {
        HashMap<String, String> params = new HashMap<>();
        Log.w("Params :", "" + params);
        // Set before sending, so another end-of-list scroll during the wait does not ask for the
        // same page twice.
        loading = true;
        // Every value travels in the URL and the params map stays empty. Example:
        // "followers?user_id=7&session_id=abc&offset=0&page_size=20".
        new WebRequest().getMethodForNoDataDialog(getActivity(), listName() + "?user_id=" + userId + "&session_id=" + authToken + "&offset=" + pageOffset + "&page_size=20", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                // Also cleared on failure, so scrolling to the end again can retry a page that
                // failed.
                loading = false;
                if (isSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.w("Reponse", "" + jsonObject);
                        JSONArray data_array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject item = data_array.getJSONObject(i);
                            // Each key is required: a missing key throws JSONException, which
                            // stops the loop but keeps the rows already added from this page.
                            followArrayList.add(new Follow(item.getString("offset_id"), item.getString("id"), item.getString("about"), item.getString("followers"), item.getString("posts"), item.getString("avatar"), item.getString("last_active"), item.getString("username"), item.getString("fname"), item.getString("lname"), item.getString("email"), item.getString("verified"), item.getString("follow_privacy"), item.getString("name"), item.getString("url"), item.getString("is_following"), item.getString("follow_requested"), item.getString("is_user")));
                        }
                    } catch (JSONException e) {
                        Log.w("ErrorMessage", "" + e.getMessage());
                    }
                }
                // Also runs after a failure or a parse error, so tvNoData shows whenever the list
                // is still empty.
                adapter.notifyDataSetChanged();
                tvNoData.setVisibility(followArrayList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
