/*
 * Builds its whole view tree in code at construction: a RelativeLayout whose children are placed
 * by rules that refer to ids looked up by resource name through ResourceFinder. The media area is
 * a FrameLayout stacking an image, a hidden MediaView and a hidden centered ProgressBar, and
 * showVideo swaps the image for the video. The text setters fill the title and description, and
 * the image setters load URLs through AQuery. If an id lookup throws, the constructor prints the
 * error and the fields not yet created stay null, which the setters check.
 */
package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.ResourceFinder;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;

/**
 * Native ad layout with a logo and a one-line title at the top, a close button at top-right, a
 * large media area (an image, or the ad's video) and a two-line description below it.
 */
public class AdNative2Image2Text extends RelativeLayout {
  public TextView closeButton;
  /** The video of a video ad, in the media area. */
  public MediaView videoContainer;
  /** The image in the media area; bigImageView is the same view. */
  public ImageView mediaImageView;
  public ImageView bigImageView;
  public ProgressBar progressView;
  private ImageView logoView;
  private TextView titleView;
  private TextView descView;
  private AQuery query;

  public AdNative2Image2Text(Context context) {
    super(context);
    // initViews throws when a resource name has no id. The exception is caught here, leaving the
    // views created before it in place.
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initViews() throws IllegalAccessException, NoSuchFieldException {
    // An 8 dp margin in pixels; at density 2.0 it is (int)(16 + 0.5) = 16 px.
    int margin = dpToPx(8.0f);
    logoView = new ImageView(getContext());
    // This id is the anchor that the title's and media area's rules name, so it must resolve
    // before they are laid out.
    logoView.setId(idOf("n2i_t2_logo"));
    logoView.setScaleType(ImageView.ScaleType.FIT_XY);
    // The logo is 24 by 24 dp, pinned top-left with an 8 dp margin on every side.
    LayoutParams layoutParams = new LayoutParams(dpToPx(24.0f), dpToPx(24.0f));
    layoutParams.setMargins(margin, margin, margin, margin);
    layoutParams.addRule(ALIGN_PARENT_TOP);
    layoutParams.addRule(ALIGN_PARENT_LEFT);
    addView(logoView, layoutParams);
    closeButton = new TextView(getContext());
    closeButton.setId(idOf("n2i_t2_btn"));
    closeButton.setTextColor(Color.GRAY);
    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
    closeButton.setText("x");
    closeButton.setGravity(Gravity.CENTER);
    // The close button is 40 by 40 dp at the top-right corner, with no margins.
    layoutParams = new LayoutParams(dpToPx(40.0f), dpToPx(40.0f));
    layoutParams.addRule(ALIGN_PARENT_RIGHT);
    addView(closeButton, layoutParams);
    titleView = new TextView(getContext());
    titleView.setId(idOf("n2i_t2_title"));
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    titleView.setMaxLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    // The title starts at the logo's top, sits right of the logo and stops left of the close
    // button. It keeps to one line, cut with an ellipsis at the end.
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(ALIGN_TOP, idOf("n2i_t2_logo"));
    layoutParams.addRule(RIGHT_OF, idOf("n2i_t2_logo"));
    layoutParams.addRule(LEFT_OF, idOf("n2i_t2_btn"));
    addView(titleView, layoutParams);
    FrameLayout media = new FrameLayout(getContext());
    media.setId(idOf("n2i_t2_media"));
    // The media area is full width and 180 dp high, below the logo. Its three children share its
    // whole size, and a FrameLayout draws later children on top.
    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(180.0f));
    layoutParams.addRule(BELOW, idOf("n2i_t2_logo"));
    addView(media, layoutParams);
    mediaImageView = new ImageView(getContext());
    mediaImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    media.addView(mediaImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // Aliases mediaImageView, so setBigImage and setMediaImage load into the same view.
    bigImageView = mediaImageView;
    videoContainer = new MediaView(getContext());
    // Hidden until showVideo makes it visible.
    videoContainer.setVisibility(GONE);
    media.addView(videoContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    progressView = new ProgressBar(getContext());
    progressView.setVisibility(GONE);
    FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressParams.gravity = Gravity.CENTER;
    media.addView(progressView, progressParams);
    descView = new TextView(getContext());
    descView.setId(idOf("n2i_t2_desc"));
    descView.setTextColor(Color.GRAY);
    descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
    descView.setMaxLines(2);
    descView.setEllipsize(TextUtils.TruncateAt.END);
    // The description spans the width below the media area with 8 dp margins and stops at two
    // lines.
    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(margin, margin, margin, margin);
    layoutParams.addRule(BELOW, idOf("n2i_t2_media"));
    addView(descView, layoutParams);
    // A single AQuery rooted at this layout is reused for every image load.
    query = new AQuery(this);
  }

  // Resolves a view id from its resource name.
  private int idOf(String name) throws IllegalAccessException, NoSuchFieldException {
    return ResourceFinder.getInstance(getContext()).getViewId(name);
  }

  private int dpToPx(float dp) {
    // Rounds to the nearest pixel: 13 dp at density 1.5 is 19.5, plus 0.5, truncated to 20.
    return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
  }

  public void setTitle(String text) {
    if (titleView != null) {
      titleView.setText(text);
    }
  }

  public void setText(String text) {
    if (descView != null) {
      descView.setText(text);
    }
  }

  public void setMediaImage(String url) {
    if (mediaImageView != null) {
      // In AQuery's image(url, memCache, fileCache), false and true mean the memory cache is
      // skipped and the file cache is used.
      query.id(mediaImageView).image(url, false, true);
    }
  }

  public void setBigImage(String url) {
    setMediaImage(url);
  }

  public void setLogoImage(String url) {
    if (logoView != null) {
      query.id(logoView).image(url, false, true);
    }
  }

  /**
   * Shows the ad's video in place of the image; it starts at once when autoPlay is set.
   */
  public void showVideo(NativeMediaADData data, boolean autoPlay) {
    // The image and the spinner are hidden first so only the MediaView shows in the media area,
    // then the ad's video is bound to it.
    mediaImageView.setVisibility(GONE);
    progressView.setVisibility(GONE);
    videoContainer.setVisibility(VISIBLE);
    data.bindView(videoContainer, autoPlay);
  }
}
