/*
 * Stand-in for Glide Slider's SliderLayout (com.glide.slider.library, not served here): a FrameLayout that
 * shows its slides one at a time and moves to the next one every duration ms while attached to a window.
 * Transformer.Tablet turns the incoming slide in around its vertical axis; Default just swaps.
 * Only the members the app calls are here.
 */
package com.glide.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.glide.slider.library.slidertypes.DefaultSliderView;

public class SliderLayout extends FrameLayout {
    /** Transition between slides. */
    public enum Transformer {
        Default, Tablet
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showSlide((current + 1) % Math.max(getChildCount(), 1));
            handler.postDelayed(this, duration);
        }
    };
    private long duration = 4000L;
    private Transformer transformer = Transformer.Default;
    private int current = 0;
    private boolean attached = false;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a slide after the existing ones. */
    public void addSlider(DefaultSliderView slider) {
        View view = slider.getView();
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(getChildCount() - 1 == current ? View.VISIBLE : View.GONE);
    }

    public void setPresetTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    /** Time each slide stays before the next one; restarts the cycle. */
    public void setDuration(long duration) {
        this.duration = duration;
        restartCycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void restartCycle() {
        handler.removeCallbacks(next);
        if (attached) {
            handler.postDelayed(next, duration);
        }
    }

    private void showSlide(int index) {
        if (getChildCount() < 2 || index == current) {
            return;
        }
        View incoming = getChildAt(index);
        getChildAt(current).setVisibility(View.GONE);
        incoming.setVisibility(View.VISIBLE);
        if (transformer == Transformer.Tablet) {
            incoming.setRotationY(-30f);
            incoming.animate().rotationY(0f).setDuration(400L).start();
        }
        current = index;
    }
}
