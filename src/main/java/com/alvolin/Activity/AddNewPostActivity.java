/*
 * Builds a post from typed text plus media picked from the gallery, the video gallery or the GIPHY
 * dialog, and sends it to the server. The pickers hand their results to AddPostUploadsAdapter, and
 * setMode records the chosen kind in three flags that onClick, uploadMedia and the upload
 * callbacks all read. Photos and videos go through uploadMedia first, whose callbacks fill a
 * shared url array and call publishPost once every slot is set. A GIF url or plain text goes
 * straight to publishPost. A successful publish opens HomeActivity and finishes this screen.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.Giphy;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bottom bar's add-post screen. It composes a post as AddReplyActivity composes a reply: text,
 * one or more photos, one video or one GIF, sent to publish_post; then the home feed opens.
 */
public class AddNewPostActivity extends AppCompatActivity implements View.OnClickListener, OnPostUploadRemoveClick {
    private EditText etPostText;
    private Button btnPost;
    AppCompatImageView imageViewAddPhoto, imageViewAddVideo, imageViewSearch;
    RecyclerView recyclerViewUploads;
    AddPostUploadsAdapter addPostUploadsAdapter;
    GiphyDialogFragment giphyDialog;
    DrawerLayout drawer;
    /**
     * Session token from the stored user data, read in onCreate; it is sent as session_id with
     * every upload and publish request.
     */
    String authToken;

