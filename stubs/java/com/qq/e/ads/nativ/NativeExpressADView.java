// Stand-in for the ad network's SDK, which is not served: a template ad that draws itself when
// rendered, here as its title on a light background.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private final String title;
    public int renderCount;

    public NativeExpressADView(Context context, String title) {
        super(context);
        this.title = title;
    }

    public void render() {
        renderCount++;
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
