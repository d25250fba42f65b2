/*
 * Stand-in for Glide Slider's DefaultSliderView (com.glide.slider.library, not served here): one slide, an
 * ImageView loaded with Glide from the url with the request options, and a progress bar shown while it loads.
 * Only the members the app calls (and SliderLayout's getView) are here.
 */
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class DefaultSliderView {
    private final Context context;
    private String url;
    private RequestOptions requestOptions = new RequestOptions();
    private boolean progressBarVisible = false;

    public DefaultSliderView(Context context) {
        this.context = context;
    }

    /** The image's url. */
    public DefaultSliderView image(String url) {
        this.url = url;
        return this;
    }

    public DefaultSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    /** Whether a progress bar shows until the image has loaded. */
    public DefaultSliderView setProgressBarVisible(boolean visible) {
        this.progressBarVisible = visible;
        return this;
    }

    /** Builds the slide's view and starts loading the image into it. */
    public View getView() {
        FrameLayout frame = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
        return frame;
    }
}
