package com.alvolin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alvolin.Helper.Utils;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bottom bar's add-post screen: a text post sent to publish_post, then the home feed.
 */
public class AddNewPostActivity extends AppCompatActivity {
    private EditText etPostText;
    private Button btnPost;
    DrawerLayout drawer;
    String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_post);
        drawer = findViewById(R.id.drawer_layout);
        HashMap<String, String> userData = Utils.getUserData(AddNewPostActivity.this, getApplicationContext());
        Utils.getNavigationBar(AddNewPostActivity.this, drawer, String.valueOf(userData.get("name")), String.valueOf(userData.get("user_name")), String.valueOf(userData.get("profile_picture")), String.valueOf(userData.get("follower_count")), String.valueOf(userData.get("following_count")), String.valueOf(userData.get("post_count")));
        authToken = userData.get("auth_token");

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("New Post");
        etPostText = findViewById(R.id.etPostText);
        btnPost = findViewById(R.id.btnPost);

        findViewById(R.id.img_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewPostActivity.this, SearchPeopleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etPostText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(AddNewPostActivity.this, "Enter Detail", Toast.LENGTH_SHORT).show();
                } else {
                    publishPost(text);
                }
            }
        });
    }

    private void publishPost(String postText) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", authToken);
        params.put("post_text", postText);
        params.put("gif_src", "");
        params.put("og_data", "");
        params.put("poll_data", "");
        new WebRequest().postMethod(AddNewPostActivity.this, "publish_post", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    try {
                        JSONObject result = new JSONObject(response);
                        Log.w("Response", "" + result);
                        Toast.makeText(AddNewPostActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Log.w("ErrorMessage", "" + e.getMessage());
                    }
                    Intent intent = new Intent(AddNewPostActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
