/*
 * Feeds a ListView from a caller-supplied list in which NativeADDataRef entries become ad rows and
 * everything else becomes a row the subclass makes in createItemView. insertAds records whether
 * ads may be closed and splices the ad data from a position-keyed map into the list. For each ad
 * row, getView builds a fresh layout chosen by the ad's pattern type, fills in title, text and
 * images, reports the exposure and wires clicks to the ad data. When closing is allowed, the close
 * button carries its row index as a tag, and removeClickListener drops that entry and refreshes.
 */
package com.calvoria.ad.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvoria.ij.util.Logger;
import com.calvoria.ij.util.ReportMode;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.constants.AdPatternType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 列表自渲染广告适配器，用于将广告嵌入列表中
 */
public abstract class NativeAdListAdapter extends BaseAdapter {
    private Context context;
    private List items = new ArrayList();
    // 广告是否能关闭
    private boolean adClosable;
    // 广告数据
    private Map<Integer, NativeADDataRef> adsByPosition;

    protected NativeAdListAdapter(Context context) {
        this.context = context;
    }

    /** 设置内容数据 */
    public void setItems(List items) {
        // Clears a different list held before the swap, so a caller still keeping a reference to
        // the old list sees it emptied; the same list passed again is kept. The new list is kept
        // by reference, not copied.
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * 设置广告数据
     *
     * @param adsByPosition   广告数据,key是广告的位置
     * @param isAdClosable    广告是否可以被关闭
     */
    public void insertAds(Map<Integer, NativeADDataRef> adsByPosition, boolean isAdClosable) {
        // The closable flag is saved even when the list is empty and nothing is inserted.
        this.adClosable = isAdClosable;

        // Unlike the express adapters, an empty or null list returns here without a refresh.
        if (items == null || items.size() == 0)
            return;
        // 加载广告
        this.adsByPosition = adsByPosition;
        if (adsByPosition != null) {
            Set<Integer> keys = adsByPosition.keySet();
            for (Integer pos : keys) {
                // Each insert shifts later entries right and the bound check sees the grown size,
                // so later keys apply to the already-shifted list; [a, b, c] with key 1 becomes
                // [a, ad, b, c].
                if (pos >= 0 && pos < items.size() && adsByPosition.get(pos) != null) {
                    items.add(pos, adsByPosition.get(pos));
                }
            }
            notifyDataSetChanged();
        }
    }

    private boolean hasAdAt(int pos) {
        // Looks the map up by the key used at insertion, which stops matching the row's index once
        // other entries shift.
        return adsByPosition != null && adsByPosition.get(pos) != null;
    }

    private View createAdView(int position) {
        ViewGroup adView = null;
        try {
            NativeADDataRef adData = (NativeADDataRef) this.items.get(position);

            // Only pattern types 1, 2, 3 and 4 get a view; any other value leaves adView null and
            // the method returns an empty view.
            int pattern = adData.getAdPatternType();
            // 支持三种广告布局
            if (pattern == AdPatternType.NATIVE_3IMAGE) {//三图广告
                AdNative3Image adNative3Image = new AdNative3Image(context);
                adNative3Image.setText(adData.getDesc());
                adNative3Image.setTitle(adData.getTitle());
                adNative3Image.setImages(adData.getImgList());
                adNative3Image.closeButton.setVisibility(adClosable ? View.VISIBLE : View.GONE);
                // The tag is the row index at build time; notifyDataSetChanged after a removal
                // makes the list rebuild its visible rows, so their tags are renewed.
                adNative3Image.closeButton.setTag(position);
                adNative3Image.closeButton.setOnClickListener(adClosable ? removeClickListener : null);
                adView = adNative3Image;
            } else if (adData.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT
                    || adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(context);
                adNative2Image2Text.setTitle(adData.getTitle());
                adNative2Image2Text.setText(adData.getDesc());
                adNative2Image2Text.setBigImage(adData.getImgUrl());
                adNative2Image2Text.setLogoImage(adData.getIconUrl());
                // Hides the loading indicator and shows the big image slot, since only a still
                // image is set, even for the video pattern.
                adNative2Image2Text.progressView.setVisibility(View.GONE);
                adNative2Image2Text.bigImageView.setVisibility(View.VISIBLE);
                adNative2Image2Text.closeButton.setVisibility(adClosable ? View.VISIBLE : View.GONE);
                adNative2Image2Text.closeButton.setTag(position);
                adNative2Image2Text.closeButton.setOnClickListener(adClosable ? removeClickListener : null);
                adView = adNative2Image2Text;
            } else if (adData.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {//图标广告
                AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(context);
                adNative1Image2Text.setLogoImage(adData.getIconUrl());
                adNative1Image2Text.setTitle(adData.getTitle());
                adNative1Image2Text.setText(adData.getDesc());
                adNative1Image2Text.closeButton.setVisibility(adClosable ? View.VISIBLE : View.GONE);
                adNative1Image2Text.closeButton.setTag(position);
                adNative1Image2Text.closeButton.setOnClickListener(adClosable ? removeClickListener : null);
                adView = adNative1Image2Text;
            }

            if (adView != null) {
                // Exposure is reported each time the row is built, and getView builds a new one on
                // every call.
                adData.onExposured(adView);
                adView.setOnClickListener(new ListAdClickListener(adData));
            } else {
                // This path logs, and getView returns an empty view, when the pattern type is unknown.
                Logger.logError("NativeCustomRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + adData.getAdPatternType()));
            }
        } catch (Exception e) {
            // A ClassCastException or other failure while building is logged and swallowed, and
            // an empty view is returned.
            Logger.logError("NativeCustomRecyclerAdapter", "生成视图失败", e);
        }
        return adView != null ? adView : new View(context);
    }

    /** 删除子项 */
    private void removeItem(int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /** 创建普通子项 */
    public abstract View createItemView();


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when ads are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types are MODE_AD - 1 for ads and MODE_CONTENT - 1 for content, so both values
        // must be non-negative and below getViewTypeCount.
        return (items.get(position) instanceof NativeADDataRef ? ReportMode.MODE_AD : ReportMode.MODE_CONTENT) - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type from getItemViewType is turned back into a mode through ReportMode.values(), so
        // only an entry that is ad data reaches createAdView.
        int mode = ReportMode.values()[getItemViewType(position)];
        if (mode == ReportMode.MODE_AD) {
            return createAdView(position);
        }
        // convertView is not reused; each call makes a new content row.
        return createItemView();
    }

    // 列表广告点击事件
    final class ListAdClickListener implements View.OnClickListener {

        private NativeADDataRef ad;

        private ListAdClickListener(NativeADDataRef ad) {
            this.ad = ad;
        }

        @Override
        public final void onClick(View v) {
            // Forwards the click to the ad data together with the clicked view.
            if (ad != null) {
                ad.onClicked(v);
            }
        }
    }

    private View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            if (v.getTag() != null) {
                try {
                    // The tag is unboxed to int so List.remove(int) removes by index rather than
                    // searching for an equal Integer; a non-Integer tag throws and is only
                    // printed.
                    int pos = (Integer) v.getTag();
                    if (pos >= 0 && pos < items.size()) {
                        items.remove(pos);
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
