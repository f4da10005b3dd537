/*
 * Plays a native video ad, or shows a static image, in a frame where the video view and the image
 * view occupy the same spot, with a description label and a "╳" TextView drawn above them. bindAd
 * picks the mode from the ad's pattern type. A video ad is bound to the MediaView, played, and
 * given a listener that turns its media events into calls on the paster listener; any other type
 * just shows the image view. The "╳" appears after the delay passed to setDelayShowClosed, after
 * the reported video duration when that delay is -1, or at once on a video error. stopVideo and
 * resumeVideo share the resumeOnShow flag, so only a video this view itself stopped is restarted.
 */
package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.calvoria.ij.util.Logger;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeMediaPasterListener;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Paster ad view that shows a video in a MediaView for a video ad, and a static image otherwise.
 * The description and close button start hidden and appear according to video events and the
 * close delay.
 */
public class AdNative2I2T extends AdNativePasterView {
  /**
   * Tag for both the Logger and the Log calls in the media listener.
   */
  private final String TAG = "AdNative2I2T";
  /**
   * The wrap-height params that any mode other than 2 restores. They are captured from the view
   * the first time mode 2 runs, or built fresh if another mode runs first.
   */
  private FrameLayout.LayoutParams mediaParams;
  /**
   * Centered, fill-the-frame params, built once and reused on every later switch to mode 2.
   */
  private FrameLayout.LayoutParams mediaParamsFull;
  private FrameLayout.LayoutParams imageParams;
  private FrameLayout.LayoutParams imageParamsFull;
  /**
   * After bindAd, a video ad leaves mediaView visible and imageView gone; any other ad type leaves
   * the reverse.
   */
  public MediaView mediaView;
  public ImageView imageView;

