/*
 * Plays the image and video stories passed in the "storyList" extra, driven by a
 * StoriesProgressView that calls back onNext, onPrev and onComplete. counter is the shared index
 * into swiftArrayList; each callback moves it and loads that story either into an ExoPlayer-backed
 * PlayerView or, through Glide, into an ImageView. Tapping the left or right overlay steps back or
 * forward, while holding either one pauses the progress. When the "id" extra matches the stored
 * user id, a delete control also shows; it posts to the server and closes the screen on success.
 */
package com.alvolin.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.alvolin.Constants.Constants;
import com.alvolin.Helper.WebRequest;
import com.alvolin.Helper.WebResponse;
import com.alvolin.Model.Swift;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.HashMap;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.json.JSONObject;

public class StoriesActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener {

    /**
     * Indexed by counter; it comes from the opening Intent and is not changed after onCreate.
     */
    ArrayList<Swift.Swift__1> swiftArrayList;
    private StoriesProgressView storiesProgressView;

    private ImageView image, imgDelete, imgViews, imgClose;

    /**
     * pressTime records when a finger went down on a tap overlay; limit is the hold time in
     * milliseconds above which a release is not treated as a tap.
     */
    long pressTime = 0L;
    long limit = 500L;

    /**
     * Index of the story on screen; it starts at 0, and only onNext and onPrev move it.
     */
    private int counter = 0;
    /**
     * Holds the current video story's player, or the last one built. release never sets it to
     * null, so later null checks skip only while no video story has been shown.
     */
    SimpleExoPlayer simpleExoPlayer;
    PlayerView videoView;

