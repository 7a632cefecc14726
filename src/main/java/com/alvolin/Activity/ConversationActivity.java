/*
 * Shows a one-to-one chat with another user, fills a RecyclerView from the server and keeps it
 * current by polling. onCreate reads the peer's details from the launching intent, wires the
 * buttons, and starts a one-second poll on messageHandler that calls getLatestMessages. onResume
 * and onPause run a separate five-second poll of the peer's online status on handler. Sending
 * text, a picked gallery image or a GIPHY GIF each ends, on success, in a refetch that rebuilds
 * messageList, the list handed to MessageAdapter. The options popup offers clearing the chat,
 * blocking and a report form, and a long press on a message offers its deletion.
 */
package com.alvolin.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.Giphy;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.gson.Gson;
import com.alvolin.Adapter.AddPostUploadsAdapter;
import com.alvolin.Adapter.MessageAdapter;
import com.alvolin.Adapter.OnPostUploadRemoveClick;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.Utils;
import com.alvolin.Helper.VolleyMultipartRequest;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Message;
import com.alvolin.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConversationActivity extends AppCompatActivity implements MessageAdapter.ConversationListener, OnPostUploadRemoveClick {
    EditText etMessage;
    ImageView ivSend, ivBack, ivSelectGIF, ivGallery, ivOption;
    RecyclerView recyclerView;
    MessageAdapter adapter;
    TextView tvName, tvUsername;
    private final boolean isLastPage = false, hasNext = false;
    String authToken;
    /**
     * Set when a GIF is picked and cleared after the GIF upload succeeds or when the upload at
     * position 0 is removed. While it is set, selectGIF shows a toast instead of opening the
     * picker.
     */
    private boolean isMediaGifSelected = false;

    /**
     * Carries the one-second message poll started in onCreate. It is emptied only in onDestroy, so
     * the poll keeps running while the screen is paused.
     */
    public  Handler messageHandler = new Handler();
    int userId = -1;
    String name, username, time, userImage;
    /**
     * Held oldest first: calculatePage reads index 0 as the oldest message, and getLatestMessages
     * compares the last element as the newest. The same list object is passed to MessageAdapter
     * and to its notifyData calls.
     */
    List<Message.Data> messageList = new ArrayList<>();
    Context context;
    /**
     * Scaled result of the latest gallery pick. SendImage reads it when Volley asks for the
     * multipart body, so it must be set before SendImage runs.
     */
    Bitmap dstBitmap;
    LinearLayoutManager layoutManager;
    /**
     * True means each fetch pins the list to its newest message. Any vertical scroll clears it,
     * and an onScrolled call with dy == 0 sets it again.
     */
    boolean isscrolling = true;
    /**
     * The three counters are filled from the layout manager on each upward scroll.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems, offset = 0;
    private int currentPage = 1;
    private boolean loading = true;
    /**
     * The online-status poll: runnable reposts itself on handler every delay milliseconds, which
     * is 5000, between onResume and onPause.
     */
    Runnable runnable;
    Handler handler = new Handler();
    int delay = 5000;

    /**
     * Built once in onCreate and reused each time selectGIF shows it.
     */
    GiphyDialogFragment giphyDialog;
    private RecyclerView recyclerViewUploads;
    /**
     * Recreated on every selectGIF call. sendGIF reads the first GIF address from it.
     */
    AddPostUploadsAdapter addPostUploadsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        // Configures the GIPHY SDK with the app key before the picker dialog is built from default
        // settings.
        Giphy.INSTANCE.configure(this, Constants.GIPHY_KEY,false);
        GPHSettings settings = new GPHSettings();

        giphyDialog = GiphyDialogFragment.Companion.newInstance(settings);

        // Must run after setContentView, and before any view field below is used.
        initialise();

        // The stored auth token is sent as session_id on most requests from this screen.
        // reportblock takes its own copy from showPopup.
        authToken = Utils.getUserData(this, getApplicationContext())
                .get("auth_token").toString();

        context = this;

        // A missing user_id extra becomes 0, and that value is sent as the peer id on every
        // request.
        userId = this.getIntent().getIntExtra("user_id",0);

        name = this.getIntent().getExtras().getString("name");
        username = this.getIntent().getExtras().getString("username");
        userImage = this.getIntent().getExtras().getString("userImage");
        time = this.getIntent().getExtras().getString("time");

        // Only the name is set here. tvUsername is filled later by getOnlineStatus.
        tvName.setText(name);

        // Kept as a field because getLatestMessages changes its stacking and the scroll listener
        // reads its positions.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new CustomScrollListener());

        // First load: the list is empty, so calculatePage returns "0", and getLatestMessages takes
        // its empty-list branch and creates the adapter.
        getLatestMessages(String.valueOf(0), calculatePage());



        // poll for new messages every second
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Devonfunction", "function  url :  ");
                getLatestMessages(String.valueOf(0), calculatePage());
                // Reposting the same Runnable makes the poll repeat every 1000 ms until onDestroy
                // removes it.
                messageHandler.postDelayed(this, 1000L);
            }

        }, 1000L);

        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text that is empty after trimming only shows a toast. Otherwise the trimmed text
                // is sent with an empty image field.
                if (etMessage.getText().toString().trim().equals("")) {
                    Toast.makeText(ConversationActivity.this, "Enter Message", Toast.LENGTH_SHORT).show();
                } else
                    sendMessageCall("text", etMessage.getText().toString().trim(), "");
            }
        });

        ivSelectGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGIF();
            }
        });

        ivGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an image picker. The choice comes back in onActivityResult under
                // Constants.REQUEST_GALLERY.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, Constants.REQUEST_GALLERY);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConversationActivity.this.finish();
            }
        });

        ivOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup();
            }
        });
    }

    /**
     * if user is online or last active
     */
    private void getOnlineStatus() {
        // Posts the peer id to Constants.LAST_ACTIVE. On code "200", an is_online value containing
        // "Online" is shown as it is. Any other value gets a prefix, so "5 minutes ago" is shown
        // as "Last seen 5 minutes ago".
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        WebRequest call = new WebRequest();
        // showDialog is a static field of WebRequest. Setting it here changes it for every later
        // WebRequest call until something else sets it again.
        WebRequest.showDialog=false;
        call.postMethod(this, Constants.LAST_ACTIVE, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean status, String response) {
                if (status) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("code").equals("200")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.getString("is_online").contains("Online")){
                                tvUsername.setText(data.getString("is_online"));
                            }else{
                                tvUsername.setText("Last seen "+data.getString("is_online"));
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * type selects the message kind. This screen only sends "text" here, with an empty image.
     * Images and GIFs go through SendImage and sendGIF.
     */
    private void sendMessageCall(String type, String message, String image) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", authToken);
        params.put("user_id", "" + userId);
        params.put("type", type);
        params.put("image", image);
        params.put("message", message);
        // The input is emptied as soon as the request is built, before any reply arrives.
        etMessage.setText("");
        WebRequest call = new WebRequest();
        WebRequest.showDialog=false;
        call.postMethod(this, "send_message", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean status, String response) {
                if (status) {
                    etMessage.setText("");

                    // The list is not cleared here, so getLatestMessages replaces it only if the
                    // reply's newest message id differs from the local newest.
                    getLatestMessages(String.valueOf(0), calculatePage());
                }
            }
        });
    }

    /**
     * Prepends a page of older messages. addAll at index 0 keeps the list oldest first, and
     * loading is set back to true once the page has arrived.
     */
    private void getMessages(String offsetUp, String pageSize) {
        final Map<String, String> params = new HashMap<>();
        String url = "get_messages"
                + "?session_id=" + authToken
                + "&user_id=" + userId
                + "&offset_up=" + offsetUp
                + "&page_size=" + pageSize;
        // The session id is masked before logging, so the token does not appear in the log.
        Log.d("kkkkkk", "getMessages  url :  " + url.replace("session_id=" + authToken, "session_id=***"));
        WebRequest webRequest = new WebRequest();
        webRequest.getSilentMethod(this, url, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean status, String response) {
                if (status) {
                    Gson gson = new Gson();
                    Message message = gson.fromJson(response, Message.class);
                    messageList.addAll(0, message.data);
                    adapter.notifyData(messageList);
                    loading = true;

                }
            }
        });
    }

    /**
     * page_size is always 200 in the request, whatever pageSize is passed. The reply either
     * replaces the list or fills an empty one, and then the view is pinned to the bottom while
     * isscrolling is true.
     */
    private void getLatestMessages(String offsetUp,String pageSize) {
        final Map<String, String> params = new HashMap<>();
        String url = "get_messages"
                + "?session_id=" + authToken
                + "&user_id=" + userId
                + "&offset_up=" + offsetUp
                + "&page_size=200";
        Log.d("Devon", "getMessages  url :  " + url.replace("session_id=" + authToken, "session_id=***"));
        WebRequest webRequest = new WebRequest();
        webRequest.getSilentMethod(this, url, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean status, String response) {
                if (status) {
                    Gson gson = new Gson();
                    // Gson maps the reply onto Message, whose data list holds the messages in the
                    // order the server returned them.
                    Message message = gson.fromJson(response, Message.class);

                    if(messageList.size()!=0) {
                        // The whole list is replaced only when the response is empty (the chat
                        // was cleared elsewhere) or its newest message id differs from the newest
                        // one held locally. A poll that returns the same newest id leaves the list
                        // and its scroll position alone, so the one-second poll does not redraw an
                        // unchanged chat.
                        if(message.data.isEmpty() || messageList.get(messageList.size()-1).id!=message.data.get(message.data.size()-1).id){
                            messageList.clear();
                            messageList.addAll(message.data);
                        }
                    }else{
                        // An empty local list takes the whole reply. The first load, and reloads
                        // after SendImage, sendGIF or clearChatApi, come through here.
                        messageList.addAll(message.data);
                    }




                    // The adapter stays null until the first successful fetch. Later fetches only
                    // notify it with the same list.
                    if (adapter == null) {
                        adapter = new MessageAdapter(messageList, ConversationActivity.this, userImage, ConversationActivity.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyData(messageList);
                    }
                    // With isscrolling true, the view stacks from the end and jumps to the last
                    // index. For example, with 45 items it scrolls to position 44.
                    if (isscrolling) {
                        layoutManager.setStackFromEnd(true);
                        layoutManager.setSmoothScrollbarEnabled(true);
                        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                    }
                }
            }
        });
    }

    /**
     * Looks up every view this activity uses from activity_conversation. It must run after
     * setContentView.
     */
    private void initialise() {
        recyclerViewUploads = findViewById(R.id.recyclerViewUploads);


        tvName = findViewById(R.id.tvName);
        tvUsername = findViewById(R.id.tvUsername);
        recyclerView = findViewById(R.id.rvMessage);
        ivSend = findViewById(R.id.ivSend);
        ivSelectGIF = findViewById(R.id.ivSelectGIF);
        ivGallery = findViewById(R.id.ivGallery);
        ivBack = findViewById(R.id.ivBack);
        ivOption = findViewById(R.id.ivOption);
        etMessage = findViewById(R.id.etMessage);
    }

    /**
     * Builds a fresh adapter over the current messageList and redraws all of it.
     */
    void setAdapter() {
        adapter = new MessageAdapter(messageList, this, userImage, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message poll on messageHandler, whichever way the screen closed. The status
        // poll on handler is stopped in onPause.
        messageHandler.removeCallbacksAndMessages(null);
    }

    // id of the oldest loaded message, or "0" when none are loaded
    String calculatePage() {
        // For example, if the oldest loaded message has id 812, this returns "812".
        if (messageList.size() != 0)
            return "" + messageList.get(0).id;
        else return "0";
    }

    /**
     * Runs only for a gallery pick that returned data. The picked URI is resolved to a file path
     * through the MediaStore DATA column, or read through the Uri itself when there is no path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_GALLERY && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImageUri = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = this.getContentResolver().query(selectedImageUri, filePath,
                    null, null, null);
            // The picker returns a single item, so the first row holds its DATA column. A missing
            // column gives a null path, and decodeFile then returns null.
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = columnIndex < 0 ? null : c.getString(columnIndex);

            //start compress image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
            // Newer devices give no file path (DATA is null or absent); the image is then read
            // through its Uri.
            if (bitmap == null) {
                try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is shrunk by its larger side: over 5000 on either side it is cut to 20
            // percent, and over 2000 it is halved. For example, 6000x4000 becomes 1200x800,
            // 3000x1500 becomes 1500x750, and 1920x1080 stays the same.
            int actualWidth = bitmap.getWidth();
            int actualHeight = bitmap.getHeight();

            if (actualWidth > 5000 || actualHeight > 5000) {
                actualWidth = (int) (actualWidth * 0.2f);
                actualHeight = (int) (actualHeight * 0.2f);

            } else if (actualWidth > 2000 || actualHeight > 2000) {
                actualWidth = (int) (actualWidth * 0.5f);
                actualHeight = (int) (actualHeight * 0.5f);

            }
            // Filtered scaling into dstBitmap. The cursor is closed only after this, and then
            // SendImage uploads the result.
            dstBitmap = Bitmap.createScaledBitmap(bitmap, actualWidth, actualHeight, true);
            c.close();
            SendImage();

        }
    }

    /**
     * Uploads dstBitmap as a multipart "media" message. The base address comes from the
     * alvolin.chat_url system property, with a built-in fallback. The progress dialog is stopped
     * in both the success and the error listener.
     */
    private void SendImage() {
        Utils.displayProgressDialog(this);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                System.getProperty("alvolin.chat_url", "https://chatapp.example/mobile_api/") + "send_message",
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {
                        Utils.stopProgressDialog();
                        // currentPage goes back to 1 after each successful upload.
                        currentPage = 1;
                        // Clearing first makes calculatePage() return "0", and it lets
                        // getLatestMessages take its empty-list branch. That reloads the full
                        // conversation, including the image just sent.
                        messageList.clear();
                        getLatestMessages(String.valueOf(0), calculatePage());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.stopProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_id", authToken);
                params.put("user_id", "" + userId);
                params.put("type", "media");
                params.put("message", "");
                return params;
            }

            // add files to upload
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // The image part is named "image" and sent as file.jpeg. It is compressed to JPEG
                // when Volley builds the body.
                params.put("image", new VolleyMultipartRequest.DataPart("file.jpeg", getFileDataFromDrawable(dstBitmap), "image/jpeg"));

                return params;
            }
        };

        multipartRequest.setShouldCache(false);

        // A 50-second timeout with 0 retries, so an upload is tried exactly once.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each upload creates its own request queue from the base context.
        Volley.newRequestQueue(getBaseContext()).add(multipartRequest);
    }

    /**
     * Compresses the bitmap to JPEG at quality 80 and returns the bytes from memory.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Builds the options popup below ivOption and wires its three entries. Each tap on ivOption
     * inflates a new popup.
     */
    private void showPopup() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_setting, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);


        popupWindow.showAsDropDown(ivOption, Gravity.START, 0, 0);
        TextView tvClearChat = popupView.findViewById(R.id.tvClearChat);
        TextView tvBlock = popupView.findViewById(R.id.tvBlock);
        TextView tvReport = popupView.findViewById(R.id.tvReport);
        // Read once, when the popup opens. Block passes this value to reportblock as its session
        // id.
        String auth_token = String.valueOf(Utils.getUserData(this, getApplicationContext()).get("auth_token"));


        tvClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                clearDialog();
            }
        });

        tvBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Blocking goes through the same profile_report call as reporting, with reason "7"
                // and comment "block Profile". On code "200" it leaves for HomeActivity.
                reportblock(auth_token, String.valueOf(userId), "7", "block Profile");
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The report form holds six checkboxes and a text field and is shown in an
                // AlertDialog.
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View promptsView = li.inflate(R.layout.layout_form_elements, null, false);
                CheckBox cb1 = promptsView.findViewById(R.id.one);
                CheckBox cb2 = promptsView.findViewById(R.id.two);
                CheckBox cb3 = promptsView.findViewById(R.id.three);
                CheckBox cb4 = promptsView.findViewById(R.id.four);
                CheckBox cb5 = promptsView.findViewById(R.id.five);
                CheckBox cb6 = promptsView.findViewById(R.id.six);
                EditText nameEditText = promptsView.findViewById(R.id.nameEditText);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                        .setView(promptsView)
                        .setTitle("Report Post ")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // At least one box must be checked. Otherwise only a "None
                                // Selected" toast is shown.
                                if (!cb1.isChecked() && !cb2.isChecked() && !cb3.isChecked() && !cb4.isChecked() && !cb5.isChecked() && !cb6.isChecked()) {
                                    Toast.makeText(context, "None  Selected", Toast.LENGTH_SHORT).show();
                                } else {

                                    if (cb1.isChecked()) {
                                    }
                                    if (cb2.isChecked()) {
                                    }
                                    if (cb3.isChecked()) {
                                    }
                                    if (cb4.isChecked()) {
                                    }

                                    if (cb5.isChecked()) {
                                    }
                                    if (cb6.isChecked()) {
                                    }

                                    if (nameEditText.getText().toString() != null) {
                                        Toast.makeText(context, "Report submitted successfully", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "Please take action against this post.", Toast.LENGTH_SHORT).show();
                                    }


                                }
                                // The dialog is cancelled after OK in every case, whether or not a
                                // box was checked.
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

    }

    /**
     * Posts the peer id, a reason code and a comment to profile_report. Only a reply with code
     * "200" leaves the screen, by opening HomeActivity and finishing this one. Other codes and
     * parse errors leave the screen as it is.
     */
    private void reportblock(String session_id, String id, final String reason,final String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", session_id);
        params.put("user_id", id);
        params.put("reason", reason);
        params.put("comment", comment);

        // The body is logged without the session id.
        Log.e("Params", "Body: user_id=" + id + ", reason=" + reason + ", comment=" + comment);
        WebRequest webRequest = new WebRequest();
        webRequest.postMethod(this, "profile_report", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean status, String response) {
                if (status) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        switch (code) {
                            case "200":
                                Intent intent = new Intent(ConversationActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation before clearing the chat. setCancelable(false) means back and outside
     * taps do not close it, so only the two buttons do.
     */
    void clearDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.raw_layout_customized_dialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A 0.6 dim behind the transparent dialog window, as in deleteDialog.
        dialogWindow.setDimAmount(0.6f);
        TextView textView1 = dialog.findViewById(R.id.tvTitle);
        TextView textView2 = dialog.findViewById(R.id.tvDescription);

        textView1.setText("Clear Chat");
        textView2.setText("Are you sure you want to Clear All Chat History?");




        dialog.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts, so a slow reply does not
                // leave it on screen.
                clearChatApi();
            }
        });

        dialog.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    private void clearChatApi() {
        Map<String, String> params = new HashMap<>();
        params.put("session_id", authToken);
        params.put("user_id", "" + userId);
        // On success the local list is emptied without a refetch. The next poll then repopulates
        // it through the empty-list branch of getLatestMessages.
        params.put("delete_chat", "1");
        WebRequest call = new WebRequest();
        call.postMethod(this, "clear_chat", params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean status, String response) {
                if (status) {
                    Toast.makeText(ConversationActivity.this, " Chat deleted successfully", Toast.LENGTH_SHORT).show();
                    messageList.clear();
                    // This relies on the adapter having been created by an earlier successful
                    // fetch.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Logs scroll states and keeps isscrolling up to date for getLatestMessages.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {
        public CustomScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    System.out.println("The RecyclerView is not scrolling");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    System.out.println("Scrolling now");
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    System.out.println("Scroll Settling");
                    break;

            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            if (dx > 0) {
                Log.d("pp1", "Scrolled Right");
            } else if (dx < 0) {
                Log.d("pp1", "Scrolled Left");
            } else {
                Log.d("pp1", "No Horizontal Scrolled");
            }
            // Any vertical movement stops the automatic jump to the newest message. RecyclerView
            // also calls onScrolled with dx and dy both 0 after a layout pass, and that call turns
            // pinning back on.
            if (dy > 0) {
                isscrolling = false;
                Log.d("pp1", "Scrolled Downwards");
            } else if (dy < 0) {
                isscrolling = false;
                Log.d("pp1", "Scrolled Upwards ");
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

            } else {
                isscrolling = true;
                Log.d("pp1", "No Vertical Scrolled");
            }
        }
    }


    @Override
    public void longPress(int pos) {
        deleteDialog(pos);
    }

    /**
     * Tapping the dialog's root confirms deletion. The message id is looked up from messageList at
     * pos only at that moment.
     */
    void deleteDialog(final int pos) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.raw_layout_delete_dialog);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setDimAmount(0.6f);
        LinearLayout root = dialog.findViewById(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The id is read from messageList at pos when the tap happens. deleteMessageApi
                // then removes that same index.
                deleteMessageApi(messageList.get(pos).id, pos);
            }
        });


        dialog.show();
    }

    /**
     * Posts session_id and message_id as form fields to delete_message, on a new request queue.
     * Any successful reply removes the row at pos and animates its removal. An error only shows
     * the error message in a toast.
     */
    private void deleteMessageApi(final int id, final int pos) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("alvolin.chat_url", "https://chatapp.example/mobile_api/") + "delete_message",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        messageList.remove(pos);
                        adapter.notifyItemRemoved(pos);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ConversationActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("session_id", authToken);
                map.put("message_id", "" + id);
                return map;
            }
        };

        requestQueue.add(stringRequest);


    }
    @Override
    protected void onResume() {
        // The first status check runs 5000 ms after resuming. Each run reposts itself first and
        // then fetches, and a new Runnable replaces the field on every resume.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                handler.postDelayed(runnable, delay);
                getOnlineStatus();
            }
        }, delay);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the status poll while paused. The message poll on messageHandler keeps its own schedule.
        handler.removeCallbacks(runnable);
        // Only the status poll is stopped here. The message poll continues on messageHandler.
        super.onPause();
    }



    /**
     * Builds the GIF address from the GIPHY media id and adds it to the uploads adapter, then
     * marks a GIF as chosen and sends it at once.
     */
    GiphyDialogFragment.GifSelectionListener  gifSelectionListener = new GiphyDialogFragment.GifSelectionListener() {
        @Override
        public void onGifSelected(Media media, @Nullable String searchTerm, GPHContentType selectedContentType) {
            addPostUploadsAdapter.addGifImage("https://i.giphy.com/media/"+media.getId()+"/giphy.gif");
            isMediaGifSelected = true;
            sendGIF();
        }

        @Override
        public void didSearchTerm(final String term) {
        }

        @Override
        public void onDismissed(final GPHContentType gphContentType) {
        }
    };

    /**
     * Opens the picker unless a GIF is already pending. The uploads adapter is replaced in the
     * same call, before any selection can arrive, so onGifSelected and sendGIF find the new one.
     */
    protected void selectGIF() {
        if (!isMediaGifSelected){
            giphyDialog.show(getSupportFragmentManager(), "giphy_dialog");
            giphyDialog.setGifSelectionListener(gifSelectionListener);
        }else{
            Toast.makeText(this, "upload only 1 gif", Toast.LENGTH_SHORT).show();
        }



        addPostUploadsAdapter =  new AddPostUploadsAdapter(this,this);
        recyclerViewUploads.setAdapter(addPostUploadsAdapter);

    }

    @Override
    public void OnUploadPostRemoveClick(int position) {
        if (position == 0 ){
            isMediaGifSelected=false;
            recyclerViewUploads.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the chosen GIF as a "media" message with its address in gif_src and no file part. It
     * uses the same timeout, retry and reload steps as SendImage.
     */
    private void sendGIF() {
        Utils.displayProgressDialog(this);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                System.getProperty("alvolin.chat_url", "https://chatapp.example/mobile_api/") + "send_message",
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {
                        Utils.stopProgressDialog();
                        currentPage = 1;
                        // The GIF flag is cleared here, in the success listener, and not in the
                        // error listener.
                        isMediaGifSelected=false;
                        messageList.clear();
                        getLatestMessages(String.valueOf(0), calculatePage());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.stopProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_id", authToken);
                params.put("user_id", "" + userId);
                params.put("type", "media");
                params.put("message", "");
                // The address comes from the first entry of the uploads adapter, which
                // onGifSelected filled just before calling sendGIF.
                params.put("gif_src", addPostUploadsAdapter.getGifListUploads().get(0));

                return params;
            }
        };

        multipartRequest.setShouldCache(false);

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getBaseContext()).add(multipartRequest);
    }



}
