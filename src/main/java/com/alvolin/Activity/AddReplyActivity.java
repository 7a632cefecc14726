/*
 * Lets the user write a reply to an existing post, optionally with pictures, one video or one GIF,
 * and publishes it as part of that post's thread. onCreate reads the session token and the
 * replied-to post's details, then wires the views and the attachment list. Picking media goes
 * through system pickers or the Giphy dialog, and each pick sets one of three mode flags and
 * disables the other pickers. On Post, onClick uses those flags to choose an upload path. Pictures
 * and video go first to upload_post_media, and the returned URLs are then sent to publish_post by
 * UploadPostData, which opens CommentActivity for the thread and closes this screen on success.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.emoji.widget.EmojiEditText;
import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.Giphy;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alvolin.Adapter.AddPostUploadsAdapter;
import com.alvolin.Adapter.OnPostUploadRemoveClick;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.UploadHelper;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.VolleyMultipartRequest;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three pickers and the Post button, and as the adapter's
 * removal callback so that the mode flags can be reset when the attachment list empties.
 */
public class AddReplyActivity extends AppCompatActivity implements View.OnClickListener, OnPostUploadRemoveClick {
    AppCompatImageView imageViewAddPhoto, imageViewAddVideo, imageViewSearch;
    AddPostUploadsAdapter addPostUploadsAdapter;
    /**
     * Sent as session_id with every media upload and with the publish call; it stays null if no
     * token was saved.
     */
    String authToken;


    RecyclerView recyclerViewUploads;
    /**
     * Filled from the launching intent and used only for the header that shows the post being
     * answered, except postid, which becomes thread_id in UploadPostData.
     */
    String username,name,time,avtar,caption,postid;
    MaterialButton buttonPost;
    GiphyDialogFragment giphyDialog;
    RoundedImageView imageViewProfile;
    EmojiEditText tvContent;
    TextView textViewName,textViewUsername,textViewTime,textViewReplayingTo;
    EmojiTextView textViewCaption;

    //Check upload
    Boolean isMediaVideoSelected = false, isMediaImageSelected = false, isMediaGifSelected = false;
    /**
     * Content Uri of the chosen video, kept from selection until uploadVideo reads the bytes while
     * building its request body.
     */
    Uri pickedVideo;
    File single_file;
    /**
     * Collects the URLs returned by the per-image uploads in uploadMultiBitmap, in the order the
     * responses arrive. It is cleared at the start of each multi-image post.
     */
    ArrayList<String> uploadedMultiImagesUrl = new ArrayList<>();
    // One queue for all of this screen's uploads, made on the first one.
    RequestQueue requestQueue;

