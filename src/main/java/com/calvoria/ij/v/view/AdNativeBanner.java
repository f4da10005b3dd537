/*
 * Builds a native ad banner in code as a RelativeLayout whose children get their ids by resource
 * name through ResourceFinder, so later children can be placed relative to earlier ones. The
 * constructor builds every child once. If resolving an id fails, the exception is printed and the
 * remaining children stay null, so the public setters skip a view that is null. Callers then fill
 * in the banner through setters for height, texts, font sizes, colors and images, and remote
 * images load through AQuery.
 */
package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.ResourceFinder;

import java.util.List;

/**
 * Banner layout: a background image over the whole banner, a square image at the left, a one-line
 * title and a one-line text to its right, and a close button at the right.
 */
public class AdNativeBanner extends RelativeLayout {
  public TextView closeButton;
  public ImageView bigImageView;
  private ImageView mainImage;
  private TextView titleView;
  private TextView descView;
  private AQuery query;

  /**
   * Any exception from initViews, such as an id name missing from the resources, is printed and
   * swallowed, so construction itself never fails on it.
   */
  public AdNativeBanner(Context context) {
    super(context);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Children are added in a fixed order. The background comes first so the others draw over it.
   * The image and the close button come next, because the title's RIGHT_OF and LEFT_OF rules
   * reference their ids. The title comes before the text, which aligns to the title's left edge.
   */
  private void initViews() throws IllegalAccessException, NoSuchFieldException {
    bigImageView = new ImageView(getContext());
    bigImageView.setId(idOf("nb_bg"));
    // Fills the whole banner; as the first child it is drawn beneath all the others.
    addView(bigImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    int margin = dpToPx(5.0f);
    mainImage = new ImageView(getContext());
    mainImage.setId(idOf("nb_img"));
    mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // A 40dp square with 5dp margins, left-aligned and vertically centred; setHeight later resizes
    // it to the banner's height.
    LayoutParams layoutParams = new LayoutParams(dpToPx(40.0f), dpToPx(40.0f));
    layoutParams.setMargins(margin, margin, margin, margin);
    layoutParams.addRule(ALIGN_PARENT_LEFT);
    layoutParams.addRule(CENTER_VERTICAL);
    addView(mainImage, layoutParams);
    // A plain TextView showing "x" serves as the close button; it is public, so the code that owns
    // the banner can attach its own click handling.
    closeButton = new TextView(getContext());
    closeButton.setId(idOf("nb_btn"));
    closeButton.setTextColor(Color.GRAY);
    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
    closeButton.setText("x");
    closeButton.setGravity(Gravity.CENTER);
    layoutParams = new LayoutParams(dpToPx(30.0f), dpToPx(30.0f));
    layoutParams.addRule(ALIGN_PARENT_RIGHT);
    layoutParams.addRule(CENTER_VERTICAL);
    addView(closeButton, layoutParams);
    titleView = new TextView(getContext());
    titleView.setId(idOf("nb_title"));
    titleView.setMaxLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The title's top lines up with the image's top, and it spans the space between the image and
    // the close button; with one line and END ellipsizing, longer text is cut off with an
    // ellipsis.
    layoutParams.addRule(ALIGN_TOP, idOf("nb_img"));
    layoutParams.addRule(RIGHT_OF, idOf("nb_img"));
    layoutParams.addRule(LEFT_OF, idOf("nb_btn"));
    addView(titleView, layoutParams);
    descView = new TextView(getContext());
    descView.setId(idOf("nb_desc"));
    descView.setMaxLines(1);
    descView.setEllipsize(TextUtils.TruncateAt.END);
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The text's bottom lines up with the image's bottom, and it starts at the title's left edge,
    // so the two lines sit at the top and bottom of the image.
    layoutParams.addRule(ALIGN_BOTTOM, idOf("nb_img"));
    layoutParams.addRule(ALIGN_LEFT, idOf("nb_title"));
    layoutParams.addRule(LEFT_OF, idOf("nb_btn"));
    addView(descView, layoutParams);
    // Bound to this layout; setImages uses it to load the image URL into mainImage.
    query = new AQuery(this);
  }

  // Resolves a view id from its resource name.
  private int idOf(String name) throws IllegalAccessException, NoSuchFieldException {
    return ResourceFinder.getInstance(getContext()).getViewId(name);
  }

  private int dpToPx(float dp) {
    // Rounds to the nearest pixel: 5dp at density 2.75 is 13.75, plus 0.5 is 14.25, which
    // truncates to 14.
    return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
  }

  /**
   * Sets the banner's height in pixels; the image at the left is as high as the banner less its
   * margins.
   */
  public void setHeight(int height) {
    // Sets only a minimum height, so content that needs more room can still make the banner
    // taller.
    setMinimumHeight(height);
    if (mainImage != null) {
      LayoutParams layoutParams = (LayoutParams) mainImage.getLayoutParams();
      // Keeps the image square and inside the 5dp margins. At density 2 with height 100px, the
      // margin is 10px and the side is 100 - 20 = 80px. Math.max stops heights below twice the
      // margin from giving a negative size.
      layoutParams.width = layoutParams.height = Math.max(0, height - 2 * dpToPx(5.0f));
      mainImage.setLayoutParams(layoutParams);
    }
  }

  /**
   * Shows the first image of the list.
   */
  public void setImages(List<String> urls) {
    if (mainImage != null && urls != null && !urls.isEmpty()) {
      // Only the first URL is used and the rest are ignored. AQuery loads it without its memory
      // cache but with its file cache.
      query.id(mainImage).image(urls.get(0), false, true);
    }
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

  public void setTitleFontSize(float fontSize) {
    if (titleView != null) {
      // Sizes are in sp, so they scale with the user's font size setting.
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
  }

  public void setSubtitleFontSize(float fontSize) {
    if (descView != null) {
      descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
  }

  /**
   * @param clr HEX颜色 #AARRGGBB; an invalid color is ignored
   */
  public void setTitleColor(String clr) {
    setColor(titleView, clr);
  }

  public void setSubtitleColor(String clr) {
    setColor(descView, clr);
  }

  private static void setColor(TextView view, String clr) {
    try {
      // Color.parseColor throws on a string it cannot parse, and a null view throws here too. Any
      // exception is swallowed, so the earlier color stays.
      view.setTextColor(Color.parseColor(clr));
    } catch (Exception ignored) {
    }
  }

  public void setBigImage(int resId) {
    if (bigImageView != null) {
      // Loads a local drawable resource directly, without AQuery.
      bigImageView.setImageResource(resId);
    }
  }
}
