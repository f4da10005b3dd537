/*
 * Builds, in code, a native ad card inside a RelativeLayout: a 64dp square image at the top left,
 * a one-line title and a two-line description to its right, a gray "x" TextView at the top right,
 * and a logo image that stays hidden until one is set. Each constructor calls initViews, which
 * looks up every child id by resource name through idOf and places the children relative to one
 * another's ids. The text setters write straight to the stored views. The image setters load
 * through the AQuery instance made at the end of initViews, looking the target view up again by
 * id.
 */
package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.ResourceFinder;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public class AdNative1Image2Text extends RelativeLayout implements AdNativeView {
  public TextView closeButton;
  public ImageView logoView;
  /**
   * Bound to this layout in the last step of initViews. If an earlier step throws, it stays null,
   * and each image setter then fails inside its own catch and only prints the stack trace.
   */
  private AQuery query;
  private TextView descView;
  private TextView titleView;
  private ImageView mainImage;

  public AdNative1Image2Text(Context context) {
    super(context);
    // A failed id lookup is printed and swallowed, so the view keeps only the children added
    // before the failure; the null checks in setTitle and setText guard the text views that may be
    // left unset.
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AdNative1Image2Text(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AdNative1Image2Text(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AdNative1Image2Text(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void bindAd(NativeMediaADData nativeMediaADData, boolean autoPlay) {
  }

  @Override
  public final void resumeVideo() {
  }

  @Override
  public final void stopVideo() {
  }

  @Override
  public void setTitle(String text) {
    if (titleView != null) {
      titleView.setText(text);
    }
  }

  @Override
  public void setText(String text) {
    if (descView != null) {
      descView.setText(text);
    }
  }

  @Override
  public void setImages(List<String> list) {

  }

  private static int dpToPx(Context context, float dp) {
    // Rounds to the nearest pixel for positive sizes: at density 1.5, 10dp gives 15 + 0.5 = 15.5,
    // truncated to 15; at density 2.0, 64dp gives 128.5, truncated to 128.
    return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
  }

  private void initViews() throws IllegalAccessException, NoSuchFieldException {
    mainImage = new ImageView(getContext());
    mainImage.setId(idOf("n1_t2_img"));
    // FIT_XY stretches any loaded image to the fixed 64dp square, ignoring its aspect ratio.
    mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // Used for all four margins of the main image and for the description's right margin.
    int margin = dpToPx(getContext(), 10.0f);
    LayoutParams layoutParams = new LayoutParams(dpToPx(getContext(), 64.0f), dpToPx(getContext(), 64.0f));
    layoutParams.setMargins(margin, margin, margin, margin);
    layoutParams.addRule(ALIGN_PARENT_TOP);
    layoutParams.addRule(ALIGN_PARENT_LEFT);
    addView(mainImage, layoutParams);
    closeButton = new TextView(getContext());
    closeButton.setId(idOf("n1_t2_btn"));
    closeButton.setTextColor(Color.GRAY);
    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
    closeButton.setText("x");
    closeButton.setGravity(Gravity.CENTER);
    // setBackground exists from API 16; older devices take the equivalent setBackgroundDrawable.
    // Each branch calls getDrawable, which builds a new drawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      closeButton.setBackground(getDrawable());
    } else {
      closeButton.setBackgroundDrawable(getDrawable());
    }
    // A 40dp square with no margins; with no vertical rule it sits at the top of the parent, in
    // the right corner.
    int buttonSize = dpToPx(getContext(), 40.0f);
    layoutParams = new LayoutParams(buttonSize, buttonSize);
    layoutParams.setMargins(0, 0, 0, 0);
    layoutParams.addRule(ALIGN_PARENT_RIGHT);
    addView(closeButton, layoutParams);
    titleView = new TextView(getContext());
    titleView.setId(idOf("n1_t2_title"));
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    titleView.setMaxLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The title stays left of the close button, so a long title ellipsizes before reaching it.
    layoutParams.addRule(ALIGN_TOP, idOf("n1_t2_img"));
    layoutParams.addRule(RIGHT_OF, idOf("n1_t2_img"));
    layoutParams.addRule(LEFT_OF, idOf("n1_t2_btn"));
    layoutParams.setMargins(0, dpToPx(getContext(), 1.0f), 0, 0);
    addView(titleView, layoutParams);
    descView = new TextView(getContext());
    descView.setId(idOf("n1_t2_desc"));
    descView.setTextColor(Color.GRAY);
    descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
    descView.setMaxLines(2);
    descView.setEllipsize(TextUtils.TruncateAt.END);
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The description starts at the title's left edge and ends at the parent's right edge, so its
    // width spans past the "x" column. Its bottom is pinned to the image's bottom, 2dp above it.
    layoutParams.addRule(ALIGN_LEFT, idOf("n1_t2_title"));
    layoutParams.addRule(ALIGN_BOTTOM, idOf("n1_t2_img"));
    layoutParams.addRule(ALIGN_PARENT_RIGHT);
    layoutParams.setMargins(0, 0, margin, dpToPx(getContext(), 2.0f));
    addView(descView, layoutParams);
    logoView = new ImageView(getContext());
    logoView.setId(idOf("n2_t2_img"));
    logoView.setScaleType(ImageView.ScaleType.FIT_XY);
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(ALIGN_BOTTOM, idOf("n1_t2_img"));
    layoutParams.addRule(ALIGN_PARENT_RIGHT);
    // The negative bottom margin lowers the logo 10dp below the main image's bottom edge, into the
    // image's 10dp bottom margin area.
    layoutParams.setMargins(0, 0, 0, -dpToPx(getContext(), 10.0f));
    addView(logoView, layoutParams);
    // The logo keeps its space but stays hidden until a logo image is set.
    logoView.setVisibility(INVISIBLE);
    query = new AQuery(this);
  }

  // Resolves a view id from its resource name.
  private int idOf(String name) throws IllegalAccessException, NoSuchFieldException {
    // Any exception from ResourceFinder reaches the caller. Each call repeats the lookup, so the
    // setters below resolve the id again on every call.
    return ResourceFinder.getInstance(getContext()).getViewId(name);
  }

  /**
   * An oval with a fully transparent fill, so the close button gets no visible background.
   */
  private GradientDrawable getDrawable() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.OVAL);
    gradientDrawable.setColor(Color.parseColor("#00000000"));
    gradientDrawable.setCornerRadius(dpToPx(getContext(), 20.0f));
    return gradientDrawable;
  }

  @Override
  public void setMediaImage(String url) {
  }

  @Override
  public void setBigImage(String url) {
    try {
      // Loads into the 64dp main image with AQuery's memory cache off and file cache on.
      query.id(idOf("n1_t2_img")).image(url, false, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setLogoImage(String url) {
    try {
      query.id(idOf("n2_t2_img")).image(url, false, true);
      // The logo is made visible as soon as the load is started, not when the image arrives.
      if (logoView != null) {
        logoView.setVisibility(VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setLogoImage(Bitmap bitmap) {
    try {
      // find narrows the query to the logo view, and the bitmap is set on it at once, without
      // loading.
      query.find(idOf("n2_t2_img")).image(bitmap);
      if (logoView != null) {
        logoView.setVisibility(VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
