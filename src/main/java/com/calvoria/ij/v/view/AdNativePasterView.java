package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.calvoria.ij.util.ResourceFinder;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

/**
 * Base of the paster ad views: a video or image with a countdown badge and a close button.
 */
public abstract class AdNativePasterView extends FrameLayout {
  public TextView closeButton;
  protected TextView descView;
  protected AQuery query;
  protected NativeMediaADData mediaData;
  protected ADNativeMediaPasterListener pasterListener;
  /** Set by stopVideo when it stopped a playing video, so that resumeVideo plays it again. */
  protected boolean resumeOnShow;
  protected boolean autoPlay;
  protected boolean ended;
  /** Video length in milliseconds, as the ad reports it when ready. */
  protected long videoDuration;
  /** Seconds before the close button shows: 0 at once, -1 after the video's length. */
  protected int delayShowClosed = -1;
  /**
   * Bound to the main looper, so updateRunnable always touches the badge on the UI thread.
   */
  protected Handler handler = new Handler(Looper.getMainLooper());
  /** Shows the seconds left of the playing video on the badge, once a second. */
  protected Runnable updateRunnable = new Runnable() {
    @Override
    public void run() {
      // Stops rescheduling itself once the video is not playing; something else must post it
      // again.
      if (mediaData == null || !mediaData.isPlaying()) {
        return;
      }
      // For example, a duration of 15000 ms at position 4400 leaves 10600 ms, shown as 11. A
      // position past the duration shows 0.
      long left = videoDuration - mediaData.getCurrentPosition();
      descView.setText(String.valueOf(Math.max(0, Math.round(left / 1000f))));
      // Posts itself again, so the badge updates once a second while the video plays.
      handler.postDelayed(this, 1000);
    }
  };

  public AdNativePasterView(Context context) {
    super(context);
  }

  public AdNativePasterView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public AdNativePasterView(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  public AdNativePasterView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
  }

  public abstract void bindAd(NativeMediaADData nativeMediaADData, ADNativeMediaPasterListener pasterListener);

  public abstract void resumeVideo();

  public abstract void stopVideo();

  public abstract void setImages(List<String> list);

  public abstract void setMediaImage(String url);

  public abstract void setBigImage(String url);

  public abstract void setDelayShowClosed(int seconds);

  public abstract void setMediaViewLayoutParams(int mode);

  // Resolves a view id from its resource name.
  protected int idOf(String name) throws IllegalAccessException, NoSuchFieldException {
    return ResourceFinder.getInstance(getContext()).getViewId(name);
  }

  /**
   * Static and takes a Context, so it can be used before the view has one of its own.
   */
  protected static int dpToPx(Context context, float dp) {
    return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
  }

  /**
   * Round, half-transparent black background of the close button.
   */
  protected GradientDrawable getDrawable() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    // Alpha 0x80 is 128 of 255, about half opaque.
    gradientDrawable.setColor(Color.parseColor("#80000000"));
    return gradientDrawable;
  }

  /**
   * Rounded, half-transparent black background of the countdown badge.
   */
  protected GradientDrawable getRoundDrawable() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setColor(Color.parseColor("#80000000"));
    // The corner radius is 10 dp, converted to pixels for the current density.
    gradientDrawable.setCornerRadius(dpToPx(getContext(), 10.0f));
    return gradientDrawable;
  }

  /**
   * The video has ended: the countdown stops and its badge hides.
   */
  protected void resetState() {
    // updateRunnable never checks ended, so removing it here is what stops a queued tick from
    // writing to the hidden badge.
    handler.removeCallbacks(updateRunnable);
    ended = true;
    resumeOnShow = false;
    if (descView != null) {
      descView.setVisibility(GONE);
    }
  }
}
