/*
 * Fills in the splash base class's hooks: logo and splash images read from files, a white
 * background and a shown logo, and a printed line for each splash event. gotoActivity opens
 * ExampleHome and finishes this page whether or not an ad was shown; only the printed message
 * differs.
 */
package com.calvoria.example;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.calvoria.ij.h.splash.SplashNotStretchActivity;

/**
 * The example app's first page: a splash ad, then the home page.
 */
public class ExampleSplash extends SplashNotStretchActivity {

    @Override
    protected Drawable getLogoDrawable() {
        // Drawable.createFromPath returns null when the file cannot be read or decoded.
        return Drawable.createFromPath("example/logo.png");
    }

    @Override
    protected Drawable getSplashDrawable() {
        return Drawable.createFromPath("example/splash.png");
    }

    @Override
    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean showLogo() {
        return true;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        System.out.println("splash shown");
    }

    @Override
    public void onDismissed() {
        System.out.println("splash dismissed");
        // The message is printed before super runs, so it comes out ahead of any output from the
        // base class's dismissal.
        super.onDismissed();
    }

    @Override
    protected void gotoActivity(boolean isError) {
        System.out.println(isError ? "no splash ad, going on" : "going on to the home page");
        startActivity(new Intent(this, ExampleHome.class));
        // finish removes the splash from the back stack, so Back on the home page does not return
        // here.
        finish();
    }
}
