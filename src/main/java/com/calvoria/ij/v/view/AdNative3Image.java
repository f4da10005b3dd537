/*
 * Builds its view tree in code at construction, placing children in a RelativeLayout by rules that
 * refer to ids looked up by resource name through ResourceFinder. The title and close button share
 * the top row, a horizontal strip of three equal image views sits below them, and the description
 * comes last. setTitle and setText fill the text, and setImages loads up to three URLs through
 * AQuery. If an id lookup throws, the constructor prints it and the views not yet created stay
 * null.
 */
package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.ResourceFinder;

import java.util.List;

/**
 * Native ad layout with a one-line title and a close button at the top, a row of three images and
 * a two-line description below them.
 */
public class AdNative3Image extends RelativeLayout {
  public TextView closeButton;
  private TextView titleView;
  private TextView descView;
  /**
   * Fixed at three views, so setImages ignores any URL past the third.
   */
  private final ImageView[] imageViews = new ImageView[3];
  private AQuery query;

  public AdNative3Image(Context context) {
    super(context);
    // Exceptions from id lookups are caught here, leaving the views built before the failure in
    // place.
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initViews() throws IllegalAccessException, NoSuchFieldException {
    int margin = dpToPx(8.0f);
    closeButton = new TextView(getContext());
    closeButton.setId(idOf("n3i_btn"));
    closeButton.setTextColor(Color.GRAY);
    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
    closeButton.setText("x");
    closeButton.setGravity(Gravity.CENTER);
    // A 40 by 40 dp close button at the top-right corner, with no margins.
    LayoutParams layoutParams = new LayoutParams(dpToPx(40.0f), dpToPx(40.0f));
    layoutParams.addRule(ALIGN_PARENT_RIGHT);
    addView(closeButton, layoutParams);
    titleView = new TextView(getContext());
    titleView.setId(idOf("n3i_title"));
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    titleView.setMaxLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    // The title starts at the left edge with 8 dp margins and stops left of the close button, on
    // one line ending in an ellipsis.
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(margin, margin, margin, margin);
    layoutParams.addRule(ALIGN_PARENT_LEFT);
    layoutParams.addRule(LEFT_OF, idOf("n3i_btn"));
    addView(titleView, layoutParams);
    LinearLayout images = new LinearLayout(getContext());
    images.setId(idOf("n3i_images"));
    images.setOrientation(LinearLayout.HORIZONTAL);
    for (int i = 0; i < imageViews.length; i++) {
      imageViews[i] = new ImageView(getContext());
      imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
      // Width 0 with weight 1 splits the strip's width equally among the three images. Each is 80
      // dp high with half the 8 dp margin on each side, so neighbouring images are 8 dp apart.
      LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(0, dpToPx(80.0f), 1);
      imageParams.setMargins(margin / 2, 0, margin / 2, 0);
      images.addView(imageViews[i], imageParams);
    }
    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The strip sits below the title; the description is anchored below the strip by its id.
    layoutParams.addRule(BELOW, idOf("n3i_title"));
    addView(images, layoutParams);
    descView = new TextView(getContext());
    descView.setId(idOf("n3i_desc"));
    descView.setTextColor(Color.GRAY);
    descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
    descView.setMaxLines(2);
    descView.setEllipsize(TextUtils.TruncateAt.END);
    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(margin, margin, margin, margin);
    layoutParams.addRule(BELOW, idOf("n3i_images"));
    addView(descView, layoutParams);
    query = new AQuery(this);
  }

  // Resolves a view id from its resource name.
  private int idOf(String name) throws IllegalAccessException, NoSuchFieldException {
    return ResourceFinder.getInstance(getContext()).getViewId(name);
  }

  private int dpToPx(float dp) {
    // Rounds to the nearest pixel: 40 dp at density 1.5 is (int)(60 + 0.5) = 60.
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

  /**
   * Shows the first three images of the list.
   */
  public void setImages(List<String> urls) {
    // Stops at the shorter of the list and the three views, and a null list loads nothing. With
    // two URLs, the third image view is left as it was.
    for (int i = 0; urls != null && i < imageViews.length && i < urls.size(); i++) {
      if (imageViews[i] != null) {
        // false and true are AQuery's memCache and fileCache flags: the memory cache is skipped
        // and the file cache is used.
        query.id(imageViews[i]).image(urls.get(i), false, true);
      }
    }
  }
}
