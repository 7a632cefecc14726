/*
 * Shows the stored user's "notifs" notifications in a list that loads 20 at a time, continuing
 * from the last notification on screen. onCreateView reads the token and calls getNotification
 * with offset 0. The listener appends each entry to notificationArrayList and, for that first
 * page, calls setRecyclerView, which builds the adapter and a scroll listener. When the list is
 * idle at its end and no request is out, that listener takes the last visible notification's id as
 * the next offset and requests again through fetchData. The scroll listener and the response
 * handler share the loading flag and the offset field.
 */
package com.alvolin.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolin.Adapter.NotificationAdapter;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Notification;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragement extends Fragment {
    View view;
    RecyclerView recyclerView;
    NotificationAdapter notificationAdapter;
    RelativeLayout r1Delete;
    ImageView ivNoData_Found;
    /**
     * Set from preferences, then reassigned by getNotification to whatever token it is called
     * with; fetchData reads it for every later page.
     */
    public String auth_token;
    int scrollOutItems;
    /** True while a page is on its way, so the list's end asks for it once. */
    boolean loading;
    /**
     * Not a row count: after the first page it holds a notification id. The response handler reads
     * it back to choose between building the adapter (when it is 0) and refreshing it.
     */
    int offset = 0;


    /**
     * Created anew in onCreateView and shared with the adapter, so appended entries appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Notification> notificationArrayList;

    public NotificationFragement() {

    }

    private ArrayList<Notification> sampleNotifications = new ArrayList<>();

    /**
     * Replaced in setRecyclerView; the scroll listener reads the manager installed there.
     */
    LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification_fragement, container, false);

        recyclerView = view.findViewById(R.id.recyclerview_notification);
        ivNoData_Found = view.findViewById(R.id.ivNoData_Found);
        r1Delete = view.findViewById(R.id.r1Delete);
        notificationArrayList = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(getContext());

        sampleNotifications.add(new Notification("Sample User", false, "19 Hours Ago", "https://st4.depositphotos.com/12982378/22072/i/600/depositphotos_220729084-stock-photo-smiling-adult-man-crossed-arms.jpg"));
        sampleNotifications.add(new Notification("Sample User", true, "4 Hours Ago", "https://st.depositphotos.com/1371851/1256/i/950/depositphotos_12560182-stock-photo-handsome-man-with-eyeglasses.jpg"));
        sampleNotifications.add(new Notification("Sample User", true, "4 Hours Ago", "https://st.depositphotos.com/1371851/1256/i/950/depositphotos_12560182-stock-photo-handsome-man-with-eyeglasses.jpg"));
        sampleNotifications.add(new Notification("Sample User", false, "19 Hours Ago", "https://st4.depositphotos.com/12982378/22072/i/600/depositphotos_220729084-stock-photo-smiling-adult-man-crossed-arms.jpg"));
        sampleNotifications.add(new Notification("Sample User", true, "5 Hours Ago", "https://st.depositphotos.com/1371851/1256/i/950/depositphotos_12560182-stock-photo-handsome-man-with-eyeglasses.jpg"));
        sampleNotifications.add(new Notification("Sample User", false, "19 Hours Ago", "https://st4.depositphotos.com/12982378/22072/i/600/depositphotos_220729084-stock-photo-smiling-adult-man-crossed-arms.jpg"));
        sampleNotifications.add(new Notification("Sample User", true, "4 Hours Ago", "https://st.depositphotos.com/1371851/1256/i/950/depositphotos_12560182-stock-photo-handsome-man-with-eyeglasses.jpg"));
        sampleNotifications.add(new Notification("Sample User", false, "19 Hours Ago", "https://st4.depositphotos.com/12982378/22072/i/600/depositphotos_220729084-stock-photo-smiling-adult-man-crossed-arms.jpg"));
        sampleNotifications.add(new Notification("Sample User", true, "5 Hours Ago", "https://st.depositphotos.com/1371851/1256/i/950/depositphotos_12560182-stock-photo-handsome-man-with-eyeglasses.jpg"));
        sampleNotifications.add(new Notification("Sample User", false, "19 Hours Ago", "https://st4.depositphotos.com/12982378/22072/i/600/depositphotos_220729084-stock-photo-smiling-adult-man-crossed-arms.jpg"));
        sampleNotifications.add(new Notification("Sample User", true, "4 Hours Ago", "https://st.depositphotos.com/1371851/1256/i/950/depositphotos_12560182-stock-photo-handsome-man-with-eyeglasses.jpg"));
        sampleNotifications.add(new Notification("Sample User", false, "19 Hours Ago", "https://st4.depositphotos.com/12982378/22072/i/600/depositphotos_220729084-stock-photo-smiling-adult-man-crossed-arms.jpg"));

        SharedPreferences settings = getActivity().getSharedPreferences("USER_PREF",
                Context.MODE_PRIVATE);
        auth_token = settings.getString("auth_token", null);

        // A new view starts again from offset 0, so the response handler calls setRecyclerView.
        offset = 0;
        getNotification(auth_token, offset, "notifs");


        return view;
    }

    /**
     * Runs once per view, from the first successful page. It builds the adapter over the shared
     * list and adds the scroll listener that fetches later pages.
     */
    private void setRecyclerView() {

        linearLayoutManager = new LinearLayoutManager(getContext());
        notificationAdapter = new NotificationAdapter(getActivity(), notificationArrayList, R.layout.raw_layout_notification, "notification", auth_token);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notificationAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        notificationAdapter.notifyDataSetChanged();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findLastVisibleItemPosition returns -1 when no row is shown, so the lookup below
                // would then fail.
                scrollOutItems = linearLayoutManager.findLastVisibleItemPosition();
                // canScrollVertically(1) is false only at the bottom. Together with the idle state
                // and no request in flight, this asks for one page per stop at the end.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !loading){
                    // Any exception here, from the list index or from parsing the id, is swallowed
                    // and nothing is fetched. offset keeps its old value, because the assignment
                    // happens only after parseInt succeeds.
                    try {
                        // The id of the last visible notification is used as the next offset
                        offset = Integer.parseInt(notificationArrayList.get(scrollOutItems).getId());
                        fetchData(offset);
                    }catch (Exception e){}
                }
            }
        });
    }

    /**
     * Requests the page that starts at the given id, using the stored token.
     */
    private void fetchData(int offSet) {

        getNotification(auth_token, offSet, "notifs");
    }

    /**
     * The response handler tests the offset field, not offSet. The branch therefore follows what
     * the scroll listener last stored, which equals the requested offset for every call made here.
     */
    private void getNotification(String auth_tokan, int offSet, String type) {
        this.auth_token = auth_tokan;
        HashMap<String, String> params = new HashMap<>();

        Log.w("Params :", "" + params);

        WebRequest webRequest = new WebRequest();
        // Set before the request and cleared first thing in the reply, whether or not it
        // succeeded, so a failed page can be requested again at the next stop at the end.
        loading = true;
        webRequest.getMethodForNoDataDialog(getActivity(), "get_notifications?type=" + type + "&session_id=" + auth_tokan + "&offset=" + offSet + "&page_size=" + 20, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                loading = false;
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.w("Reponse", "" + jsonObject);
                        String message = jsonObject.getString("message");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A missing required key throws JSONException. Entries already appended
                        // stay in the list, but the adapter is neither built nor notified, and the
                        // image is left as it was.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String id = jsonObject1.getString("id");
                            String notifier_id = jsonObject1.getString("notifier_id");
                            String recipient_id = jsonObject1.getString("recipient_id");
                            String status = jsonObject1.getString("status");
                            String subject = jsonObject1.getString("subject");
                            String entry_id = jsonObject1.getString("entry_id");
                            String json = jsonObject1.getString("json");
                            String time = jsonObject1.getString("time");
                            String username = jsonObject1.getString("username");
                            String avatar = jsonObject1.getString("avatar");
                            String verified = jsonObject1.getString("verified");
                            String name = jsonObject1.getString("name");
                            String url = jsonObject1.getString("url");
                            String user_id = null;
                            // user_id falls back to post_id when absent, and stays null when
                            // neither key is present.
                            if (jsonObject1.has("user_id")) {
                                user_id = jsonObject1.getString("user_id");
                            } else if (jsonObject1.has("post_id")) {
                                user_id = jsonObject1.getString("post_id");

                            }

                            Notification notification = new Notification(id, notifier_id, recipient_id, status, subject, entry_id, json, time, username, avatar, verified, name, url, user_id);
                            notificationArrayList.add(notification);
                        }

                        // Only the first page builds the adapter and scroll listener; if that page
                        // fails, this view gets neither.
                        if (offset == 0) {
                            setRecyclerView();
                        } else {
                            notificationAdapter.notifyDataSetChanged();
                        }
                        // The image is updated only after a successful parse; an unsuccessful
                        // reply leaves it unchanged.
                        if (notificationArrayList.size() == 0) {
                            ivNoData_Found.setVisibility(View.VISIBLE);
                        } else {
                            ivNoData_Found.setVisibility(View.GONE);
                        }

                    } catch (JSONException exception) {
                        Log.w("ErrorMessage", "" + exception.getMessage());
                    }
                }
            }
        });
    }

}
