/*
 * Shows the stored user's mentions by making one request for the first 20 "mentions" notifications
 * and listing each entry as a Notification through NotificationAdapter. onCreateView sets up the
 * list and reads the token, then getMentioned issues the request. Its listener fills
 * notificationArrayList and sets a new adapter over it. An image takes the list's place whenever
 * the list is empty. There is no paging: the offset is always 0.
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

public class MentionedFragment extends Fragment {
View view;
RecyclerView recyclerView;
NotificationAdapter notificationAdapter;
String auth_tokan;
ImageView ivNoData_Found;

    public MentionedFragment() {
        // Required empty public constructor
    }
    /**
     * The list lives on the fragment rather than on its view, so it outlives a destroyed view;
     * this is why onCreateView clears it before each reload.
     */
    private ArrayList<Notification> notificationArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_mentioned, container, false);
       recyclerView=view.findViewById(R.id.recyclerview_mention);
       ivNoData_Found=view.findViewById(R.id.ivNoData_Found);
       // Each new view lists the mentions afresh.
       notificationArrayList.clear();

       LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
       recyclerView.setLayoutManager(linearLayoutManager);

       recyclerView.setItemAnimator(new DefaultItemAnimator());
       SharedPreferences settings = getActivity().getSharedPreferences( "USER_PREF",
               Context.MODE_PRIVATE);
       String userId = settings.getString("user_id", null);
       String authToken = settings.getString("auth_token", null);
       // auth_tokan holds the same stored value as authToken; it is the copy handed to the
       // adapter.
       auth_tokan = settings.getString("auth_token", null);
       getMentioned(userId,authToken,"mentions");

        return  view;
    }

    private void getMentioned(String userId, String authToken, String type) {
        HashMap<String, String> params = new HashMap<>();

        Log.w("Params :", "" + params);

        WebRequest webRequest = new WebRequest();
        // The query fixes the offset at 0 and the page size at 20, so at most 20 mentions are
        // requested.
        webRequest.getMethodForNoDataDialog(getActivity(), "get_notifications?type="+type+"&session_id="+authToken+"&offset=" +0+"&page_size="+20, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.w("isSuccess :", "" + isSuccess);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.w("Reponse", "" + jsonObject);
                        String message=jsonObject.getString("message");
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        // Every field except user_id is required. A missing one throws
                        // JSONException, which is caught below: earlier entries stay in the list,
                        // but this reply neither sets an adapter nor updates the image.
                        for(int i=0;i<jsonArray.length();i++){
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
                            // user_id falls back to post_id when absent, and stays null when
                            // neither key is present.
                            String user_id = null ;
                            if(jsonObject1.has("user_id")){
                                user_id=jsonObject1.getString("user_id");
                            }
                            else if (jsonObject1.has("post_id")){
                                user_id=jsonObject1.getString("post_id");

                            }

                            Notification notification = new Notification(id, notifier_id, recipient_id,status,subject,entry_id,json,time,username,avatar,verified,name,url,user_id);
                            notificationArrayList.add(notification);
                        }
                        if (notificationArrayList.size() == 0) {
                            ivNoData_Found.setVisibility(View.VISIBLE);
                        } else {
                            ivNoData_Found.setVisibility(View.GONE);
                        }
                        // A new adapter is created on every response instead of notifying an
                        // existing one.
                        notificationAdapter = new NotificationAdapter(getActivity(), notificationArrayList, R.layout.raw_layout_notification,"mentioned",auth_tokan);
                        recyclerView.setAdapter(notificationAdapter);
                    } catch (JSONException exception) {
                        Log.w("ErrorMessage", "" + exception.getMessage());
                    }
                } else {
                    // A failed request still attaches an adapter over whatever the list holds, so
                    // the list and the empty-state image are set either way.
                    if (notificationArrayList.size() == 0) {
                        ivNoData_Found.setVisibility(View.VISIBLE);
                    } else {
                    ivNoData_Found.setVisibility(View.GONE);
                    }
                    notificationAdapter = new NotificationAdapter(getActivity(), notificationArrayList, R.layout.raw_layout_notification,"mentioned",auth_tokan);
                    recyclerView.setAdapter(notificationAdapter);
                }
            }
        });
        // This check runs as soon as the request call returns, which may be before or after the
        // listener, depending on when WebRequest delivers the reply; the listener sets the image
        // again from the parsed result.
        if (notificationArrayList.size() == 0) {
            ivNoData_Found.setVisibility(View.VISIBLE);
        } else {
            ivNoData_Found.setVisibility(View.GONE);
        }
    }
}