    //Check upload
    Boolean isMediaVideoSelected = false, isMediaImageSelected = false, isMediaGifSelected = false;
    // The picked video's content Uri; its bytes are read when the upload is built.
    Uri pickedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_post);
        drawer = findViewById(R.id.drawer_layout);
        // One map supplies both the drawer header values and the auth token; String.valueOf turns
        // a missing header value into the text "null" rather than throwing.
        HashMap<String, String> userData = Utils.getUserData(AddNewPostActivity.this, getApplicationContext());
        Utils.getNavigationBar(AddNewPostActivity.this, drawer, String.valueOf(userData.get("name")), String.valueOf(userData.get("user_name")), String.valueOf(userData.get("profile_picture")), String.valueOf(userData.get("follower_count")), String.valueOf(userData.get("following_count")), String.valueOf(userData.get("post_count")));
        authToken = userData.get("auth_token");
        // Configures the GIPHY SDK with the app key before the dialog that depends on it is built
        // on the next line.
        Giphy.INSTANCE.configure(this, Constants.GIPHY_KEY, false);
        // A single dialog instance is reused for every GIF search and shown from onClick.
        giphyDialog = GiphyDialogFragment.Companion.newInstance(new GPHSettings());

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("New Post");
        etPostText = findViewById(R.id.etPostText);
        btnPost = findViewById(R.id.btnPost);
        imageViewAddPhoto = findViewById(R.id.imageViewAddPhoto);
        imageViewAddVideo = findViewById(R.id.imageViewAddVideo);
        imageViewSearch = findViewById(R.id.imageViewSearch);
        recyclerViewUploads = findViewById(R.id.recyclerViewUploads);
        addPostUploadsAdapter = new AddPostUploadsAdapter(this, this);
        recyclerViewUploads.setAdapter(addPostUploadsAdapter);
        btnPost.setOnClickListener(this);
        imageViewAddPhoto.setOnClickListener(this);
        imageViewAddVideo.setOnClickListener(this);
        imageViewSearch.setOnClickListener(this);

        findViewById(R.id.img_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewPostActivity.this, SearchPeopleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPost:
                String text = etPostText.getText().toString().trim();
                // Photos or a video must be uploaded first, so they are checked first. A GIF is
                // already a hosted url and goes straight to publish_post as gif_src. Text may be
                // empty when media is attached; only a post with no media and no text is refused.
                if (isMediaImageSelected || isMediaVideoSelected) {
                    uploadMedia(text);
                } else if (isMediaGifSelected) {
                    // Only the first GIF is used; the search icon refuses another while a GIF is
                    // selected.
                    publishPost(text, "", addPostUploadsAdapter.getGifListUploads().get(0), "");
                } else if (text.isEmpty()) {
                    Toast.makeText(AddNewPostActivity.this, "Enter Detail", Toast.LENGTH_SHORT).show();
                } else {
                    publishPost(text, "", "", "");
                }
                break;
            case R.id.imageViewAddPhoto:
                // Photo picks are not limited like video: each returns through onActivityResult
                // with REQUEST_GALLERY and adds one more photo.
                Intent photo = new Intent(Intent.ACTION_PICK);
                photo.setType("image/*");
                startActivityForResult(photo, Constants.REQUEST_GALLERY);
                break;
            case R.id.imageViewAddVideo:
                // One video per post: a second pick is refused while the video flag is set.
                if (!isMediaVideoSelected) {
                    Intent video = new Intent(Intent.ACTION_PICK);
                    video.setType("video/*");
                    startActivityForResult(video, Constants.REQUEST_VIDEO);
                } else {
                    Toast.makeText(this, "upload only 1 video", Toast.LENGTH_SHORT).show();
                }
                break;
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

    GiphyDialogFragment.GifSelectionListener gifSelectionListener = new GiphyDialogFragment.GifSelectionListener() {
        @Override
        public void onGifSelected(Media media, String searchTerm, GPHContentType contentType) {
            // The GIF is stored as a public GIPHY address built from its media id, and that
            // address is what publishPost later sends as gif_src.
            addPostUploadsAdapter.addGifImage("https://i.giphy.com/media/" + media.getId() + "/giphy.gif");
            setMode(false, false, true);
        }

        @Override
        public void onDismissed(GPHContentType selectedContentType) {
        }

        @Override
        public void didSearchTerm(String term) {
        }
    };

    /** One kind of media at a time: the pickers of the other kinds stop taking clicks. */
    private void setMode(boolean image, boolean video, boolean gif) {
        isMediaImageSelected = image;
        isMediaVideoSelected = video;
        isMediaGifSelected = gif;
        // Example: setMode(true, false, false) after a photo keeps the photo picker clickable so
        // more photos can be added, while video and GIF stop taking clicks; setMode(false, false,
        // false) makes all three clickable again.
        imageViewAddPhoto.setClickable(!video && !gif);
        imageViewAddVideo.setClickable(!image && !gif);
        imageViewSearch.setClickable(!image && !video);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers share this path: the content Uri is resolved through the DATA column to a
        // file path, which the bitmap decoder and the thumbnail maker need. A cancelled pick or
        // any other request code changes nothing.
        if ((requestCode == Constants.REQUEST_GALLERY || requestCode == Constants.REQUEST_VIDEO) && resultCode == RESULT_OK && data != null) {
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(data.getData(), filePath, null, null, null);
            c.moveToFirst();
            String picturePath = c.getString(c.getColumnIndex(filePath[0]));
            c.close();
            if (requestCode == Constants.REQUEST_GALLERY) {
                // Photos are kept as full decoded bitmaps in the adapter; they are compressed to
                // JPEG only when uploaded.
                addPostUploadsAdapter.addImage(BitmapFactory.decodeFile(picturePath));
                setMode(true, false, false);
            } else {
                // The video is kept only as its Uri, and its bytes are read in getByteData; the
                // adapter holds just a small thumbnail for display.
                pickedVideo = data.getData();
                addPostUploadsAdapter.addImage(ThumbnailUtils.createVideoThumbnail(picturePath, MediaStore.Images.Thumbnails.MICRO_KIND));
                setMode(false, true, false);
            }
        }
    }

    @Override
    public void OnUploadPostRemoveClick(int position) {
        // Called before the item is removed: the pickers come back when the last one goes.
        if (addPostUploadsAdapter.getItemCount() == 1) {
            // Example: with two photos, removing one keeps photo mode; removing the last clears
            // every flag, so any picker can be used again.
            setMode(false, false, false);
        }
    }

    /**
     * One upload_post_media request per picked item. Once every url is back the post is published:
     * one photo or the video as og_data, two or more photos as poll_data, in the order picked. A
     * refused upload closes the overlay and leaves its url empty, so nothing is published.
     */
    private void uploadMedia(final String text) {
        // Connectivity is checked before the progress overlay appears, so no overlay is left open
        // when the device is offline.
        if (!Utils.isInternet(AddNewPostActivity.this)) {
            Utils.noInternetConnectionDialog(AddNewPostActivity.this);
            return;
        }
        Utils.displayProgressDialog(AddNewPostActivity.this);
        // A video is always one request even though the adapter holds its thumbnail; otherwise
        // there is one slot per photo, e.g. three photos give a length of 3 and three requests.
        // All the callbacks share this array and fill it by index.
        final String[] urls = new String[isMediaVideoSelected ? 1 : addPostUploadsAdapter.getListUploads().size()];
        for (int i = 0; i < urls.length; i++) {
            // Each request keeps its own index, so responses, which may arrive in any order, land
            // in the slot of the photo they carried.
            final int finalI = i;
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Constants.BASE_URL + "upload_post_media",
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            try {
                                JSONObject result = new JSONObject(new String(response.data));
                                if (result.getString("code").equals("200")) {
                                    // A video response carries its address under source, a photo
                                    // response under url.
                                    urls[finalI] = result.getJSONObject("data").getString(isMediaVideoSelected ? "source" : "url");
                                } else {
                                    Utils.stopProgressDialog();
                                }
                                // A null slot means another upload has not answered yet, so only
                                // the callback that fills the last slot goes on to publish.
                                for (String url : urls) {
                                    if (url == null) return;
                                }
                                Utils.stopProgressDialog();
                                // A single url, whether one photo or the video, is sent as
                                // og_data. Several urls become a JSON array of objects with a
                                // value key, in slot order; e.g. two photos give
                                // [{"value":u0},{"value":u1}], sent as poll_data.
                                if (urls.length == 1) {
                                    publishPost(text, urls[0], "", "");
                                } else {
                                    JSONArray array = new JSONArray();
                                    for (String url : urls) {
                                        array.put(new JSONObject().put("value", url));
                                    }
                                    publishPost(text, "", "", array.toString());
                                }
                            } catch (JSONException e) {
                                // An unreadable response closes the overlay, and its slot stays
                                // null, so the post is never published.
                                Utils.stopProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error also leaves this slot null, so no other callback publishes;
                    // with no retries the user must press Post again.
                    Utils.stopProgressDialog();
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Form fields sent next to the file: the session, and whether the server
                    // should treat the file as video or image.
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", authToken);
                    params.put("type", isMediaVideoSelected ? "video" : "image");
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    if (isMediaVideoSelected) {
                        // The whole video file is read through UploadHelper from the stored Uri
                        // and sent as file.mp4.
                        params.put("file", new DataPart("file" + ".mp4", UploadHelper.getFileDataFromUri(AddNewPostActivity.this, pickedVideo), "video/mp4"));
                    } else {
                        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                        // Each request compresses only the photo at its own index, at JPEG quality
                        // 80.
                        addPostUploadsAdapter.getListUploads().get(finalI).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                        params.put("file", new DataPart("file" + ".jpeg", jpeg.toByteArray(), "image/jpeg"));
                    }
                    return params;
                }
            };
            // Upload responses are not cached, so every press of Post sends fresh requests.
            volleyMultipartRequest.setShouldCache(false);
            // 30 s timeout, no retries
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every request gets its own new queue, which Volley.newRequestQueue creates and
            // starts.
            Volley.newRequestQueue(getBaseContext()).add(volleyMultipartRequest);
        }
    }

    /** Exactly one of og_data, gif_src or poll_data carries media; the other two are empty. */
    private void publishPost(String postText, String og_data, String gif_src, String poll_data) {
        HashMap<String, String> params = new HashMap<>();
        // All five fields are always sent, with the unused media fields as empty strings.
        params.put("session_id", authToken);
        params.put("post_text", postText);
        params.put("gif_src", gif_src);
        params.put("og_data", og_data);
        params.put("poll_data", poll_data);
        new WebRequest().postMethod(AddNewPostActivity.this, "publish_post", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                // Only success is handled here; on failure the form stays open with its input
                // intact.
                if (isSuccess) {
                    try {
                        JSONObject result = new JSONObject(response);
                        Log.w("Response", "" + result);
                        Toast.makeText(AddNewPostActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A success response without a readable message is only logged, and the
                        // screen still moves on to home.
                        Log.w("ErrorMessage", "" + e.getMessage());
                    }
                    Intent intent = new Intent(AddNewPostActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Finishing means back from home does not return to the filled form.
                    finish();
                }
            }
        });
    }
}
