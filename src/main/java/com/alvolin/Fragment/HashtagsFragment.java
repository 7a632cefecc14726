/*
 * Shows hashtag search results for the query held by SearchActivity, fetched twenty at a time from
 * the search_hashtags endpoint. getHashtags sends a request. On success it hands the returned page
 * to LongOperation, which parses each item into both the adapter's list and a parallel raw JSON
 * array, then refreshes the list and clears the loading flag. Scrolling to the end of the list
 * while idle asks for the next page, using the id of the last visible row as the offset. Pulling
 * to refresh clears both lists and starts again from offset zero. A static progress dialog is
 * shown while each page is parsed.
 */
package com.alvolin.Fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.misc.AsyncTask;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.race604.drawable.wave.WaveDrawable;
import com.alvolin.Activity.SearchActivity;
import com.alvolin.Adapter.HashtagAdapter;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.HashtagData;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashtagsFragment extends Fragment {
    private RecyclerView mRvHashtags;
    private LinearLayoutManager linearLayoutManager;
    HashtagAdapter adapter;
    /**
     * Rows shown by the adapter; assigned only in onCreateView and changed in place after that.
     */
    ArrayList<HashtagData> arr_hashTag;
    SwipeRefreshLayout swipeReferesh;
    private static Dialog dialog;
    /**
     * The latest page's data array, read by LongOperation; each successful response replaces it.
     */
    private JSONArray pageHashtags = new JSONArray();
    /**
     * Every listed item's JSON object in row order, so a row position picks its object when the
     * next page's offset is worked out; emptied on first load and on refresh.
     */
    private JSONArray rawHashtags = new JSONArray();
    /**
     * Sent as the request's offset: zero for the first page, afterwards the id of the last visible
     * row, not a count of rows.
     */
    private int offset = 0;
    private int scrollOutItems;
    /** True from a page's request until its rows are listed, so the list's end asks for it once. */
    private boolean loading;
    private InterstitialAd mInterstitialAd;
    /**
     * Search text from SearchActivity; when it is null, requests use "%20", a percent-encoded
     * space.
     */
    String value;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        arr_hashTag = new ArrayList<>();
        View rootView = inflater.inflate(R.layout.fragment_hashtegs, container, false);
        mRvHashtags = rootView.findViewById(R.id.rvHashtags);
        swipeReferesh = rootView.findViewById(R.id.swipeReferesh);
        adapter = new HashtagAdapter(getContext(), arr_hashTag, R.layout.raw_hashtag_layout);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRvHashtags.setLayoutManager(linearLayoutManager);
        mRvHashtags.setAdapter(adapter);
        swipeReferesh.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimary
                , R.color.colorPrimaryDark);
        swipeReferesh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
        // Resets the offset and both parallel lists together, so their positions stay matched
        // before the first page is asked for again.
        offset = 0;
        rawHashtags = new JSONArray();
        arr_hashTag.clear();
        adapter.notifyDataSetChanged();
        getHashtags(value != null ? value : "%20", offset);
        // The swipe spinner stops at once, before the response arrives; the progress dialog covers
        // the parsing step.
        swipeReferesh.setRefreshing(false);
        }
        });

        mRvHashtags.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        // findLastVisibleItemPosition gives -1 when no row is shown, so getJSONObject below
        // throws, the catch prints it and no request is sent.
        scrollOutItems = linearLayoutManager.findLastVisibleItemPosition();
        if (!recyclerView.canScrollVertically(1)
            && newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {
        try {
        // Example: if the last visible row is position 19 and its item has id "457", the next
        // request goes out with offset=457. A non-numeric id makes parseInt throw, which is caught
        // and sends nothing.
        offset = Integer.parseInt(rawHashtags.getJSONObject(scrollOutItems).getString("id"));
        if (value != null) {
        getHashtags(value, offset);
        } else {
        getHashtags("%20", offset);
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }
            }
        });
        // The cast requires the host activity to be SearchActivity; it sits outside the try, so
        // any other host throws ClassCastException here.
        value = ((SearchActivity) getActivity()).getMyData();
        try {
        if (value != null) {
            rawHashtags = new JSONArray();
            offset = 0;
            getHashtags(value, offset);
        } else {
            offset = 0;
            rawHashtags = new JSONArray();
            getHashtags("%20", offset);

        }
        } catch (Exception e) {
            Log.w("Exception", "" + e);
        }
        return rootView;
    }

    private void getHashtags(String query, int off) {
        HashMap<String, String> params = new HashMap<String, String>();
        loading = true;
        // query must be at least one character long, or substring(1) throws.
        Log.w("Params :", "" + query.substring(1));
        // The query goes into the URL as given, with no encoding done here, and page_size is fixed
        // at 20.
        new WebRequest().getMethod(getActivity(), "search_hashtags?query=" + query + "&session_id=" + Constants.u_Device_token + "&offset=" + off + "&page_size=" + 20, params,
                new WebResponse.Listener<String>() {
        @Override
        public void onResponse(boolean isSuccess, String response) {
        // Failed responses are dropped without a message, and the list's end may ask again.
        loading = isSuccess;
        if (isSuccess) {
        Log.w("isSuccess :", "" + isSuccess);
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.w("Response", "" + jsonObject);
            String message = jsonObject.getString("message");
            pageHashtags = new JSONArray();
            pageHashtags = jsonObject.getJSONArray("data");
            // Parsing runs in LongOperation, which keeps loading true until its onPostExecute.
            new LongOperation().execute();
        } catch (JSONException e) {
            // A reply that isn't JSON or lacks message or data clears loading, so the list's end
            // can ask again.
            loading = false;
            Log.w("ErrorMessage", "" + e.getMessage());
            e.getMessage();
        }
        }
        }
        });
    }

    /**
     * Runs in three steps: shows the dialog, appends the parsed page to both lists, then hides the
     * dialog and redraws the list.
     */
    private final class LongOperation extends AsyncTask<Void, Void, String> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        displayProgressDialog(getActivity());
    }

    @Override
    protected String doInBackground(Void... params) {
        // Every item needs all seven keys, because getString throws otherwise. Such an item is
        // logged and left out of both arr_hashTag and the raw array, so their positions match.
        for (int i = 0; i < pageHashtags.length(); i++) {
            try {
        JSONObject object = pageHashtags.getJSONObject(i);
        Log.w("Response", "" + String.valueOf(pageHashtags));
        String id = object.getString("id");
        String posts = object.getString("posts");
        String tag = object.getString("tag");
        String time = object.getString("time");
        String hashtag = object.getString("hashtag");
        String url = object.getString("url");
        String total = object.getString("total");
        rawHashtags.put(object);
        arr_hashTag.add(new HashtagData(id, posts, tag, time, hashtag, url, total));

        } catch (Exception e) {
        Log.w("Exception", "" + e);
        }
        }
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {
        // Hides the dialog and redraws all rows with the new ones appended, then lets the list's
        // end ask for the next page.
        stopProgressDialog();
        adapter.notifyDataSetChanged();
        loading = false;
        }
    }

    /**
     * Adds one HashtagData object fifteen times, so all rows share a single instance, and attaches
     * a new adapter and layout manager in place of those set in onCreateView.
     */
    private void initView(View rootView) {
        HashtagData hashtagData = new HashtagData();
        hashtagData.setHashtagName("#Testing");
        hashtagData.setHashtagPost("1 post");
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        arr_hashTag.add(hashtagData);
        HashtagAdapter adapter = new HashtagAdapter(getContext(), arr_hashTag, R.layout.raw_hashtag_layout);
        mRvHashtags.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvHashtags.setAdapter(adapter);
    }

    /**
     * The dialog is held in a static field, so while one is showing a second call shows none (two
     * fragments in one SearchActivity would otherwise leave the first one showing for good).
     */
    public static void displayProgressDialog(Activity activity) {
        try {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.raw_layout_custome_progressview);

        ImageView imageView = dialog
                .findViewById(R.id.ivProgressView);
        TextView textView_upload = dialog
                .findViewById(R.id.tvupload);

        WaveDrawable mWaveDrawable = new WaveDrawable(activity,
                R.drawable.logo);
        imageView.setImageDrawable(mWaveDrawable);
        textView_upload.setText("Please Wait...");
        // The wave animation runs from 0 to 1 and back without end, 500 ms each way, so one full
        // rise and fall takes one second.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(500L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        mWaveDrawable.setIndeterminateAnimator(animator);
        mWaveDrawable.setIndeterminate(true);
        dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses only a dialog that is showing, so calling it with none open, or twice, does
     * nothing; exceptions are printed, not thrown.
     */
    public static void stopProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
