/*
 * Draws its text scrolling from the right edge of a TextView to just past its left edge, driven by
 * an animator that the constructor starts. Each animation frame stores the animated fraction in
 * progress and invalidates the TextView. The TextView's redraw then calls draw, which shifts the
 * text by that fraction. When the animator ends, over() is called if a listener is set. getSize
 * reports the plain text width, so layout reserves normal space while only the drawing moves.
 */
package com.tortetro.mobilesdk.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 跑马灯文字：文字从TextView右边滚到左边外，滚完一遍回调 EasySpanListener.over()
 */
public class MarqeenSpan extends ReplacementSpan {
    /** 滚动一遍的时长 */
    private static final long DURATION = 8000;
    private TextView target;
    private ValueAnimator animator;
    private EasySpanListener listener;
    private float progress;

    public interface EasySpanListener {
        void over();
    }

    public MarqeenSpan(Context context, TextView target) {
        this.target = target;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        // A linear interpolator keeps the scroll speed constant across the whole pass.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                MarqeenSpan.this.target.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.over();
                }
            }
        });
        // The animation starts at construction, so a listener set later through
        // setEasySpanListener is still notified, as long as it is set before the pass ends.
        animator.start();
    }

    public void setEasySpanListener(EasySpanListener l) {
        listener = l;
    }

    public void endAnimation() {
        // Android's animator also fires onAnimationEnd after a cancel, so this still calls over()
        // when a listener is set.
        animator.cancel();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Fills fm with the paint's metrics, so the line height matches that of unreplaced
            // text.
            paint.getFontMetricsInt(fm);
        }
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float textWidth = paint.measureText(text, start, end);
        float width = target.getWidth();
        // At progress 0 the text starts at x + width, just off the right edge, and at progress 1
        // it sits at x - textWidth, fully past the left edge. For example, width 300, textWidth
        // 100 and progress 0.5 give x + 300 - 200 = x + 100.
        canvas.drawText(text, start, end, x + width - progress * (width + textWidth), y, paint);
    }
}