    /**
     * The order matters: Init must find the views before setRecyclerView and setData use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reply);
        // getString returns null when no auth_token has been stored, and that null is carried into
        // every request's session_id.
        SharedPreferences shared = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        authToken = (shared.getString("auth_token", null));
        // Each extra is null if the caller did not supply it; setData guards only caption against
        // null.
        postid =getIntent().getStringExtra("postid");
       name = getIntent().getStringExtra("name");
        username = getIntent().getStringExtra("username");
        time = getIntent().getStringExtra("time");
        avtar = getIntent().getStringExtra("avtar");
        caption = getIntent().getStringExtra("caption");
        // Giphy has to be configured before the dialog instance is created below. The dialog is
        // built once and reused for every press of the search icon.
        Giphy.INSTANCE.configure(this,Constants.GIPHY_KEY,false);
        GPHSettings gphSettings = new GPHSettings();
        giphyDialog = GiphyDialogFragment.Companion.newInstance(gphSettings);
        Init();

        setRecyclerView();

        setData();


    }

    /**
     * Fills the header that shows the post being answered: name, handle, time, caption and avatar.
     */
    private void setData() {
        textViewName.setText(name);
        textViewUsername.setText(username);
        // The leading space separates the handle from the label text that precedes it in the
        // layout.
        textViewReplayingTo.setText(" "+username);
        textViewTime.setText(time);
        if (caption != null) {
            if (!caption.isEmpty()) {
                // Re-reads the caption's characters as ISO-8859-1 bytes and decodes those bytes as
                // UTF-8. Text whose UTF-8 bytes were decoded as Latin-1 gets its real characters
                // back: the two chars "Ã©" (0xC3 0xA9) become "é".
                String s = new String(caption.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                // The caption is treated as HTML, so tags become styled text. The flag overload
                // exists only from API 24, and older devices use the deprecated one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textViewCaption.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textViewCaption.setText(Html.fromHtml(s));
                }    }
        }
        // Looks up the same view already held in imageViewProfile; the avatar URL is loaded with a
        // circular crop and a cross-fade.
        RoundedImageView mainPic = findViewById(R.id.imageViewProfile);
        RequestOptions requestOptions = Utils.requstOption(AddReplyActivity.this, false,false);
        Glide.with(AddReplyActivity.this)
                .load(avtar)
                .apply(requestOptions)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mainPic);
    }


    /**
     * Binds the views and routes the three pickers and the Post button to onClick. It must run
     * before any other method touches these fields.
     */
    private void Init() {
        textViewName = findViewById(R.id.textViewName);
        textViewUsername = findViewById(R.id.textViewUsername);
        textViewReplayingTo = findViewById(R.id.textViewReplayingTo);
        textViewTime = findViewById(R.id.textViewTime);
        imageViewProfile = findViewById(R.id.imageViewProfile);
        textViewCaption = findViewById(R.id.textViewCaption);


        recyclerViewUploads = findViewById(R.id.recyclerViewUploads);
        imageViewAddPhoto = findViewById(R.id.imageViewAddPhoto);
        imageViewAddVideo = findViewById(R.id.imageViewAddVideo);
        imageViewSearch = findViewById(R.id.imageViewSearch);
        tvContent = findViewById(R.id.tvContent);
        buttonPost = findViewById(R.id.buttonPost);

        imageViewAddPhoto.setOnClickListener(this);
        imageViewAddVideo.setOnClickListener(this);
        imageViewSearch.setOnClickListener(this);
        buttonPost.setOnClickListener(this);

        // The back control acts like the system back button, so the screen closes without posting.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * The activity is passed twice; because it implements OnPostUploadRemoveClick, this is how
     * OnUploadPostRemoveClick gets called when an attachment is removed.
     */
    private void setRecyclerView() {
        addPostUploadsAdapter = new AddPostUploadsAdapter(this, this);
        recyclerViewUploads.setAdapter(addPostUploadsAdapter);
    }

    /**
     * Only these four view ids are handled; any other view that reaches this listener is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPost:
                // The media flags are checked in a fixed order: image, then video, then GIF, then
                // text alone. Selection keeps at most one flag true, so at most one upload path
                // runs per press. Media posts may have empty text.
                if (isMediaImageSelected) {
                    // Two or more pictures are uploaded with one request each; a single picture
                    // goes through uploadBitmap.
                    if (addPostUploadsAdapter.getListUploads().size() > 1) {
                        uploadMultiBitmap();
                    } else {
                        uploadBitmap();
                    }
                } else if (isMediaVideoSelected) {
                    uploadVideo();
                } else if (isMediaGifSelected) {
                    uploadGif();
                } else if (tvContent.getText().toString().trim().equals("") || tvContent.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "Enter Detail", Toast.LENGTH_SHORT).show();
                } else {
                    UploadPostData(authToken, tvContent.getText().toString().trim(), "", "", "");
                }
                break;

            // Opens the gallery straight away. The button stays clickable after a picture is
            // picked, so more pictures can be added one pick at a time.
            case R.id.imageViewAddPhoto:
                checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, Constants.STORAGE_PERMISSION_CODE);
                break;

            // A second video is refused with a toast. After a video pick the button is also set
            // non-clickable until the attachment list is emptied.
            case R.id.imageViewAddVideo:
                if (!isMediaVideoSelected) {
                    checkVideoPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, Constants.STORAGE_PERMISSION_CODE);
                } else {
                    Toast.makeText(this, "upload only 1 video", Toast.LENGTH_SHORT).show();
                }
                break;
            // The listener is attached on every show, so the current one is always in place when
            // the user taps a GIF.
            case R.id.imageViewSearch:
                if (!isMediaGifSelected) {
                    giphyDialog.show(getSupportFragmentManager(), "giphy_dialog");
                    giphyDialog.setGifSelectionListener(gifSelectionListener);
                } else {
                    Toast.makeText(this, "upload only 1 gif", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a GIF tap: it stores a direct GIF URL in the adapter and switches the screen to GIF
     * mode. Dismissal and search events are not acted on.
     */
    GiphyDialogFragment.GifSelectionListener gifSelectionListener = new GiphyDialogFragment.GifSelectionListener() {
        @Override
        public void onGifSelected(Media media, String searchTerm, GPHContentType contentType) {
            String gifId = media.getId();
            addPostUploadsAdapter.addGifImage("https://i.giphy.com/media/" + gifId + "/giphy.gif");
            isMediaGifSelected = true;
            // The photo and video pickers are disabled. The search icon stays clickable, but
            // onClick refuses a second GIF because isMediaGifSelected is now true.
            imageViewAddPhoto.setClickable(false);
            imageViewAddVideo.setClickable(false);
            isMediaImageSelected = false;
            isMediaVideoSelected = false;
        }

        @Override
        public void onDismissed(GPHContentType selectedContentType) {

        }

        @Override
        public void didSearchTerm(String term) {

        }
    };

    /**
     * Goes straight to the image picker; the permission and request code passed in are not
     * consulted here.
     */
    public void checkPermission(String permission, int requestCode) {
        onClickAddPhoto();
    }

    /**
     * Goes straight to the video picker, in the same way as checkPermission.
     */
    public void checkVideoPermission(String permission, int requestCode) {
        onClickAddVideo();
    }

    private void onClickAddPhoto() {
        // ACTION_PICK returns one item per pick, so each trip through the gallery adds a single
        // picture.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, Constants.REQUEST_GALLERY);
    }

    private void onClickAddVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, Constants.REQUEST_VIDEO);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            // Asks the content provider for the file-system path in the DATA column. columnIndex
            // is -1 when the provider has no such column, and the path is then null.
            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = columnIndex < 0 ? null : c.getString(columnIndex);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // ARGB_8888 keeps 4 bytes per pixel in memory, so a 4000 x 3000 photo holds about 48
            // MB until it is compressed for upload.
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
            // Newer devices give no file path (DATA is null or absent); the image is then read
            // through its Uri.
            if (bitmap == null) {
                try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                    bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            c.close();
            // Switches to image mode: video and GIF are turned off and their pickers disabled,
            // while the photo picker stays usable for further pictures.
            isMediaImageSelected = true;
            imageViewAddVideo.setClickable(false);
            imageViewSearch.setClickable(false);
            isMediaVideoSelected = false;
            isMediaGifSelected = false;
            // The bitmap is added even if both decode attempts returned null.
            addPostUploadsAdapter.addImage(bitmap);
        } else if (requestCode == Constants.REQUEST_VIDEO && resultCode == RESULT_OK && data != null) {
            // Only the Uri is kept; reading the video bytes waits until the upload body is built.
            pickedVideo = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(pickedVideo, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = columnIndex < 0 ? null : c.getString(columnIndex);
            // Built from the Uri's path component, which for a content Uri is not a file-system
            // path.
            single_file = new File(pickedVideo.getPath());
            c.close();
            // MICRO_KIND gives a small preview for the upload list; without a file path there is
            // none. The video bytes themselves are read later from pickedVideo when uploadVideo
            // builds the request.
            Bitmap thumb = picturePath == null ? null : ThumbnailUtils.createVideoThumbnail(picturePath, MediaStore.Images.Thumbnails.MICRO_KIND);
            // Switches to video mode and disables the photo and GIF pickers. Because the flag is
            // now set, onClick refuses another video.
            isMediaVideoSelected = true;
            imageViewAddPhoto.setClickable(false);
            imageViewSearch.setClickable(false);
            isMediaImageSelected = false;
            isMediaGifSelected = false;
            addPostUploadsAdapter.addImage(thumb);
        }
    }

    @Override
    public void OnUploadPostRemoveClick(int position) {
        // Removing the last attachment (the listener runs before the removal) clears every media
        // flag and re-enables all three pickers. Removals while others remain leave the current
        // mode and disabled buttons unchanged.
        if (addPostUploadsAdapter.getItemCount() == 1) {
            isMediaImageSelected = false;
            isMediaVideoSelected = false;
            isMediaGifSelected = false;
            imageViewAddPhoto.setClickable(true);
            imageViewAddVideo.setClickable(true);
            imageViewSearch.setClickable(true);
        }
    }

    /**
     * Uploads the single picked picture to upload_post_media, then publishes the reply with the
     * returned URL as og_data. The progress dialog is shown first and is stopped by the success
     * listener or the error listener.
     */
    private void uploadBitmap() {
        if (!Utils.isInternet(AddReplyActivity.this)) {
            Utils.noInternetConnectionDialog(AddReplyActivity.this);
        } else {
            Utils.displayProgressDialog(AddReplyActivity.this);
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Constants.BASE_URL + "upload_post_media",
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // Decodes the body with the platform default charset, which is UTF-8
                            // on Android.
                            String resultResponse = new String(response.data);
                            try {
                                Utils.stopProgressDialog();
                                JSONObject result = new JSONObject(resultResponse);
                                String message = result.getString("message");
                                String code = result.getString("code");
                                JSONObject data = result.getJSONObject("data");
                                String url = data.getString("url");
                                // code is compared as a string. Any other value, or a missing url
                                // field (which throws before this point), ends the flow with the
                                // dialog closed and nothing published.
                                if (code.equals("200")) {
                                    UploadPostData(authToken, tvContent.getText().toString().trim(), url, "", "");
                                }
                            } catch (JSONException e) {
                                Utils.stopProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // hide the progress dialog
                    Utils.stopProgressDialog();
                    String errorMsg = "Unknown error";
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
                        }
                    } else {
                        String result = new String(error.networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            // The status code is examined only after status and message are read,
                            // so a 404 whose body lacks those fields is still logged as "Unknown
                            // error".
                            if (error.networkResponse.statusCode == 404) {
                                errorMsg = "Resource not found";
                            } else if (error.networkResponse.statusCode == 401) {
                                errorMsg = message + " Please login again";
                            } else if (error.networkResponse.statusCode == 400) {
                                errorMsg = message + " Check your inputs";
                            } else if (error.networkResponse.statusCode == 500) {
                                errorMsg = message + " Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMsg);
                    error.printStackTrace();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params_ = new HashMap<>();
                    params_.put("session_id", authToken);
                    params_.put("type", "image");
                    return params_;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    for (Bitmap listUploadImage : addPostUploadsAdapter.getListUploads()) {
                        // file extension is .jpeg it also can be changed by needs
                        params.put("file", new DataPart("file" + ".jpeg", getFileDataFromDrawable(listUploadImage), "image/jpeg"));
                    }

                    return params;
                }
            };
            // Caching is turned off so that a repeated POST is always sent to the server.
            volleyMultipartRequest.setShouldCache(false);
            // 30 s timeout, no retries
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getBaseContext());
            requestQueue.add(volleyMultipartRequest);
        }
    }

    /**
     * Uploads each picture in its own request and publishes once per-image URLs have been gathered
     * for every picture. If any upload fails or returns a non-200 code, the list never reaches the
     * picture count, and no publish call is made.
     */
    private void uploadMultiBitmap() {
        if (!Utils.isInternet(AddReplyActivity.this)) {
            Utils.noInternetConnectionDialog(AddReplyActivity.this);
        } else {
            // Clearing first means URLs from an earlier press cannot count toward this post's
            // total.
            uploadedMultiImagesUrl.clear();
            Utils.displayProgressDialog(AddReplyActivity.this);
            int length = addPostUploadsAdapter.getListUploads().size();
            // one upload request per picked image; the post is published once all urls are back
            for (int i = length - 1; i >= 0; i--) {
                // Each request captures its own index, so its body holds exactly one picture. The
                // backward loop only sets the order in which requests are queued.
                int finalI = i;
                VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Constants.BASE_URL + "upload_post_media",
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                String resultResponse = new String(response.data);
                                try {
                                    // Runs on the first response that arrives, so the dialog
                                    // closes before later pictures have finished uploading.
                                    Utils.stopProgressDialog();
                                    JSONObject result = new JSONObject(resultResponse);
                                    String message = result.getString("message");
                                    String code = result.getString("code");
                                    JSONObject data = result.getJSONObject("data");
                                    String url = data.getString("url");
                                    if (code.equals("200")) {
                                        // Only URLs from successful responses are counted, and
                                        // they are stored in arrival order rather than in the
                                        // list's order.
                                        uploadedMultiImagesUrl.add(url);
                                    }
                                    // Publishing starts when the count reaches the number of
                                    // pictures; with three pictures, it happens on the third
                                    // successful response.
                                    if (uploadedMultiImagesUrl.size() == addPostUploadsAdapter.getListUploads().size()) {
                                        // The URLs become a JSON array of objects, for example
                                        // [{"value":"u1"},{"value":"u2"}], sent as poll_data with
                                        // og_data and gif_src left empty.
                                        JSONArray array = new JSONArray();
                                        for (int k = 0; k < uploadedMultiImagesUrl.size(); k++) {

                                            JSONObject postData = new JSONObject();
                                            postData.put("value", uploadedMultiImagesUrl.get(k));
                                            array.put(postData);
                                        }
                                        UploadPostData(authToken, tvContent.getText().toString().trim(), "", "", array.toString());
                                    }
                                } catch (JSONException e) {
                                    Utils.stopProgressDialog();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        Utils.stopProgressDialog();
                        String errorMsg = "Unknown error";
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }
                        } else {
                            String result = new String(error.networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (error.networkResponse.statusCode == 404) {
                                    errorMsg = "Resource not found";
                                } else if (error.networkResponse.statusCode == 401) {
                                    errorMsg = message + " Please login again";
                                } else if (error.networkResponse.statusCode == 400) {
                                    errorMsg = message + " Check your inputs";
                                } else if (error.networkResponse.statusCode == 500) {
                                    errorMsg = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMsg);
                        error.printStackTrace();
                    }
                }) {

                    // Same fields as uploadBitmap, sent with every per-image request.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params_ = new HashMap<>();
                        params_.put("session_id", authToken);
                        params_.put("type", "image");
                        return params_;
                    }

                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<>();
                        // file extension is .jpeg it also can be changed by needs

                        Bitmap listUploadImage = addPostUploadsAdapter.getListUploads().get(finalI);
                        params.put("file", new DataPart("file" + ".jpeg", getFileDataFromDrawable(listUploadImage), "image/jpeg"));

                        return params;
                    }

                };
                volleyMultipartRequest.setShouldCache(false);
                // 30 s timeout, no retries
                volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(getBaseContext());
                requestQueue.add(volleyMultipartRequest);
            }
        }
    }

    /**
     * Uploads the picked video to upload_post_media and publishes the reply with the server's
     * data.source as og_data. The flow follows uploadBitmap, with the same dialog, timeout and
     * error logging.
     */
    private void uploadVideo() {
        if (!Utils.isInternet(AddReplyActivity.this)) {
            Utils.noInternetConnectionDialog(AddReplyActivity.this);
        } else {
            Utils.displayProgressDialog(AddReplyActivity.this);
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Constants.BASE_URL + "upload_post_media",
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            String resultResponse = new String(response.data);
                            try {
                                Utils.stopProgressDialog();
                                JSONObject result = new JSONObject(resultResponse);
                                String message = result.getString("message");
                                String code = result.getString("code");
                                JSONObject data = result.getJSONObject("data");
                                // Video responses carry the file location in source, not url. A
                                // reply without it throws JSONException, so nothing is published.
                                String source = data.getString("source");
                                if (code.equals("200")) {
                                    UploadPostData(authToken, tvContent.getText().toString().trim(), source, "", "");
                                }
                            } catch (JSONException e) {
                                Utils.stopProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // hide the progress dialog
                    Utils.stopProgressDialog();
                    String errorMsg = "Unknown error";
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
                        }
                    } else {
                        String result = new String(error.networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            if (error.networkResponse.statusCode == 404) {
                                errorMsg = "Resource not found";
                            } else if (error.networkResponse.statusCode == 401) {
                                errorMsg = message + " Please login again";
                            } else if (error.networkResponse.statusCode == 400) {
                                errorMsg = message + " Check your inputs";
                            } else if (error.networkResponse.statusCode == 500) {
                                errorMsg = message + " Something is getting wrong";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("Error", errorMsg);
                    error.printStackTrace();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params_ = new HashMap<>();
                    params_.put("session_id", authToken);
                    params_.put("type", "video");
                    return params_;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // The whole video is read into a byte array through pickedVideo when the
                    // request body is built. It is always labelled mp4, whatever format was
                    // picked.
                    Map<String, DataPart> params = new HashMap<>();
                    // file extension is .mp4 it also can be changed by needs
                    params.put("file", new DataPart("file" + ".mp4", UploadHelper.getFileDataFromUri(AddReplyActivity.this, pickedVideo), "video/mp4"));
                    return params;
                }
            };
            volleyMultipartRequest.setShouldCache(false);
            // 30 s timeout, no retries
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getBaseContext());
            requestQueue.add(volleyMultipartRequest);
        }
    }

    /**
     * No upload is needed for a GIF: its URL, stored by the selection listener, goes straight to
     * publish_post as gif_src.
     */
    private void uploadGif() {
        try {
            // Takes the first stored GIF URL. An empty list throws, and the broad catch then only
            // logs the error, so nothing is posted.
            UploadPostData(authToken, tvContent.getText().toString().trim(), "", addPostUploadsAdapter.getGifListUploads().get(0), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes a bitmap for the multipart body. It is called from getByteData, so compression
     * happens when the request body is built.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 80 out of 100; any transparency is lost, which suits the image/jpeg type
        // declared on the part.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Sends the reply to publish_post. The three content fields that do not apply are sent as
     * empty strings: og_data carries an uploaded picture or video URL, gif_src a GIF URL, and
     * poll_data the JSON array of picture URLs.
     */
    private void UploadPostData(String authToken, String post_text, String og_data, String gif_src, String poll_data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", authToken);
        params.put("post_text", post_text);
        params.put("gif_src", gif_src);
        params.put("og_data", og_data);
        params.put("poll_data", poll_data);
        // Links the reply to the post it answers; it comes from the postid intent extra, so a
        // missing extra sends a null value here.
        params.put("thread_id", postid);
        // WebRequest.postMethod handles the transport. The success flag is not looked at; the
        // response body alone decides the outcome.
        new WebRequest().postMethod(AddReplyActivity.this, "publish_post", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean success, String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String message = result.getString("message");
                    String code = result.getString("code");
                    JSONObject data = result.getJSONObject("data");
                    // The id is read before code is checked, so a response without data.id throws
                    // and causes no navigation, even when code is "200".
                    String id = data.getString("id");
                    if (code.equals("200")) {

                        // On success, the thread's comment screen opens and this one finishes, so
                        // back does not return to the finished draft.
                        Intent intent = new Intent(AddReplyActivity.this, CommentActivity.class);
                        intent.putExtra("thread_id", postid);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