  public AdNative2I2T(Context context) {
    super(context);
    // An id that fails to resolve is printed and swallowed, leaving only the children added before
    // the failure.
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AdNative2I2T(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AdNative2I2T(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AdNative2I2T(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void resumeVideo() {
    // Plays only if stopVideo paused a playing video first. For example, resumeVideo alone does
    // nothing, while stopVideo followed by resumeVideo restarts playback once and clears the flag.
    if (this.mediaData != null && this.mediaData.isVideoAD() && this.resumeOnShow) {
      this.mediaData.play();
      this.resumeOnShow = false;
    }
  }

  @Override
  public final void stopVideo() {
    // The flag is set only when something was actually playing, so stopping an idle or non-video
    // view never causes a later restart.
    if (this.mediaData != null && this.mediaData.isPlaying()) {
      this.mediaData.stop();
      resumeOnShow = true;
    }
  }

  @Override
  public void setImages(List<String> list) {

  }

  @Override
  public void setMediaImage(String url) {
    try {
      // Overriding callback replaces AQuery's default handling, so the bitmap is set only through
      // the visibility check below.
      query.id(idOf("n2_t2_img2")).image(url, false, true, 0, 0,
              new BitmapAjaxCallback() {
                // Only apply the loaded image while the image view is visible.
                @Override
                public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus ajaxStatus) {
                  // A load that finishes after the image was hidden for video does not overwrite
                  // it.
                  if (imageView.getVisibility() == VISIBLE) {
                    imageView.setImageBitmap(bitmap);
                  }
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setBigImage(String url) {
    try {
      // Loads into the same image view as setMediaImage, but with AQuery's default handling, which
      // sets the bitmap whatever the view's visibility.
      query.id(idOf("n2_t2_img2")).image(url, false, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initViews() throws IllegalAccessException, NoSuchFieldException {
    this.mediaView = new MediaView(getContext());
    this.mediaView.setId(idOf("n2_t2_gdt_media"));
    // Children are added bottom to top: a FrameLayout draws later children over earlier ones, so
    // the description and the "╳" overlay the media and image views. Both media and image views
    // are full width, wrap height, and at the top-left.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    addView(this.mediaView, layoutParams);
    // Stays gone until bindAd receives a video ad.
    this.mediaView.setVisibility(GONE);
    this.imageView = new ImageView(getContext());
    this.imageView.setId(idOf("n2_t2_img2"));
    this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    addView(this.imageView, layoutParams);
    this.descView = new TextView(getContext());
    this.descView.setId(idOf("n2_t2_desc"));
    this.descView.setTextColor(Color.WHITE);
    this.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
    this.descView.setGravity(Gravity.CENTER);
    this.descView.setPadding(dpToPx(getContext(), 6.0f), dpToPx(getContext(), 3.0f), dpToPx(getContext(), 6.0f), dpToPx(getContext(), 3.0f));
    layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    int margin = dpToPx(getContext(), 5.0f);
    layoutParams.setMargins(margin, margin, margin, margin);
    // Pinned to the top-left corner, 5dp in from each edge; at density 2.0 that is 10px.
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      this.descView.setBackground(getRoundDrawable());
    } else {
      this.descView.setBackgroundDrawable(getRoundDrawable());
    }
    // Hidden until the video reports ready in onVideoReady.
    this.descView.setVisibility(GONE);
    addView(this.descView, layoutParams);
    this.closeButton = new TextView(getContext());
    this.closeButton.setId(idOf("n2_t2_btn"));
    this.closeButton.setTextColor(Color.WHITE);
    this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
    this.closeButton.setText("╳");
    this.closeButton.setGravity(Gravity.CENTER);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      this.closeButton.setBackground(getDrawable());
    } else {
      this.closeButton.setBackgroundDrawable(getDrawable());
    }
    // A 28dp square in the top-right corner with no margin.
    int buttonSize = dpToPx(getContext(), 28.0f);
    layoutParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
    addView(this.closeButton, layoutParams);
    // Hidden until setDelayShowClosed, the duration timer, or a video error shows it.
    this.closeButton.setVisibility(GONE);
    this.query = new AQuery(this);
  }

  @Override
  public final void bindAd(NativeMediaADData nativeMediaADData, ADNativeMediaPasterListener pasterListener) {
    // Reset on every bind, so a view reused for a new ad starts from a clean playback state.
    this.autoPlay = true;
    this.ended = false;
    this.pasterListener = pasterListener;
    // Only a video ad is stored in mediaData. Other types clear it and show the image view
    // again, so a reused view drops an earlier video ad.
    if (nativeMediaADData.getAdPatternType() == AdPatternType.NATIVE_VIDEO && this.mediaView != null) {
      this.mediaData = nativeMediaADData;
      if (this.imageView != null) {
        this.imageView.setVisibility(GONE);
      }
      if (this.mediaView != null) {
        this.mediaView.setVisibility(VISIBLE);
      }
      nativeMediaADData.bindView(this.mediaView, false);
      if (this.autoPlay) {
        nativeMediaADData.play();
      }
      // The listener reads the fields through AdNative2I2T.this when each event fires, not when
      // the ad is bound. delayShowClosed and mediaData are therefore checked as they stand at that
      // moment.
      nativeMediaADData.setMediaListener(new MediaListener() {
        @Override
        public void onVideoReady(long videoDuration) {
          Logger.logInfo(TAG, "onVideoReady, videoDuration = " + videoDuration);
          // Stored before the postDelayed call below, which uses it as the delay in milliseconds.
          AdNative2I2T.this.videoDuration = videoDuration;
          if (AdNative2I2T.this.descView != null) {
            AdNative2I2T.this.descView.setVisibility(VISIBLE);
          }
          // Applies only when setDelayShowClosed was given -1. For example, with a reported
          // duration of 15000 the "╳" is shown 15000 ms later, but only if the video is still
          // playing then.
          if (AdNative2I2T.this.delayShowClosed == -1 && AdNative2I2T.this.closeButton != null) {
            AdNative2I2T.this.closeButton.postDelayed(new Runnable() {
              public void run() {
                if (AdNative2I2T.this.mediaData != null && AdNative2I2T.this.mediaData.isPlaying()) {
                  AdNative2I2T.this.closeButton.setVisibility(VISIBLE);
                }
              }
            }, AdNative2I2T.this.videoDuration);
          }
        }

        @Override
        public void onVideoStart() {
          if (AdNative2I2T.this.handler != null) {
            // Posts the inherited updateRunnable each time playback starts.
            AdNative2I2T.this.handler.post(AdNative2I2T.this.updateRunnable);
          }
          if (AdNative2I2T.this.pasterListener != null) {
            AdNative2I2T.this.pasterListener.onPlayStart();
          }
          // Audio is turned on at every start and again on a full-screen change.
          AdNative2I2T.this.mediaData.setVolumeOn(true);
        }

        @Override
        public void onVideoPause() {
          if (AdNative2I2T.this.pasterListener != null) {
            AdNative2I2T.this.pasterListener.onPlayStop();
          }
        }

        @Override
        public void onVideoComplete() {
          // State is reset before the listener hears of completion; the error path below follows
          // the same order.
          AdNative2I2T.this.resetState();
          if (AdNative2I2T.this.pasterListener != null) {
            AdNative2I2T.this.pasterListener.onPlayComplete();
          }
        }

        @Override
        public void onVideoError(AdError adError) {
          Log.i(TAG, String.format("onVideoError, errorCode: %d, errorMsg: %s", adError.getErrorCode(), adError.getErrorMsg()));
          AdNative2I2T.this.resetState();
          if (AdNative2I2T.this.pasterListener != null) {
            AdNative2I2T.this.pasterListener.onPlayError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
          }
          if (AdNative2I2T.this.closeButton != null) {
            // Shown immediately on error, whatever delay was set.
            AdNative2I2T.this.closeButton.setVisibility(VISIBLE);
          }
        }

        @Override
        public void onReplayButtonClicked() {
          Log.i(TAG, "onReplayButtonClicked");
        }

        @Override
        public void onFullScreenChanged(boolean inFullScreen) {
          Log.i(TAG, "onFullScreenChanged, inFullScreen = " + inFullScreen);
          if (AdNative2I2T.this.mediaData != null) {
            AdNative2I2T.this.mediaData.setVolumeOn(true);
          }
        }

        @Override
        public void onADButtonClicked() {
          Log.i(TAG, "onADButtonClicked");
        }
      });
    } else {
      // Clearing mediaData makes resumeVideo and stopVideo no-ops for a non-video ad.
      this.mediaData = null;
      if (this.imageView != null) {
        this.imageView.setVisibility(VISIBLE);
      }
      if (this.mediaView != null) {
        this.mediaView.setVisibility(GONE);
      }
    }
  }

  @Override
  public void setDelayShowClosed(final int seconds) {
    // Zero shows the "╳" now, and a positive value shows it after that many seconds (5 becomes
    // 5000 ms). A negative value does neither here; -1 defers to the duration timer in
    // onVideoReady.
    this.delayShowClosed = seconds;
    if (this.closeButton != null) {
      if (this.delayShowClosed == 0) {
        this.closeButton.setVisibility(VISIBLE);
      }
      if (seconds > 0) {
        this.closeButton.postDelayed(new Runnable() {
          public void run() {
            if (AdNative2I2T.this.closeButton != null) {
              AdNative2I2T.this.closeButton.setVisibility(VISIBLE);
            }
          }
        }, seconds * 1000);
      }
    }
  }

  /**
   * Mode 2 switches both views to MATCH_PARENT centered. Any other mode restores wrap-height
   * params. Mode 2 stores the current params the first time so another mode can restore them
   * later; another mode used first makes new wrap-height params.
   */
  @Override
  public void setMediaViewLayoutParams(int mode) {
    if (this.mediaView != null) {
      if (mode == 2) {
        if (this.mediaParams == null) {
          // The cast relies on initViews having added both views with FrameLayout.LayoutParams.
          this.mediaParams = (FrameLayout.LayoutParams) this.mediaView.getLayoutParams();
        }
        if (this.mediaParamsFull == null) {
          this.mediaParamsFull = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          this.mediaParamsFull.gravity = Gravity.CENTER;
        }
        this.mediaView.setLayoutParams(this.mediaParamsFull);
        if (this.imageParams == null) {
          this.imageParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
        }
        if (this.imageParamsFull == null) {
          this.imageParamsFull = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          this.imageParamsFull.gravity = Gravity.CENTER;
        }
        this.imageView.setLayoutParams(this.imageParamsFull);
        // Mode 2 stops here, so the restore branch below runs only for other modes.
        return;
      }
      if (this.mediaParamsFull == null) {
        this.mediaParamsFull = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.mediaParamsFull.gravity = Gravity.CENTER;
      }
      if (this.mediaParams == null) {
        this.mediaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      }
      // Restores the saved or freshly built wrap-height params; the full params were prepared
      // above only for a later switch to mode 2.
      this.mediaView.setLayoutParams(this.mediaParams);
      if (this.imageParamsFull == null) {
        this.imageParamsFull = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.imageParamsFull.gravity = Gravity.CENTER;
      }
      if (this.imageParams == null) {
        this.imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      }
      this.imageView.setLayoutParams(this.imageParams);
    }
  }
}
