/*
 * Collects static helpers that activities call directly: network checks, keyboard control, turning
 * content URIs into paths and file names, encoding and saving bitmaps, Glide request options, and
 * a set of full-screen dialogs. The dialogs share static fields, so an overlay opened by one
 * method can be closed by a later stop call, and customDialog closes whatever overlay is showing
 * before it opens. getNavigationBar wires the drawer and bottom bar of the calling activity and
 * then hands off to getNavigationDrawer. That method stores the activity, the session token and
 * the bottom bar in statics and schedules countPoller on the shared handler. Each poll calls
 * callGetCountNotification, which writes red count badges onto the stored bottom bar.
 */
package com.alvolin.Helper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.race604.drawable.wave.WaveDrawable;
import com.alvolin.Activity.AddNewPostActivity;
import com.alvolin.Activity.HomeActivity;
import com.alvolin.Activity.LoginActivity;
import com.alvolin.Activity.MessageActivity;
import com.alvolin.Activity.NotificationActivity;
import com.alvolin.Activity.PeopleListActivity;
import com.alvolin.Activity.SearchActivity;
import com.alvolin.Adapter.NavAdapter;
import com.alvolin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

/**
 * Every member is static, so the dialog fields, the handler and the polling targets are
 * process-wide and shared by every activity that calls in, not owned by any one screen.
 */
public class Utils {

    /**
     * dialog is shared by displayProgressDialog and displayDialogwithMessage, so only the latest
     * overlay is tracked. dialog1 is separate, so a second overlay can be shown and dismissed on its
     * own. messageDialog holds the latest customDialog or customDialogDisChat, which stopping an
     * overlay leaves open.
     */
    public static Dialog dialog, dialog1, messageDialog;
    /**
     * Created when Utils is first loaded, on whichever thread first touches the class; the
     * no-argument Handler binds to that thread's Looper, so countPoller and the badge updates it
     * starts are posted there.
     */
    public static Handler handler = new Handler();
    /**
     * Written by getNavigationDrawer and read by the polling runnable countPoller. All three describe the
     * same caller and must be updated together.
     */
    public static Activity activityGetCount;
    /**
     * Sent as the session_id query value by each poll; it is null when USER_PREF holds no
     * auth_token, since the lookup defaults to null.
     */
    public static String authTokenCount;
    /**
     * Receives the notification and message badges on each poll; it is a view of the activity held
     * in activityGetCount.
     */
    public static BottomNavigationView bottomNavigationViewCount;
    private static ProgressDialog pd;

    /**
     * Returns true while the active network is connected or still connecting; with no active
     * network it returns false. Unlike Check, it gives the user no feedback, so the caller must
     * decide how to report offline state.
     */
    public static boolean isInternet(Activity context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        Log.w("Internet", "Not Available");
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

    }

