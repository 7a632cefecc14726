/*
 * Shows a paged list of people from the search_people endpoint in a RecyclerView with
 * pull-to-refresh. arr_People is the list the adapter reads, so getPeople appends parsed rows to
 * it and then notifies the adapter, and a refresh empties it first. The loading flag is raised
 * before each request and lowered in its callback. The scroll listener asks for the next page only
 * when the list is at its bottom, idle and not loading, and it uses the last visible person's id
 * as the offset.
 */
package com.alvolin.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvolin.Adapter.PeopleAdapter;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.SearchPeopleData;
import com.alvolin.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment extends Fragment {

    private RecyclerView mRvPeople;
    PeopleAdapter adapter;
    HashMap userData;
    TextView tvNoData;
    ImageView ivNoData_Found;
    private SwipeRefreshLayout swipeRefreshPeople;
    /**
     * The same list object is handed to the adapter in setRecyclerView, so getPeople and the
     * refresh listener change rows here and then only notify the adapter.
     */
    ArrayList<SearchPeopleData> arr_People = new ArrayList<>();
    /**
     * Offset sent with the next request. It is 0 for the first page; later it holds the id of the
     * last visible person, not a count of rows.
     */
    int offset = 0;
    int scrollOutItems;
    /** True while a page is on its way, so the list's end asks for it once. */
    boolean loading;
    LinearLayoutManager linearLayoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_people, container, false);

        swipeRefreshPeople = view.findViewById(R.id.swiperefresh_ppl);
        mRvPeople = view.findViewById(R.id.rvPeople);
        ivNoData_Found = view.findViewById(R.id.ivNoData_Found);
        tvNoData = view.findViewById(R.id.tvNoData);
        // getPeople takes the auth_token from this map for the session_id parameter of every
        // request.
        userData = Utils.getUserData(getActivity(), null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("PeopleData", null);
        }

        swipeRefreshPeople.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark);
        swipeRefreshPeople.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from the first page, emptying the adapter's list and telling it.
                offset = 0;
                arr_People.clear();
                adapter.notifyDataSetChanged();
                getPeople(offset, "%20");
                // The spinner is turned off as soon as getPeople returns, whether or not its
                // response has been handled yet.
                swipeRefreshPeople.setRefreshing(false);
            }
        });
        // A new view starts again from offset 0, so it builds its adapter over the rows already
        // listed; the next page is keyed by the last visible row, not by this offset.
        offset = 0;
        if (offset == 0) {
            setRecyclerView();
        } else {
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    private void setRecyclerView() {
        adapter = new PeopleAdapter(getActivity(), arr_People, getActivity());
        mRvPeople.setItemAnimator(new DefaultItemAnimator());
        mRvPeople.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRvPeople.setLayoutManager(linearLayoutManager);
        adapter.notifyDataSetChanged();
        mRvPeople.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findLastVisibleItemPosition gives RecyclerView.NO_POSITION (-1) on an empty
                // list. The get below then throws, the catch swallows it, and no request is made.
                scrollOutItems = linearLayoutManager.findLastVisibleItemPosition();
                // canScrollVertically(1) is false only once the list can go no further down.
                // Together with the idle state and the loading flag, this asks once per stop at
                // the bottom rather than once per scroll event.
                if (!recyclerView.canScrollVertically(1) && newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
                    // If the last visible row is index 19 with id "345", offset becomes 345 and
                    // the request carries &offset=345. A non-numeric id throws
                    // NumberFormatException, which is printed, and no request is made.
                    try {
                        // The id of the last visible person is the offset of the next page
                        offset = Integer.parseInt(arr_People.get(scrollOutItems).getId());
                        fetchData(offset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    private void fetchData(int offset) {
        getPeople(offset, "%20");
    }


    /**
     * Builds a GET path from the URL-encoded space "%20" as query, the session token, the given
     * offset and a fixed page size of 20. params stays empty and is only logged.
     */
    private void getPeople(final int offset, String query) {
        HashMap params = new HashMap<>();
        Log.w("Params :", "" + params);
        loading = true;
        new WebRequest().getMethod(getActivity(), "search_people?query=" + query + "&session_id=" + userData.get("auth_token") + "&offset=" + offset + "&page_size=20", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String data) {
                // Cleared on every callback, success or not, so the next stop at the bottom can
                // ask again.
                loading = false;
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        // Each of the 17 fields is read with getString, which throws JSONException
                        // when a key is missing. The catch then ends the page at that row: rows
                        // already added stay in arr_People and the code after the loop is skipped.
                        JSONObject object = new JSONObject(data);
                        Log.w("Response", "" + object);
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            Log.w("Response", "" + jsonArray);
                            String id = jobj.getString("id");
                            String about = jobj.getString("about");
                            String followers = jobj.getString("followers");
                            String posts = jobj.getString("posts");
                            String avatar = jobj.getString("avatar");
                            String last_active = jobj.getString("last_active");
                            String username = jobj.getString("username");
                            String fname = jobj.getString("fname");
                            String lname = jobj.getString("lname");
                            String email = jobj.getString("email");
                            String verified = jobj.getString("verified");
                            String follow_privacy = jobj.getString("follow_privacy");
                            String name = jobj.getString("name");
                            String url = jobj.getString("url");
                            String is_user = jobj.getString("is_user");
                            String is_following = jobj.getString("is_following");
                            String follow_requested = jobj.getString("follow_requested");
                            // Only people not yet followed are listed. A page of 20 where 5 have
                            // is_following "true" adds 15 rows.
                            if (is_following.equals("false")) {
                                SearchPeopleData people = new SearchPeopleData(id, about, followers, posts, avatar, last_active, username, fname, lname, email, verified, follow_privacy, name, url, is_user, is_following, follow_requested);
                                arr_People.add(people);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // With nothing listed, the no-data image and text take the list's place;
                        // any row at all shows the list instead.
                        if (arr_People.size() > 0) {
                            ivNoData_Found.setVisibility(View.GONE);
                            tvNoData.setVisibility(View.GONE);
                            mRvPeople.setVisibility(View.VISIBLE);
                        } else {
                            ivNoData_Found.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.VISIBLE);
                            mRvPeople.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        Log.w("ErrorMessage", "" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Adds the one SearchPeopleData named "Testing" seven times, so all seven rows refer to the
     * same object and a change to one shows in all. The adapter built at the end is not kept.
     */
    private void initView(View view) {

        SearchPeopleData people = new SearchPeopleData();
        people.setName("Testing");
        arr_People.add(people);
        arr_People.add(people);
        arr_People.add(people);
        arr_People.add(people);
        arr_People.add(people);
        arr_People.add(people);
        arr_People.add(people);
        new PeopleAdapter(getContext(), arr_People, getActivity());
    }

    /**
     * Restores arr_People from the JSON stored under "courses" in the "shared preferences" file,
     * using Gson and a TypeToken for ArrayList<SearchPeopleData>. With nothing stored, Gson
     * returns null, which the check below turns into an empty list. Either way arr_People is
     * assigned a new list object instead of having the existing one filled.
     */
    private void loadData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("courses", null);
        Type type = new TypeToken<ArrayList<SearchPeopleData>>() {
        }.getType();
        arr_People = gson.fromJson(json, type);

        if (arr_People == null) {
            arr_People = new ArrayList<>();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The first time the fragment becomes visible the first page is requested; coming back
        // keeps the rows already listed.
        if (menuVisible && arr_People.isEmpty()) {
            getPeople(offset, "%20");
        }
    }
}
