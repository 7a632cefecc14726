// Stand-in for race604 WaveDrawable: wraps a drawable, draws it faint, and draws it full strength below a wave
// line whose height follows the level (0..10000). An indeterminate animator drives the level from 0 to 1 while
// the drawable is visible.
package com.race604.drawable.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class WaveDrawable extends Drawable {
    private final Drawable drawable;
    private final Path wave = new Path();
    private ValueAnimator animator;
    private boolean indeterminate;

    public WaveDrawable(Context context, int imageRes) {
        drawable = context.getDrawable(imageRes);
    }

    public void setIndeterminateAnimator(ValueAnimator animator) {
        if (this.animator != null) {
            this.animator.cancel();
        }
        this.animator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setLevel((int) (a.getAnimatedFraction() * 10000));
            }
        });
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (animator == null) return;
        if (indeterminate) animator.start();
        else animator.cancel();
    }

    /** The animator stops while the drawable is hidden (its view detached), and starts again when shown. */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (animator != null && indeterminate) {
            if (visible && !animator.isStarted()) animator.start();
            if (!visible) animator.cancel();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        drawable.setAlpha(60);
        drawable.draw(canvas);
        float top = b.bottom - b.height() * getLevel() / 10000f;
        float amplitude = b.height() / 20f;
        wave.reset();
        wave.moveTo(b.left, b.bottom);
        for (int x = b.left; x <= b.right; x += 4) {
            wave.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * (x - b.left) / Math.max(1, b.width()) + getLevel() / 1000f));
        }
        wave.lineTo(b.right, b.bottom);
        wave.close();
        canvas.save();
        canvas.clipPath(wave);
        drawable.setAlpha(255);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