    /**
     * Stricter than isInternet: a network that is only connecting counts as offline here. On a
     * false result it also shows a long toast, so callers that use this do not need their own
     * no-connection message.
     */
    public static Boolean Check(Context context){
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }else {
            Toast.makeText(context, "No internet connection.!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * getCurrentFocus returns null when no view in the window has focus; the resulting exception
     * is caught and logged, so calling this with nothing focused only writes a log entry.
     */
    public static void hideKeyboard(Activity context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("KeyBoardUtil", e.toString(), e);
        }
    }

    public static String getRealPatFilehFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;

        // Calling equalsIgnoreCase on the literal handles a null scheme, so a URI without a scheme
        // falls through both branches and the method returns null.
        if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            }
            cursor.close();
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            result = contentUri.getPath();
        }

        return result;
    }

    /**
     * Builds a plain AlertDialog around the alert_box layout with a single Ok button that just
     * dismisses it. No static field keeps a reference, so unlike the overlays below it cannot be
     * closed from elsewhere in the code.
     */
    public static void alertDialog(Context context,String title, String message) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogview = layoutInflater.inflate(R.layout.alert_box, null);
        TextView textmsg = dialogview.findViewById(R.id.textmsg);
        textmsg.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(dialogview);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Uses the emoji font bundled with the app, so no font download is involved; setReplaceAll
     * makes EmojiCompat render every emoji it recognises, not only those the system font lacks.
     * The outcome arrives through the callback, which only logs success or failure.
     */
    public static void initEmojiCompat(Context context) {

        EmojiCompat.Config config = new BundledEmojiCompatConfig(context);
        config.setReplaceAll(true)
                .registerInitCallback(
                        new EmojiCompat.InitCallback() {
                            @Override
                            public void onInitialized() {
                                Log.i("TAG", "EmojiCompat initialized");
                            }

                            @Override
                            public void onFailed(@Nullable Throwable throwable) {
                                Log.e("TAG", "EmojiCompat initialization failed", throwable);
                            }
                        });
        EmojiCompat.init(config);
    }

    /**
     * Returns early while dialog is showing, so repeated calls do not stack overlays. The overlay is
     * not cancelable and must be closed with stopProgressDialog.
     */
    public static void displayProgressDialog(Activity activity) {
        try {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A new Dialog is built on each call that gets past the showing check; the field is
            // simply overwritten, so a dismissed earlier instance is dropped.
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.raw_layout_custome_progressview);
            ImageView ivLogo_ = dialog.findViewById(R.id.ivProgressView);
            TextView tv = dialog.findViewById(R.id.tvupload);

            WaveDrawable mWaveDrawable = new WaveDrawable(activity, R.drawable.logo);
            ivLogo_.setImageDrawable(mWaveDrawable);
            tv.setText("Please Wait...");

            // The animator runs from 0 to 1 in 500 ms, then reverses back, repeating without end,
            // so one full swing takes 1000 ms; it is handed to the wave drawable as its
            // indeterminate animation.
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setRepeatMode(ValueAnimator.REVERSE);
            va.setRepeatCount(Animation.INFINITE);
            va.setDuration(500);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            mWaveDrawable.setIndeterminateAnimator(va);
            mWaveDrawable.setIndeterminate(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same overlay as displayProgressDialog but keeps it in dialog1, so it neither
     * blocks nor replaces one held in dialog. Only stopProgressDialog1 closes it, and
     * stopProgressDialog leaves it open.
     */
    public static void displayProgressDialog1(Activity activity) {
        try {
            if (dialog1 != null && dialog1.isShowing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog1 = new Dialog(activity);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(false);
            dialog1.setContentView(R.layout.raw_layout_custome_progressview);
            ImageView ivLogo_ = dialog1.findViewById(R.id.ivProgressView);
            TextView tv = dialog1.findViewById(R.id.tvupload);

            WaveDrawable mWaveDrawable = new WaveDrawable(activity, R.drawable.logo);
            ivLogo_.setImageDrawable(mWaveDrawable);
            tv.setText("Please Wait...");

            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setRepeatMode(ValueAnimator.REVERSE);
            va.setRepeatCount(Animation.INFINITE);
            va.setDuration(500);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            mWaveDrawable.setIndeterminateAnimator(va);
            mWaveDrawable.setIndeterminate(true);
            dialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * SHOW_IMPLICIT marks this as an implicit request rather than one the user asked for
     * explicitly; edt should already hold focus for the request to take effect.
     */
    public static void showKeyBoard(Activity activity, EditText edt) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Holds the text view of the latest displayDialogwithMessage overlay; it is replaced on each
     * new overlay and is not cleared when the overlay is stopped.
     */
    static TextView tvupload;

    /**
     * Shares dialog with displayProgressDialog, so while either kind of overlay is showing, a call
     * here returns without changing the text. For example, with a progress overlay already up, a
     * call with "Uploading" shows nothing new, and stopProgressDialog closes either kind.
     */
    public static void displayDialogwithMessage(Activity activity, String message) {
        try {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.raw_layout_custome_progressview);
            ImageView ivLogo_ = dialog.findViewById(R.id.ivProgressView);
            tvupload = dialog.findViewById(R.id.tvupload);

            WaveDrawable mWaveDrawable = new WaveDrawable(activity, R.drawable.logo);
            ivLogo_.setImageDrawable(mWaveDrawable);
            tvupload.setText(message);

            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setRepeatMode(ValueAnimator.REVERSE);
            va.setRepeatCount(Animation.INFINITE);
            va.setDuration(500);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            mWaveDrawable.setIndeterminateAnimator(va);
            mWaveDrawable.setIndeterminate(true);
            tvupload.setVisibility(View.VISIBLE);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissing does not null dialog1, but the showing check in displayProgressDialog1 then reads
     * false, so the next call builds a fresh overlay. Any exception from dismiss is printed and
     * swallowed.
     */
    public static void stopProgressDialog1() {

        try {
            if (dialog1 != null && dialog1.isShowing()) {
                dialog1.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Closes the overlay currently held in dialog; message dialogs stay until their button.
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

    /**
     * Unlike the progress methods, this dismisses a showing overlay and the previous message dialog
     * first, so it replaces them. A null title throws inside the try and the dialog is never shown.
     */
    public static void customDialog(final Activity activity, int iconId, final String title, final String desription, String buttonName) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The local and messageDialog point at the same dialog. The button listener closes
            // over the local, so a later replacement of messageDialog does not change which dialog
            // this button dismisses.
            final Dialog dialog = messageDialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.raw_layout_customized_dialog);
            ImageView ivLogo = dialog.findViewById(R.id.ivlogo);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvDes = dialog.findViewById(R.id.tvDescription);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            LinearLayout llDialog_options = dialog.findViewById(R.id.llDialog_options);
            LinearLayout llDialog = dialog.findViewById(R.id.llDialog);
            // The layout has two panels; only the single-button panel is shown here, so callers
            // always get one button labelled with buttonName.
            llDialog_options.setVisibility(View.GONE);
            llDialog.setVisibility(View.VISIBLE);
            // Uses no corner rounding and the non-cache branch of requstOption, giving the icon a
            // spinner placeholder and the not-found image if the resource fails to load.
            RequestOptions requestOptions = requstOption(activity, false, false);

            // The title alone selects the session-expired flow: it swaps in a fixed icon, ignoring
            // iconId, and turns the button into a logout. The match is exact and case-sensitive,
            // e.g. "unauthorized access" takes the normal branch.
            if (title.equals("Unauthorized Access")) {
                Glide.with(activity).load(R.drawable.ic_unauthorized_security_guard).apply(requestOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transition(withCrossFade()).into(ivLogo);
            } else {
                Glide.with(activity).load(iconId).apply(requestOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transition(withCrossFade()).into(ivLogo);
            }
            Log.w("Dialog_Des", desription + "");
            tvTitle.setText(title);
            tvDes.setText(desription);
            btnOk.setText(buttonName);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (title.equals("Unauthorized Access")) {
                        // Clear stored user data
                        SharedPreferences pref_logout = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref_logout.edit();
                        editor.clear();
                        // commit writes synchronously, so the preferences are already empty when
                        // LoginActivity starts and reads them.
                        editor.commit();
                        // Start login activity
                        Intent i = new Intent(activity, LoginActivity.class);
                        // Closing all the Activities
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task
                        // before the login screen starts, so Back cannot return to signed-in
                        // screens.
                        activity.startActivity(i);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        // The description text alone routes to system settings;
                        // noInternetConnectionDialog passes exactly this text, so changing either
                        // string breaks the link.
                        if (desription.equals("Please check internet connection!")) {
                            Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // Request code 0; any result comes back to the calling activity's
                            // onActivityResult, not to this class.
                            activity.startActivityForResult(dialogIntent, 0);
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no showing check here. A dialog still held in messageDialog is replaced without being
     * dismissed.
     */
    public static void customDialogDisChat(final Activity activity) {

        try {
            final Dialog dialog = messageDialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // The chat-disabled layout's only wired button is btnNegative, and it only dismisses
            // the dialog.
            dialog.setContentView(R.layout.raw_layout_chat_disable);
            Button btnOk = dialog.findViewById(R.id.btnNegative);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DATA column of the first row the provider returns for uri. The column is found
     * with getColumnIndexOrThrow, so a provider that lacks DATA throws IllegalArgumentException
     * instead of returning null.
     */
    public static String getPDFPath(Context context,Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * The description must stay exactly as written: customDialog compares it to decide whether the
     * button opens system settings.
     */
    public static void noInternetConnectionDialog(Activity activity) {
        try {

            customDialog(activity, R.drawable.icon_no_connection_error, "Oops...", "Please check internet connection!", "Ok");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its description differs from the no-connection text, so the Try Again button only dismisses
     * the dialog; retrying is left to the caller.
     */
    public static void exceptionDialog(Activity activity) {
        try {
            customDialog(activity, R.drawable.icon_something_went_wrong, "Oops...", "Something went wrong here!", "Try Again");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds every navigation view by id on the activity, so its layout must contain each id used
     * here, or the listener setup throws NullPointerException. The counts arrive as display
     * strings and are shown unchanged.
     */
    public static void getNavigationBar(final Activity activity, DrawerLayout drawerLayout, String name, String username, String profile, String totalFollowers, String totalFollowing, String totalPost) {
        TextView tvTitle = activity.findViewById(R.id.tvTitle);
        TextView tvUsernameNav = activity.findViewById(R.id.tvUsername);
        ImageView profile_img = activity.findViewById(R.id.imageView);
        TextView tvNameNav = activity.findViewById(R.id.tvName);
        TextView tvTotalPostNav = activity.findViewById(R.id.tvTotalPost);
        TextView tvTotalFollowingNav = activity.findViewById(R.id.tvTotalFollowing);
        TextView tvTotalFollowersNav = activity.findViewById(R.id.tvTotalFollowers);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ImageView img_navigation = activity.findViewById(R.id.img_navigation);
        ImageView img_notification = activity.findViewById(R.id.img_notification);
        ListView list_item = activity.findViewById(R.id.list_item);
        BottomNavigationView bottomNavigationView = activity.findViewById(R.id.bottom_navigation);
        LinearLayout llFollowers = activity.findViewById(R.id.l1Followers);
        LinearLayout llFollowing = activity.findViewById(R.id.l1Following);

        // Both counters open PeopleListActivity; the from extra, followers or following, tells it
        // which list to load.
        llFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PeopleListActivity.class);
                intent.putExtra("from", "followers");
                activity.startActivity(intent);
            }
        });
        llFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PeopleListActivity.class);
                intent.putExtra("from", "following");
                activity.startActivity(intent);
            }
        });

        // Marks the tab of the current screen; an activity not in this chain keeps the bar's
        // default selection. On a first call the item listener is not yet installed, so this
        // selection does not start the activity again.
        if (activity instanceof HomeActivity) {
            //for comparing with current running activity
            bottomNavigationView.setSelectedItemId(R.id.ic_home);
        } else if (activity instanceof SearchActivity) {
            //for comparing with current running activity
            bottomNavigationView.setSelectedItemId(R.id.ic_search);
        } else if (activity instanceof NotificationActivity) {
            //for comparing with current running activity
            bottomNavigationView.setSelectedItemId(R.id.ic_notification);
        } else if (activity instanceof AddNewPostActivity) {
            //for comparing with current running activity
            bottomNavigationView.setSelectedItemId(R.id.ic_add_post);
        } else if (activity instanceof MessageActivity) {
            //for comparing with current running activity
            bottomNavigationView.setSelectedItemId(R.id.ic_message);
        }
        // Also restarts count polling with this activity and token, through the statics that
        // getNavigationDrawer sets.
        getNavigationDrawer(activity, list_item, tvUsernameNav, img_navigation, drawer, img_notification, bottomNavigationView);
        tvNameNav.setText(name);
        // The username is shown with an @ prefix, e.g. user1 becomes @user1; a null username gives
        // @null.
        tvUsernameNav.setText("@" + username);
        tvTotalFollowingNav.setText(totalFollowing);
        tvTotalFollowersNav.setText(totalFollowers);
        tvTotalPostNav.setText(totalPost);
        // circleCrop is applied on top of the fitCenter from requstOption; profile is loaded as a
        // string path or URL, and a failed load shows the not-found icon.
        RequestOptions requestOptions = requstOption(activity, false, false);
        Glide.with(activity).load(profile).apply(requestOptions).circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(withCrossFade()).into(profile_img);

    }

    /**
     * Reads from activity when one is given, otherwise from context; passing both as null throws.
     * Every key is put even when unset, so the map always has ten entries and a missing value
     * comes back as null rather than as an absent key.
     */
    public static HashMap<String, String> getUserData(Activity activity, Context context) {

        SharedPreferences pref;
        if (activity != null) {
            pref = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        } else {
            pref = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        }
        String user_id = pref.getString("user_id", null);
        String user_name = pref.getString("user_name", null);
        String is_verified = pref.getString("is_verified", null);
        String name = pref.getString("name", null);
        String profile_picture = pref.getString("profile_picture", null);
        String cover_picture = pref.getString("cover_picture", null);
        String token = pref.getString("auth_token", null);
        String total_post = pref.getString("post_count", null);
        String total_following = pref.getString("following_count", null);
        String total_follower = pref.getString("follower_count", null);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", user_id);
        hashMap.put("user_name", user_name);
        hashMap.put("is_verified", is_verified);
        hashMap.put("name", name);
        hashMap.put("profile_picture", profile_picture);
        hashMap.put("cover_picture", cover_picture);
        hashMap.put("auth_token", token);
        hashMap.put("post_count", total_post);
        hashMap.put("following_count", total_following);
        hashMap.put("follower_count", total_follower);
        return hashMap;
    }

    /**
     * The resource must resolve to a BitmapDrawable, such as a PNG or JPEG image; vector or shape
     * drawables fail the cast with ClassCastException. PNG is lossless, so the quality argument 0
     * has no effect on the output.
     */
    public static byte[] getFileDataFromDrawable(Context context, int id) {
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context,
                id)).getBitmap();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Encodes as JPEG at quality 80, so the output is lossy and usually smaller than the PNG
     * variant, and any transparency in the drawable is lost. The drawable must be a
     * BitmapDrawable, as above.
     */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static void getNavigationDrawer(final Activity activity, ListView mListView, TextView tvName, ImageView tvNavButton, final DrawerLayout drawer, ImageView img_notification, BottomNavigationView bottomNavigationView) {

        SharedPreferences pref = activity.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        String name = pref.getString("name", null);
        String auth_token = pref.getString("auth_token", null);

        tvName.setText(name);
        // These statics are what countPoller reads on each tick. The last caller wins, so polling follows
        // whichever activity ran this most recently.
        activityGetCount = activity;
        authTokenCount = auth_token;
        bottomNavigationViewCount = bottomNavigationView;
        // Removing before posting keeps a single polling loop alive however often this is called.
        // The first poll comes 2000 ms later, then every 10000 ms from countPoller itself.
        handler.removeCallbacks(countPoller);
        handler.postDelayed(countPoller, 2000);

        // titles and icons are parallel lists: entry i of one pairs with entry i of the other when
        // both are passed to NavAdapter, so adding a row means adding to both at the same
        // position.
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Drawable> icons = new ArrayList<Drawable>();

        //Adding titles and icons to ArrayLists
        titles.add(activity.getResources().getString(R.string.home));
        icons.add(activity.getResources().getDrawable(R.drawable.ic_home));
        titles.add(activity.getResources().getString(R.string.item_message));
        icons.add(activity.getResources().getDrawable(R.drawable.ic_message));
        titles.add(activity.getResources().getString(R.string.item_bookmark));
        icons.add(activity.getResources().getDrawable(R.drawable.ic_bookmark));
        titles.add(activity.getResources().getString(R.string.item_profile));
        icons.add(activity.getResources().getDrawable(R.drawable.ic_profile));
        titles.add(activity.getResources().getString(R.string.item_support));
        icons.add(activity.getResources().getDrawable(R.drawable.ic_help));
        titles.add(activity.getResources().getString(R.string.item_privacy_policy));
        icons.add(activity.getResources().getDrawable(R.drawable.ic_hastag));
        titles.add(activity.getResources().getString(R.string.item_logout));
        icons.add(activity.getResources().getDrawable(R.drawable.ic_logout));

        //Creating the instance of NavAdapter
        NavAdapter adapter = new NavAdapter(activity, activity.getApplicationContext(), titles, icons);
        // A null divider removes the separator lines between drawer rows.
        mListView.setDivider(null);
        mListView.setAdapter(adapter);

        // This overwrites the user name written to tvName at the top of the method, so the header
        // view ends up showing the app name.
        tvName.setText(activity.getResources().getString(R.string.app_name));
        tvNavButton.setImageResource(R.drawable.ic_navigation_btn);

        // Each tab opens its activity with only NEW_TASK set. Returning true for every item, known
        // or not, lets the tapped item show as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ic_home:
                        Intent intentHome = new Intent(activity, HomeActivity.class);
                        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intentHome);
                        break;
                    case R.id.ic_search:
                        Intent intentSearch = new Intent(activity, SearchActivity.class);
                        intentSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intentSearch);
                        break;
                    case R.id.ic_notification:
                        Intent intentNotification = new Intent(activity, NotificationActivity.class);
                        intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The notification tab is the only one that asks for a custom slide-in
                        // transition.
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        activity.startActivity(intentNotification);
                        break;
                    case R.id.ic_add_post:
                        Intent intent_add_new_post = new Intent(activity, AddNewPostActivity.class);
                        intent_add_new_post.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent_add_new_post);
                        break;
                    case R.id.ic_message:

                        Intent intent_message = new Intent(activity, MessageActivity.class);
                        intent_message.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent_message);
                        break;
                }

                return true;
            }
        });

        // Toggles the drawer from the start edge; drawer must be the DrawerLayout that contains
        // the navigation list.
        tvNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!drawer.isDrawerOpen(Gravity.START)) {
                    drawer.openDrawer(Gravity.START);
                } else {
                    drawer.closeDrawer(Gravity.START);
                }
            }
        });

        img_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }


    /**
     * Reposts itself every 10000 ms and keeps running until handler.removeCallbacks(countPoller) is called.
     * It reads the static fields on every tick, so it always polls with the values from the latest
     * getNavigationDrawer call.
     */
    public static final Runnable countPoller = new Runnable() {
        public void run() {
            callGetCountNotification(activityGetCount, authTokenCount, bottomNavigationViewCount);
            handler.postDelayed(this, 10000);  //for interval...
        }
    };

    /**
     * Builds the query by hand: a token abc gives getcount?session_id=abc, and a null token is
     * concatenated as the text null. The params map stays empty, so the token travels only in the
     * URL.
     */
    public static void callGetCountNotification(final Activity activity, String auth_token, final BottomNavigationView bottomNavigationView) {

        HashMap<String, String> params = new HashMap<>();
        String url = "getcount" + "?session_id=" + auth_token;
        WebRequest webRequest = new WebRequest();
        // When status is false, nothing is parsed and the badges keep their previous numbers.
        webRequest.getSilentMethod(activity, url, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean status, final String response) {
                if (status) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String api_status = jsonObject.getString("status");
                        // The server reports its status as a string inside the body; only the
                        // literal 200 leads to badge updates, and a parse failure or missing key
                        // lands in the catch below.
                        if (api_status.equals("200")) {
                            String notification_count = jsonObject.getString("notifications");
                            String message_count = jsonObject.getString("messages");
                            if (!notification_count.equals("0")) {
                                // getOrCreateBadge returns the same badge on later polls, so
                                // repeated ticks only update its colours and number instead of
                                // stacking new badges.
                                BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.ic_notification);
                                badge.setBackgroundColor(Color.RED);
                                badge.setBadgeTextColor(Color.WHITE);
                                // parseInt throws on a value that is not a whole number, such as
                                // 3.0; the catch then skips the rest of the update, including the
                                // message badge.
                                badge.setNumber(Integer.parseInt(notification_count));
                            }
                            if (!message_count.equals("0")) {
                                BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.ic_message);
                                badge.setBackgroundColor(Color.RED);
                                badge.setBadgeTextColor(Color.WHITE);
                                badge.setNumber(Integer.parseInt(message_count));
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
     * Cuts at the last dot when the name has a dot after its first character: report.final.pdf
     * becomes report.final and notes stays notes. A name whose first dot is at index 0, such as
     * .bashrc, stays unchanged.
     */
    public static String removeExtension(String s) {
        // Remove the extension.
        int extensionIndex = s.indexOf(".");
        if (extensionIndex > 0)
            return s.substring(0, s.lastIndexOf("."));
        else
            return s;
    }


    /**
     * Queues the URL with the system DownloadManager, which downloads in the background
     * independently of the calling activity. The file is saved to the public Downloads directory
     * under the name getFileName derives from the URL.
     */
    public static void fileDownload(Context context, String url) {

        Uri Download_Uri = Uri.parse(url);
        getFileExtension(context, Download_Uri);
        String name = getFileName(context, Download_Uri);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.setDescription("Downloading...");
        request.setTitle(name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Makes the finished file visible to the media scanner and keeps the download
            // notification after it completes.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        Log.w("FileName", "" + name);

        // The name is the last path segment for non-content URLs, e.g. a URL ending in
        // /files/report.pdf is saved as report.pdf; a URL with no path gives a null name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    public static String getFileName(Context context,Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                // The finally block closes the cursor even if reading the column throws.
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            Log.w("getFileName : Uri", uri + "");
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        } else {
            Log.w("getFileName : Uri", uri + "");
        }
        return result;
    }

    /**
     * Content URIs map the provider's MIME type to an extension, e.g. image/jpeg gives jpg, and an
     * unknown or missing type gives null. Other URIs take the extension from the path text, e.g.
     * /x/photo.png gives png.
     */
    public static String getFileExtension(Context context,Uri uri) {
        String extension;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            // The path is wrapped back into a file URI string so getFileExtensionFromUrl receives
            // URL-shaped input.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return extension;
    }

    public static String getRealPathFromURI(Context context, Uri filepath)
    {
        // Form regex to retrieve ID from provided image
        Pattern pattern = Pattern.compile("(\\d+)$");
        Matcher matcher = pattern.matcher(filepath.toString());
        if (!matcher.find()){
            Log.e(String.valueOf(context), "ID for requested image not found: " + filepath.toString());
            return "";
        }
        String imgId = matcher.group();

        String[] column = { MediaStore.Images.Media.DATA };
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { imgId }, null);
        String filePath = "";
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()){
            filePath = cursor.getString(columnIndex);
        }
        Log.w("Filepath", "" + filePath);
        cursor.close();
        return filePath;
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue: opaque 0xFF0000FF with ratio
     * 0.5 gives round(127.5) = 128, i.e. 0x800000FF. The ratio should stay within 0 to 1 so the
     * alpha stays within 0 to 255.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Every request gets a spinning circular placeholder, stroke 5 and radius 50 px, plus the
     * not-found icon on error, then fitCenter. With isCornerRadious, transforms replaces that with
     * a center crop and 36 px rounded corners. iscache true bypasses Glide's memory cache. Both
     * Boolean arguments are unboxed, so a null argument throws.
     */
    public static RequestOptions requstOption(Context context, Boolean isCornerRadious, Boolean iscache) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(50f);
        circularProgressDrawable.start();

        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.placeholder(circularProgressDrawable);
        requestOptions = requestOptions.error(R.drawable.icon_image_not_found);

        if (iscache) {
            requestOptions = requestOptions.skipMemoryCache(true);
        } else {
            requestOptions.getOnlyRetrieveFromCache();
        }
        requestOptions = requestOptions.fitCenter();
        if (isCornerRadious) {
            requestOptions = requestOptions.transforms(new CenterCrop(), new RoundedCorners(36));
        }
        return requestOptions;
    }

    /**
     * Parses the text as a float and formats it with exactly two decimals: 3.456 gives 3.46, 12
     * gives 12.00, and 0.5 gives .50, because the # integer pattern drops a lone zero. Non-numeric
     * text throws NumberFormatException, and the decimal separator follows the default locale.
     */
    public static String convertTwoDigitNumber(String modeifiedString) {
        Float f1 = Float.valueOf(modeifiedString);
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(f1);
    }

    /**
     * Decides by comparing the whole input type with the bare visible-password value this method
     * itself sets; hiding restores text class plus password variation. Moving the selection to the
     * end keeps the cursor after the last character once the type has changed.
     */
    public static void eyeOpenClosePassword(EditText et_layout_passEditText, ImageView iv_layout_password){
        if (et_layout_passEditText.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
            Log.w("Password", "Visible");
            iv_layout_password.setImageResource(R.drawable.ic_eye_visibility_on_black_24dp);
            et_layout_passEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else {
            Log.w("Password", "Hide");
            iv_layout_password.setImageResource(R.drawable.ic_eye_visibility_off_black_24dp);
            et_layout_passEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        et_layout_passEditText.setSelection(et_layout_passEditText.getText().length());

    }

    /**
     * Inserts the bitmap into the shared image store with the current time in milliseconds as its
     * title and returns the new item's content URI. If the insert fails, insertImage returns null
     * and Uri.parse then throws.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, timeStamp, null);
        return Uri.parse(path);
    }

    /**
     * Encodes at JPEG quality 35, writes the file into a folder under the external storage root
     * named by the literal below, names it by the current time in milliseconds, and asks the media
     * scanner to index it. On IOException the trace is printed and the File is still returned, so
     * the file may be missing or empty.
     */
    public static File saveBitmapImage(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 35, bytes);

        // The slash inside the literal creates two nested folder levels, and the spaces on each
        // side of it are kept in the folder names; mkdirs creates both levels when missing.
        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Acme Studio / Profile ");


        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }
        File f = new File(wallpaperDirectory, Calendar.getInstance().getTimeInMillis() + ".jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(context, new String[]{f.getPath()}, new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::---&gt;" + f.getAbsolutePath());
            Log.w("Image", "Imaged Saved ! : " + f.getAbsoluteFile());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return new File(f.getAbsolutePath());

    }
}
