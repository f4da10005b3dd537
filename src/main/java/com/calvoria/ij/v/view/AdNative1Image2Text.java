package com.calvoria.ij.v.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.ResourceFinder;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

/**
 * Native ad layout with a 64dp image at top-left, a close button at top-right, a one-line title
 * and a two-line description to the image's right, and a logo anchored to the image's
 * bottom-right. The bindAd, resumeVideo, stopVideo, setImages and setMediaImage methods do nothing
 * here.
 */
public class AdNative1Image2Text extends RelativeLayout implements AdNativeView {
  public TextView closeButton;
  public ImageView logoView;
  private AQuery query;
  private TextView descView;
  private TextView titleView;
  private ImageView mainImage;

  /**
   * Every constructor catches exceptions from initViews, so a view id that cannot be resolved
   * leaves the layout partly built and some fields null. The null checks in the setters rely on
   * this.
   */
  public AdNative1Image2Text(Context context) {
    super(context);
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

  public AdNative1Image2Text(Context context, AttributeSet attributeSet, int i) {
    super(context, attributeSet, i);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public AdNative1Image2Text(Context context, AttributeSet attributeSet, int i, int i2) {
    super(context, attributeSet, i, i2);
    try {
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void bindAd(NativeMediaADData nativeMediaADData, boolean z) {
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

  /**
   * Converts dp to pixels, rounding to the nearest pixel. For example, 10dp at density 1.5 gives
   * (int)(15 + 0.5) = 15.
   */
  private static int dpToPx(Context context, float f) {
    return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
  }

  private void initViews() throws IllegalAccessException, NoSuchFieldException {
    mainImage = new ImageView(getContext());
    // Later views position themselves relative to this id, so it must be set before the title and
    // description rules resolve it.
    mainImage.setId(idOf("n1_t2_img"));
    mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
    int dpToPx = dpToPx(getContext(), 10.0f);
    LayoutParams layoutParams = new LayoutParams(dpToPx(getContext(), 64.0f), dpToPx(getContext(), 64.0f));
    layoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
    // Rule 10 is ALIGN_PARENT_TOP and rule 9 is ALIGN_PARENT_LEFT.
    layoutParams.addRule(10);
    layoutParams.addRule(9);
    addView(mainImage, layoutParams);
    closeButton = new TextView(getContext());
    closeButton.setId(idOf("n1_t2_btn"));
    closeButton.setTextColor(Color.GRAY);
    closeButton.setTextSize(2, 24.0f);
    closeButton.setText("x");
    closeButton.setGravity(17);
    // setBackground exists only from API 16, and older versions need the deprecated setter.
    if (Build.VERSION.SDK_INT >= 16) {
      closeButton.setBackground(getDrawable());
    } else {
      closeButton.setBackgroundDrawable(getDrawable());
    }
    int buttonSize = dpToPx(getContext(), 40.0f);
    layoutParams = new LayoutParams(buttonSize, buttonSize);
    layoutParams.setMargins(0, 0, 0, 0);
    // Rule 11 is ALIGN_PARENT_RIGHT.
    layoutParams.addRule(11);
    addView(closeButton, layoutParams);
    titleView = new TextView(getContext());
    titleView.setId(idOf("n1_t2_title"));
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(2, 16.0f);
    titleView.setMaxLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    layoutParams = new LayoutParams(-2, -2);
    // Rules 6, 1 and 0 align the title's top with the image, place it to the image's right, and
    // keep it left of the close button, so a long title ellipsizes before reaching the button.
    layoutParams.addRule(6, idOf("n1_t2_img"));
    layoutParams.addRule(1, idOf("n1_t2_img"));
    layoutParams.addRule(0, idOf("n1_t2_btn"));
    layoutParams.setMargins(0, dpToPx(getContext(), 1.0f), 0, 0);
    addView(titleView, layoutParams);
    descView = new TextView(getContext());
    descView.setId(idOf("n1_t2_desc"));
    descView.setTextColor(Color.GRAY);
    descView.setTextSize(2, 13.0f);
    descView.setMaxLines(2);
    descView.setEllipsize(TextUtils.TruncateAt.END);
    layoutParams = new LayoutParams(-2, -2);
    // Rules 5 and 8 align the description's left edge with the title and its bottom with the
    // image.
    layoutParams.addRule(5, idOf("n1_t2_title"));
    layoutParams.addRule(8, idOf("n1_t2_img"));
    layoutParams.addRule(11);
    layoutParams.setMargins(0, 0, dpToPx, dpToPx(getContext(), 2.0f));
    addView(descView, layoutParams);
    logoView = new ImageView(getContext());
    // The logo id differs in prefix from the other ids here, and setLogoImage looks the view up by
    // this exact name.
    logoView.setId(idOf("n2_t2_img"));
    logoView.setScaleType(ImageView.ScaleType.FIT_XY);
    layoutParams = new LayoutParams(-2, -2);
    layoutParams.addRule(8, idOf("n1_t2_img"));
    layoutParams.addRule(11);
    // The negative bottom margin pushes the logo 10dp below the image's bottom edge.
    layoutParams.setMargins(0, 0, 0, -dpToPx(getContext(), 10.0f));
    addView(logoView, layoutParams);
    // Value 4 is INVISIBLE, so the logo keeps its space but stays hidden until a logo image is
    // set.
    logoView.setVisibility(4);
    query = new AQuery(this);
  }

  // Resolves a view id from its resource name.
  private int idOf(String str) throws IllegalAccessException, NoSuchFieldException {
    return ResourceFinder.getInstance(getContext()).getViewId(str);
  }

  /**
   * Shape 1 is OVAL with a fully transparent fill, so the close button gets no visible background.
   */
  private GradientDrawable getDrawable() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(1);
    gradientDrawable.setColor(Color.parseColor("#00000000"));
    gradientDrawable.setCornerRadius((float) dpToPx(getContext(), 20.0f));
    return gradientDrawable;
  }

  @Override
  public void setMediaImage(String str) {
  }

  @Override
  public void setBigImage(String str) {
    try {
      ((AQuery) query.id(idOf("n1_t2_img"))).image(str, false, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setLogoImage(String str) {
    // The logo becomes visible only after the image load is started. If idOf throws, the logo
    // stays hidden.
    try {
      ((AQuery) query.id(idOf("n2_t2_img"))).image(str, false, true);
      if (logoView != null) {
        logoView.setVisibility(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setLogoImage(Bitmap bitmap) {
    try {
      ((AQuery) query.find(idOf("n2_t2_img"))).image(bitmap);
      if (logoView != null) {
        logoView.setVisibility(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