    DataSource.Factory mediaDataSourceFactory;
    String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_stories);
        swiftArrayList = new ArrayList<>();
        // The empty list is replaced at once. The "storyList" extra must be present, because the
        // next line reads its size.
        swiftArrayList = getIntent().getParcelableArrayListExtra("storyList");
        storiesProgressView = findViewById(R.id.stories);
        storiesProgressView.setStoriesCount(swiftArrayList.size()); // <- set stories
        // Each story gets 10000 ms of progress time, whether it is an image or a video.
        storiesProgressView.setStoryDuration(10000L); // <- set a story duration
        storiesProgressView.setStoriesListener(this); // <- set listener
        // Progress starts at index 0, the same index the first media load below uses.
        storiesProgressView.startStories(counter); // <- start progress

        image = findViewById(R.id.image);
        imgDelete = findViewById(R.id.imgDelete);
        imgViews = findViewById(R.id.imgViews);
        videoView = findViewById(R.id.videoView);
        imgClose = findViewById(R.id.imgClose);

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes whichever story counter points at when the button is tapped.
                deleteStoryCall(swiftArrayList.get(counter).getSwid());
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.release();
                }
                StoriesActivity.this.finish();
            }
        });

        // Guards the first media load; with an empty list nothing is shown.
        if (swiftArrayList.size() > 0) {
            // The media type is chosen by whether the source string contains "mp4" anywhere; every
            // other source is loaded as an image.
            if (swiftArrayList.get(counter).getMediaSrc().contains("mp4")) {
                image.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                // A new data source factory is made for each video shown. It feeds both the
                // progressive source for this one URL and the player's default source factory.
                mediaDataSourceFactory = new DefaultDataSourceFactory(StoriesActivity.this, Util.getUserAgent(StoriesActivity.this, "mediaPlayerSample"));
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(swiftArrayList.get(counter).getMediaSrc()));
                DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mediaDataSourceFactory);
                // A new player is built for each video story shown; onNext and onPrev free the one
                // before.
                simpleExoPlayer = new SimpleExoPlayer.Builder(StoriesActivity.this)
                        .setMediaSourceFactory(mediaSourceFactory)
                        .build();
                simpleExoPlayer.addMediaSource(mediaSource);

                // Because playWhenReady is set before prepare, playback begins as soon as enough
                // media is buffered.
                simpleExoPlayer.setPlayWhenReady(true);
                videoView.setShutterBackgroundColor(Color.TRANSPARENT);
                videoView.setPlayer(simpleExoPlayer);
                videoView.requestFocus();
                simpleExoPlayer.prepare();
            } else {
                image.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                // Glide shows icon_image_not_found if the image fails to load.
                Glide.with(StoriesActivity.this).load(swiftArrayList.get(counter).getMediaSrc()).error(R.drawable.icon_image_not_found).into(image);
            }
        }


        // bind reverse view
        View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.reverse();
            }
        });
        // Both overlays share onTouchListener, so holding either one pauses the progress.
        reverse.setOnTouchListener(onTouchListener);


        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesProgressView.skip();
            }
        });
        skip.setOnTouchListener(onTouchListener);

        SharedPreferences preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        authToken = preferences.getString("auth_token", null);

        // A missing user id defaults to an empty string so the equals call below cannot throw,
        // while a missing token defaults to null.
        String userId = preferences.getString("user_id", "");

        // The "id" extra is required, and its toString form is compared with the stored user id.
        // Example: a stored "42" and an extra of 42 give "42".equals("42"), so the views and
        // delete icons show.
        String id = getIntent().getExtras().get("id").toString();

        if (userId.equals(id)) {
            imgViews.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            imgViews.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
        }
    }


    /*
     * on touch listener for left right tap animation
     * */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On press the time is stored and progress pauses. Returning false lets the
                    // view keep handling the gesture, so a later click can still fire.
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();
                    storiesProgressView.resume();
                    // Returning true consumes the release, so the click listener does not run.
                    // Example: down at 1000 ms and up at 1300 ms gives 300, not above 500, so the
                    // tap skips or reverses. Up at 1700 ms gives 700, so the story only pauses and
                    // resumes.
                    return limit < now - pressTime;
            }
            return false;
        }
    };

    @Override
    public void onNext() {
        // counter is advanced before the lookup so that it indexes the story the progress view has
        // moved to.
        counter = counter + 1;
        // The previous story's player, if any, stops and is freed before the next story shows.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        if (swiftArrayList.get(counter).getMediaSrc().contains("mp4")) {
            image.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            mediaDataSourceFactory = new DefaultDataSourceFactory(StoriesActivity.this, Util.getUserAgent(StoriesActivity.this, "mediaPlayerSample"));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(swiftArrayList.get(counter).getMediaSrc()));
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mediaDataSourceFactory);
            simpleExoPlayer = new SimpleExoPlayer.Builder(StoriesActivity.this)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .build();
            simpleExoPlayer.addMediaSource(mediaSource);

            simpleExoPlayer.setPlayWhenReady(true);
            videoView.setShutterBackgroundColor(Color.TRANSPARENT);
            videoView.setPlayer(simpleExoPlayer);
            videoView.requestFocus();
            simpleExoPlayer.prepare();

        } else {
            image.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            Glide.with(StoriesActivity.this).load(swiftArrayList.get(counter).getMediaSrc()).error(R.drawable.icon_image_not_found).into(image);
        }
    }


    @Override
    public void onPrev() {
        // At the first story counter stays 0 and nothing is reloaded.
        if ((counter - 1) < 0) {
            return;
        }
        counter = counter - 1;
        if (simpleExoPlayer != null) {
            // The old player is released before a new one may be built, so only one player is in
            // use at a time.
            simpleExoPlayer.release();
        }
        if (swiftArrayList.get(counter).getMediaSrc().contains("mp4")) {
            image.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            mediaDataSourceFactory = new DefaultDataSourceFactory(StoriesActivity.this, Util.getUserAgent(StoriesActivity.this, "mediaPlayerSample"));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(swiftArrayList.get(counter).getMediaSrc()));
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mediaDataSourceFactory);
            simpleExoPlayer = new SimpleExoPlayer.Builder(StoriesActivity.this)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .build();
            simpleExoPlayer.addMediaSource(mediaSource);

            simpleExoPlayer.setPlayWhenReady(true);
            videoView.setShutterBackgroundColor(Color.TRANSPARENT);
            videoView.setPlayer(simpleExoPlayer);
            videoView.requestFocus();
            simpleExoPlayer.prepare();
        } else {
            image.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            Glide.with(StoriesActivity.this).load(swiftArrayList.get(counter).getMediaSrc()).error(R.drawable.icon_image_not_found).into(image);
        }
    }

    @Override
    public void onComplete() {
        // After the last story the player is freed, HomeActivity is opened and this screen
        // finishes.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        startActivity(new Intent(StoriesActivity.this, HomeActivity.class));
        StoriesActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // very important to avoid memory leak
        storiesProgressView.destroy();
        // Release runs here again even if an earlier path already released the same player,
        // because the field is never cleared.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        super.onDestroy();
    }

    private void deleteStoryCall(String swid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", this.authToken);
        params.put("swid", swid);
        WebRequest webRequest = new WebRequest();
        // showDialog is static, so setting it to false here also applies to later WebRequest calls
        // until something sets it again.
        WebRequest.showDialog = false;
        webRequest.postMethod(StoriesActivity.this, Constants.DELETE_SWIFT_MEDIA, params, new WebResponse.Listener<String>() {
            @Override
            public void onResponse(boolean isSuccess, String result) {
                try {
                    // isSuccess is not checked, so the body is parsed either way.
                    // JSONObject.getString turns a numeric code into text, so {"code":200} matches
                    // "200".
                    JSONObject responseObject = new JSONObject(result);
                    String code = responseObject.getString("code");
                    if (code.equals("200")) {
                        if (simpleExoPlayer != null) {
                            simpleExoPlayer.release();
                        }
                        Toast.makeText(StoriesActivity.this, "story deleted successfully", Toast.LENGTH_LONG).show();
                        // On success the screen closes without opening HomeActivity; any other
                        // code leaves the story on screen.
                        finish();
                    }
                } catch (Exception e) {
                    // Any exception from parsing is only printed, and the screen stays as it is.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The player is released on every pause, including the pause that comes before finishing
        // on the close, back, delete and complete paths.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        super.onPause();
    }
}
