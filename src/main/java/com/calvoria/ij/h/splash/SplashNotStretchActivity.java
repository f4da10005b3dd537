/*
 * Builds a full-screen splash layout in code and checks three runtime permissions on Android M and
 * later. It then shows a splash ad through ADShow in a frame with a skip label and hands off to
 * the subclass's gotoActivity. Subclasses supply the logo, a placeholder image, the background
 * color, whether the logo shows, and the navigation. The placeholder image covers everything until
 * the ad reports success. The canJump flag, cleared in onPause and set in onResume, lets a
 * dismissal navigate only while the activity is in front and defers it to the next onResume
 * otherwise.
 */
package com.calvoria.ij.h.splash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SplashNotStretchActivity extends Activity implements ADSplashListener {

    /**
     * Set true by onResume and by a dismissal that arrives first, and cleared by onPause. When a
     * dismissal finds it true, the activity navigates at once.
     */
    public boolean canJump = false;

    /**
     * True after the permission dialog opened app settings, so the next onResume re-checks
     * permissions instead of waiting for the ad.
     */
    public boolean gotoSetting = false;

    private ViewGroup container;
    private TextView skipView;
    private ImageView splashView;
    private ImageView logoView;

    /**
     * Assigned inside the delayed runnable in showSplashAd and null until then.
     */
    ADShow.ADSplash splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before showSplashAd can build any ad object.
        ADShow.init(this);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        int backgroundColor = getBackgroundColor();
        // If applying the subclass color throws, the layout falls back to a fully transparent
        // background.
        try {
            relativeLayout.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
            relativeLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        relativeLayout.addView(panel, panelLayoutParams);
        container = new FrameLayout(this);
        // Weight 1 in the vertical panel lets the ad frame take all the height left after the
        // wrap-content logo below it.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1);
        panel.addView(container, containerLayoutParams);
        logoView = new ImageView(this);
        LinearLayout.LayoutParams logoViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        logoViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        panel.addView(logoView, logoViewLayoutParams);

        Drawable logo = getLogoDrawable();
        // A null logo hides the view even when showLogo returns true.
        logoView.setVisibility(showLogo() ? View.VISIBLE : View.GONE);
        if (logo == null) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setImageDrawable(logo);
        }

        skipView = new TextView(this);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        skipView.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            skipView.setBackground(createSkipBackground());
        } else {
            skipView.setBackgroundDrawable(createSkipBackground());
        }
        skipView.setPadding(dp2px(8), dp2px(3), dp2px(8), dp2px(3));
        skipView.setClickable(true);
        skipView.setText("点击跳过");
        skipView.setTextColor(Color.WHITE);
        // INVISIBLE keeps the label hidden until showSplashAd gets a non-failing result from the
        // ad.
        skipView.setVisibility(View.INVISIBLE);
        // The label is 96dp wide and pinned to the top-right corner with 16dp margins on every
        // side.
        RelativeLayout.LayoutParams skipViewLayoutParams = new RelativeLayout.LayoutParams(
                dp2px(96), LayoutParams.WRAP_CONTENT);
        skipViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = dp2px(16);
        skipViewLayoutParams.setMargins(margin, margin, margin, margin);
        relativeLayout.addView(skipView, skipViewLayoutParams);

        // This placeholder is added last and at full size, so it draws over the ad frame and the
        // skip label until onSuccess hides it.
        splashView = new ImageView(this);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);// 设置图片参数
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        relativeLayout.addView(splashView, lp);

        Drawable splash = getSplashDrawable();
        if (splash == null) {
            splashView.setVisibility(View.GONE);
        } else {
            splashView.setImageDrawable(splash);
        }

        setContentView(relativeLayout, layoutParams);

        // Runtime permission checks exist only from API 23, so earlier versions go straight to the
        // ad.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackedPermission = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // With nothing missing the ad starts at once. Otherwise the answer arrives in
            // onRequestPermissionsResult under request code 1024.
            if (lackedPermission.size() == 0) {
                showSplashAd(this, container, skipView, this);
            } else {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                requestPermissions(requestPermissions, 1024);
            }
        } else {
            showSplashAd(this, container, skipView, this);
        }
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 3dp gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Repeats the check and request from onCreate. It calls checkSelfPermission with no version
     * test, so it needs API 23 or later.
     */
    private void requestMissingPermissions() {
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (lackedPermission.size() == 0) {
            showSplashAd(this, container, skipView, this);
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Waits 500 ms on the container's message queue, then builds the ad, stores it in splashAd and
     * shows it. The skip label becomes visible only when show does not return ADShow.FAIL.
     */
    private void showSplashAd(final Activity activity, final ViewGroup container, final View skipContainer, final ADSplashListener splashListener) {
        this.container.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashNotStretchActivity.this.splashAd = ADShow.create().setActivity(activity).setSplashContainer(container).setSkipContainer(skipContainer).setADSplashListener(splashListener).getADSplash();
                int adResult = SplashNotStretchActivity.this.splashAd.show();
                if (adResult != ADShow.FAIL) {
                    SplashNotStretchActivity.this.skipView.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    /**
     * An empty results array counts as all granted.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSuccess() {
        // INVISIBLE reveals the ad underneath the placeholder once the ad succeeds.
        splashView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds to whole seconds, so 4,600 ms shows 5. Anything under 500 ms rounds to 0 and
        // leaves the previous text in place.
        int seconds = Math.round(millisUntilFinished / 1000f);
        if (seconds > 0) {
            skipView.setText(String.format(skipTextFormat, seconds));
        }
    }

    @Override
    public void onError(ADError error) {
        // An error navigates at once with isError true and does not check canJump.
        gotoActivity(true);
    }

    @Override
    public void onDismissed() {
        // Whether this navigates now or later depends on canJump; see jumpIfReady.
        jumpIfReady();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these keys keeps the back key from closing the splash while the ad runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dismissal that arrives while paused then only sets the flag, and onResume performs the
        // jump.
        canJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denial, or a result for another request code, falls through to the dialog. An empty
        // results array here counts as granted.
        if (requestCode == 1024) {
            boolean grant = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    grant = false;
                    break;
                }
            }

            if (grant) {
                showSplashAd(this, container, skipView, this);
                return;
            }
        }

        // Back and outside touches cannot cancel the dialog, so the user must pick settings or
        // decline. Declining navigates with isError false and shows no ad.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("应用需要位置、读取IMEI、访问手机存储必要的权限！\n去打开所需要的权限。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings. Returning from it
                        // lands in onResume with gotoSetting set.
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(localIntent);
                        gotoSetting = true;
                    }
                }).setNegativeButton("不了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoActivity(false);
                    }
                }).setCancelable(false).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    abstract protected Drawable getLogoDrawable();

    abstract protected Drawable getSplashDrawable();

    abstract protected int getBackgroundColor();

    /**
     * Called with true after an ad error. Called with false after a dismissal, after the
     * permission dialog is declined, or when permissions are still missing after settings.
     */
    abstract protected void gotoActivity(boolean isError);

    abstract protected boolean showLogo();

    /**
     * The first call after a pause only arms the flag, and a call while armed navigates. For
     * example, when the ad is dismissed while paused, the flag is set here, then onResume calls
     * again and the jump happens.
     */
    private void jumpIfReady() {
        if (canJump) {
            gotoActivity(false);
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Completes a dismissal that occurred while the activity was paused.
        if (canJump) {
            jumpIfReady();
        } else if (gotoSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gotoSetting = false;
            List<String> lackedPermission = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (lackedPermission.size() == 0) {
                showSplashAd(this, container, skipView, this);
            } else {
                gotoActivity(false);
            }
        }
        // Runs on every resume, so a dismissal that arrives while the activity is in front
        // navigates immediately.
        canJump = true;
    }

    /**
     * onTick fills this with the remaining whole seconds.
     */
    private static final String skipTextFormat = "点击跳过 %d";

    @Override
    public void onClicked() {
        Log.d("SplashActivity", "ad clicked");
    }

    private GradientDrawable createSkipBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius(dp2px(45));
        return drawable;
    }
}
