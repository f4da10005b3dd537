/*
 * Feeds a RecyclerView from a caller-supplied list in which NativeADDataRef entries are ad rows
 * and all others are content rows, whose holders come from createPlaceholderHolder. insertAds
 * stores the closable flag and splices ad data from a position-keyed map into the list.
 * onCreateViewHolder gives ad rows an empty FrameLayout holder; onBindViewHolder clears it, builds
 * a new layout picked by the ad's pattern type, fills and adds it, reports the exposure and
 * attaches the click forwarder. Close buttons carry their bind-time index, which
 * removeClickListener uses to drop the entry and to notify both the removal and a rebind of the
 * remaining rows.
 */
package com.calvoria.ad.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
 * RecyclerView 自渲染广告适配器
 */
public abstract class NativeAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List items = new ArrayList();
    // 广告是否能关闭
    private boolean adClosable;
    // 广告数据
    private Map<Integer, NativeADDataRef> adsByPosition;

    protected NativeAdRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds the same layouts that onBindViewHolder builds inline: it clears the container, picks
     * a layout from the pattern type and adds it only when the type is one of those handled.
     */
    private void bindAdHolder(NativeAdViewHolder holder, int position) {
        try {
            final NativeADDataRef adData = (NativeADDataRef) this.items.get(position);

            // Holders are recycled, so without clearing, a rebound holder would stack a second ad
            // layout over the old one.
            holder.container.removeAllViews();
            ViewGroup adView = null;

            // Only the three-image, two-image-two-text or video, and one-image-two-text patterns
            // produce a layout; any other leaves adView null, is logged, and leaves the container
            // empty.
            int pattern = adData.getAdPatternType();
            if (pattern == AdPatternType.NATIVE_3IMAGE) {//三图广告
                AdNative3Image adNative3Image = new AdNative3Image(context);
                adNative3Image.setText(adData.getDesc());
                adNative3Image.setTitle(adData.getTitle());
                adNative3Image.setImages(adData.getImgList());
                adNative3Image.closeButton.setVisibility(adClosable ? View.VISIBLE : View.GONE);
                // The tag is the adapter position at bind time and goes stale when rows above it
                // shift, which is why removals also rebind the remaining rows.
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
                holder.container.addView(adView);
                // Exposure is reported on each bind that builds a layout, so a row that is rebound
                // reports again.
                adData.onExposured(adView);
                adView.setOnClickListener(new RecyclerAdClickListener(adData));
            } else {
                Logger.logError("NativeCustomRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + adData.getAdPatternType()));
            }
        } catch (Exception e) {
            // A non-ad entry at this position or any build failure is logged and swallowed, and
            // the holder keeps an empty container.
            Logger.logError("NativeCustomRecyclerAdapter", "生成视图失败", e);
        }
    }

    /** 创建普通子项的载体 */
    public abstract RecyclerView.ViewHolder createPlaceholderHolder();



    /** 设置内容数据 */
    public void setItems(List items) {
        // Clears the old list object, unless it is the one passed again, before replacing it by
        // reference; the caller's list becomes the adapter's backing list.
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
        this.adClosable = isAdClosable;
        // An empty or null list returns before the map is stored, but the closable flag set above
        // still applies to later binds.
        if (items == null || items.size() == 0)
            return;
        this.adsByPosition = adsByPosition;
        if (adsByPosition != null) {
            Set<Integer> keys = adsByPosition.keySet();
            for (Integer pos : keys) {
                // Each insert shifts later entries right and the bound check sees the grown size,
                // so later keys land in the already-shifted list; [a, b, c] with key 1 becomes [a,
                // ad, b, c].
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

    public abstract void onItemsChanged();

    /** 删除子项 */
    private void removeItem(int position) {
        // Positions outside the list are ignored.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            // Every remaining row is rebound so close-button tags match the new indices; removing
            // row 1 of 4 leaves 3 rows and rebinds rows 0 to 2.
            notifyItemRangeChanged(0, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is derived from the entry's class, and onCreateViewHolder indexes
        // ReportMode.values() with it.
        return (items.get(position) instanceof NativeADDataRef ? ReportMode.MODE_AD : ReportMode.MODE_CONTENT) - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Content holders are not bound here.
        if (viewHolder instanceof NativeAdViewHolder) {
            NativeAdViewHolder holder = (NativeAdViewHolder) viewHolder;

            try {
                final NativeADDataRef adData = (NativeADDataRef) this.items.get(position);

                holder.container.removeAllViews();
                ViewGroup adView = null;

                int pattern = adData.getAdPatternType();
                if (pattern == AdPatternType.NATIVE_3IMAGE) {//三图广告
                    AdNative3Image adNative3Image = new AdNative3Image(context);
                    adNative3Image.setText(adData.getDesc());
                    adNative3Image.setTitle(adData.getTitle());
                    adNative3Image.setImages(adData.getImgList());
                    adNative3Image.closeButton.setVisibility(adClosable ? View.VISIBLE : View.GONE);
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

                // The layout is added before onExposured, so the view passed to the ad data is
                // already attached to the holder's container.
                if (adView != null) {
                    holder.container.addView(adView);
                    adData.onExposured(adView);
                    adView.setOnClickListener(new RecyclerAdClickListener(adData));
                } else {
                    Logger.logError("NativeCustomRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + adData.getAdPatternType()));
                }
            } catch (Exception e) {
                Logger.logError("NativeCustomRecyclerAdapter", "生成视图失败", e);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type indexes ReportMode.values().
        int mode = ReportMode.values()[viewType];
        if (mode == ReportMode.MODE_AD)
            return new NativeAdViewHolder(new FrameLayout(context));
        return createPlaceholderHolder();
    }

    // 广告载体
    final class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }

    // 广告点击处理
    final class RecyclerAdClickListener implements View.OnClickListener {

        private NativeADDataRef ad;

        private RecyclerAdClickListener(NativeADDataRef ad) {
            this.ad = ad;
        }

        @Override
        public final void onClick(View v) {
            if (ad != null) {
                // Passes the clicked view on to the ad data; a new listener is made on each bind,
                // so it targets the ad bound at that time.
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
                    // searching for an equal Integer object.
                    int pos = (Integer) v.getTag();
                    if (pos >= 0 && pos < items.size()) {
                        items.remove(pos);
                        // Notifies the single removal, then rebinds all remaining rows so the
                        // other close buttons get fresh index tags.
                        notifyItemRemoved(pos);
                        notifyItemRangeChanged(0, items.size());
                    }
                } catch (Exception e) {
                    // A tag that is not an Integer throws ClassCastException, which is only
                    // printed.
                    e.printStackTrace();
                }
            }
        }
    };
}
