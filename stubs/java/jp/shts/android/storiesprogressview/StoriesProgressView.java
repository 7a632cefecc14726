// Stand-in for shts StoriesProgressView: a row of horizontal bars, one per story. The current bar fills over the
// story duration, timed by a Handler on the main looper; when it is full the next bar starts and the listener
// gets onNext(), or onComplete() after the last one. skip() ends the current bar, reverse() goes back one
// (onPrev()), pause()/resume() stop and continue the current bar, destroy() stops the timer for good.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {
    private static final int MAX = 1000;

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private final List<ProgressBar> bars = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StoriesListener listener;
    private long duration = 2000;
    private int current = -1;
    private long elapsed;
    private long startedAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long done = elapsed + SystemClock.uptimeMillis() - startedAt;
            if (done >= duration) {
                next();
            } else {
                bars.get(current).setProgress((int) (done * MAX / duration));
                handler.postDelayed(this, 16);
            }
        }
    };

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        bars.clear();
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(gap, 0, gap, 0);
            addView(bar, lp);
            bars.add(bar);
        }
    }

    /**
     * In this stub the duration is kept in one field that each tick reads, so it also applies to
     * bars made by a later setStoriesCount; the shts library instead hands the duration to each
     * progress bar that exists when this is called.
     */
    public void setStoryDuration(long duration) {
        this.duration = duration;
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void startStories(int from) {
        if (from < 0 || from >= bars.size()) return;
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < from ? MAX : 0);
        }
        start(from);
    }

    public void skip() {
        if (current >= 0) next();
    }

    public void reverse() {
        if (current < 0) return;
        stop();
        bars.get(current).setProgress(0);
        if (current > 0) current--;
        bars.get(current).setProgress(0);
        start(current);
        if (listener != null) listener.onPrev();
    }

    public void pause() {
        if (running) {
            elapsed += SystemClock.uptimeMillis() - startedAt;
            stop();
        }
    }

    public void resume() {
        if (!running && current >= 0) {
            startedAt = SystemClock.uptimeMillis();
            running = true;
            handler.post(tick);
        }
    }

    public void destroy() {
        stop();
        current = -1;
    }

    private void start(int index) {
        current = index;
        elapsed = 0;
        running = false;
        resume();
    }

    private void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void next() {
        stop();
        bars.get(current).setProgress(MAX);
        if (current + 1 < bars.size()) {
            start(current + 1);
            if (listener != null) listener.onNext();
        } else {
            current = -1;
            if (listener != null) listener.onComplete();
        }
    }
}
