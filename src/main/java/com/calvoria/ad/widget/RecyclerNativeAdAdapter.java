/*
 * Feeds a RecyclerView with caller content items and native ads spliced into one list at the
 * positions given by the ad map's keys. onCreateViewHolder gives ad rows an empty FrameLayout
 * holder and asks the subclass for content holders; onBindViewHolder fills only ad holders,
 * rebuilding the ad layout inside the frame on each bind and reporting exposure and clicks.
 * setItems must run before setAds, because ads are spliced only into a non-empty list. The
 * adDataMap kept by setAds is the shared state behind scroll forwarding, pausing, resuming and
 * destroying, which read the map rather than the list.
 */
package com.calvoria.ad.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ij.util.Logger;
import com.calvoria.ij.util.ReportMode;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RecyclerNativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Needed to build ad frames and the ad layouts placed in them.
     */
    private Context context;
    /**
     * Holds content objects and inserted ads side by side, so its size is the item count; after
     * setItems it is the caller's own list, so inserts and removals change that list.
     */
    private List items = new ArrayList();
    /**
     * Written by every setAds call, even when no ads are stored; read on each ad bind to show the
     * close button and attach removeClickListener.
     */
    private boolean closable;
    /**
     * Keys are the list positions the ads were inserted at; they stay fixed after removals and are
     * passed to onScroll as the item position.
     */
    private Map<Integer, NativeMediaADData> adDataMap;

    /**
     * Only views that are RecyclerViews are handled. Visibility can be checked only through a
     * LinearLayoutManager; with any other layout manager, or none, every loaded video ad gets the
     * scroll event whether on screen or not.
     */
    public void onScrollVisibleAds(View v) {
        if (v != null && v instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) v;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // For example, with items 3 to 7 visible, a loaded video keyed 5 is forwarded and
                // one keyed 8 is not.
                int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (adDataMap != null) {
                    for (int i : adDataMap.keySet()) {
                        NativeMediaADData ad = adDataMap.get(i);
                        if ((i >= firstVisiblePosition && i <= lastVisiblePosition) && ad != null && ad.isVideoAD() && ad.isVideoLoaded()) {
                            ad.onScroll(i, recyclerView);
                        }
                    }
                }
            } else {
                if (adDataMap != null) {
                    for (int i : adDataMap.keySet()) {
                        NativeMediaADData ad = adDataMap.get(i);
                        if (ad != null && ad.isVideoAD() && ad.isVideoLoaded()) {
                            ad.onScroll(i, recyclerView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from onCreateViewHolder for each content view type; neither parent nor view type is
     * passed on.
     */
    public abstract RecyclerView.ViewHolder createPlainViewHolder();

    public abstract void onAdsChanged();

    /**
     * Shared by every ad close button; the tag holds the position set at bind time. A non-Integer
     * tag throws a ClassCastException, which is caught and printed, so nothing is removed.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                try {
                    int position = (int) v.getTag();
                    removeItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    protected RecyclerNativeAdAdapter(Context context) {
        this.context = context;
    }



    /**
     * Passing a different list empties the previously held one first; passing the same list keeps
     * its contents.
     */
    public void setItems(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }


    /**
     * Stores the close flag and ad map, inserts each ad into items at its key position and
     * refreshes every row. With a null or empty item list the map is not stored and only the
     * refresh happens.
     */
    public void setAds(Map<Integer, NativeMediaADData> adDataMap, boolean closable) {
        this.closable = closable;
        if (items != null && items.size() != 0) {
            this.adDataMap = adDataMap;
            if (adDataMap != null) {
                Set<Integer> keys = adDataMap.keySet();
                // Starts at 1 and stops once past 3, so at most three video ads, in the map's key
                // order, are preloaded here.
                int preLoadVideos = 1;
                for (int position : keys) {
                    // A negative key, a null ad or a key at or past the end is skipped; the bound
                    // is the size at that moment, which grows with each insert.
                    if (position >= 0 && position < items.size() && this.adDataMap.get(position) != null) {
                        // Each insert shifts the current occupant and all later items down one.
                        // For example, with four items and keys 1 then 3, the first ad goes to
                        // index 1 and the second to index 3, ahead of the item that was at index 2
                        // originally.
                        items.add(position, this.adDataMap.get(position));
                        if (this.adDataMap.get(position).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            if (preLoadVideos <= 3) {
                                this.adDataMap.get(position).preLoadVideo();
                                preLoadVideos++;
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }


    private boolean hasAdAt(int position) {
        return adDataMap != null && adDataMap.get(position) != null;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Two view types, told apart only by the item's class; each result is its ReportMode
        // constant less one.
        return items.get(position) instanceof NativeMediaADData ? ReportMode.MODE_AD - 1 : ReportMode.MODE_CONTENT - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Content holders receive no binding from this method.
        if (holder instanceof AdViewHolder) {
            bindAdView((AdViewHolder) holder, position);
        }
    }

    private void bindAdView(AdViewHolder holder, int position) {
        try {
            // A recycled frame still holds the layout from its previous bind, so it is emptied
            // before the new one is added.
            holder.container.removeAllViews();
            // The cast holds because ad holders are created only for the ad view type.
            NativeMediaADData data = (NativeMediaADData) items.get(position);
            ViewGroup container = null;
            // Each close button is tagged with this bind's position so removeClickListener knows
            // which item to drop.
            if (data.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                AdNative3Image adNative3Image = new AdNative3Image(context);
                container = adNative3Image;
                adNative3Image.setText(data.getDesc());
                adNative3Image.setTitle(data.getTitle());
                adNative3Image.setImages(data.getImgList());
                adNative3Image.closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
                adNative3Image.closeButton.setTag(position);
                adNative3Image.closeButton.setOnClickListener(closable ? removeClickListener : null);
            } else if (data.getAdPatternType() == AdPatternType.NATIVE_VIDEO
                    || data.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT) {
                // Video ads share the two-image layout: the video container starts hidden with the
                // still image shown, and the video replaces it below only if already loaded.
                AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(context);
                container = adNative2Image2Text;
                adNative2Image2Text.setTitle(data.getTitle());
                adNative2Image2Text.setText(data.getDesc());
                adNative2Image2Text.setMediaImage(data.getImgUrl());
                adNative2Image2Text.setLogoImage(data.getIconUrl());
                adNative2Image2Text.videoContainer.setVisibility(View.GONE);
                adNative2Image2Text.mediaImageView.setVisibility(View.VISIBLE);
                adNative2Image2Text.closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
                adNative2Image2Text.closeButton.setTag(position);
                adNative2Image2Text.closeButton.setOnClickListener(closable ? removeClickListener : null);
            } else if (data.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                // The one-image layout gets only the icon, title and description.
                AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(context);
                container = adNative1Image2Text;
                adNative1Image2Text.setLogoImage(data.getIconUrl());
                adNative1Image2Text.setTitle(data.getTitle());
                adNative1Image2Text.setText(data.getDesc());
                adNative1Image2Text.closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
                adNative1Image2Text.closeButton.setTag(position);
                adNative1Image2Text.closeButton.setOnClickListener(closable ? removeClickListener : null);
            }

            if (container != null) {
                // The layout is attached to the frame before exposure is reported against it.
                holder.container.addView(container);
                data.onExposured(container);//外部展示逻辑上报
                container.setOnClickListener(new AdClickListener(data));// 点击逻辑上报，这里设置的点击监听是为了上报点击
                //视频广告自动播放
                if (data.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    // A loaded video is shown using the autoPlay flag; otherwise only a preload is
                    // requested and the still image stays.
                    if (data.isVideoLoaded()) {
                        // The cast holds because NATIVE_VIDEO is always built as
                        // AdNative2Image2Text above.
                        AdNative2Image2Text adNative2Image2Text = (AdNative2Image2Text) container;
                        adNative2Image2Text.showVideo(data, autoPlay);
                    } else {
                        data.preLoadVideo();//预加载视频
                    }
                }
            } else {
                // Reached for any pattern type not handled above; the frame stays empty and an
                // exception carrying the type is logged.
                Logger.logError("NativeMediaRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + data.getAdPatternType()));
            }
        } catch (Exception e) {
            // A failure before addView leaves the frame empty rather than showing the previous ad.
            Logger.logError("NativeMediaRecyclerAdapter", "生成视图失败", e);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 返回视图
        if (ReportMode.values()[viewType] == ReportMode.MODE_AD) {
            // viewType is mapped back through ReportMode.values(); ad rows get an empty
            // FrameLayout that bindAdView fills on each bind.
            return new AdViewHolder(new FrameLayout(context));
        } else {
            return createPlainViewHolder();
        }
    }

    //播放视频
    private List<NativeMediaADData> playingVideoAds;
    /**
     * Passed to showVideo whenever a loaded video ad is bound.
     */
    private boolean autoPlay;

    /**
     * Resumes only the ads recorded by the latest pauseVideos call; before any pause nothing
     * happens, and the record is kept, so another call plays the same ads again.
     */
    public void playVideos() {
        if (playingVideoAds != null && playingVideoAds.size() > 0) {
            for (NativeMediaADData ad : playingVideoAds) {
                if (ad != null) {
                    ad.play();
                }
            }
        }
    }

    /**
     * Stops each video ad in the map that is playing and records it for playVideos; the record is
     * replaced on every call, so a pause with nothing playing empties it.
     */
    public void pauseVideos() {
        if (adDataMap != null) {
            Iterator<Integer> iterator = adDataMap.keySet().iterator();
            playingVideoAds = new ArrayList<NativeMediaADData>();
            while (iterator.hasNext()) {
                int position = iterator.next();
                NativeMediaADData ad = adDataMap.get(position);
                if (ad != null && ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    if (ad.isPlaying()) {
                        ad.stop();
                        playingVideoAds.add(ad);
                    }
                }
            }
        }
    }

    /**
     * Out-of-range positions are ignored. Only the list item goes; the ad stays in adDataMap, so
     * scroll, pause and destroy still reach it.
     */
    private void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            // notifyItemRemoved animates the single removal; the range change then rebinds every
            // remaining item so close buttons get their shifted position tags. For example,
            // removing index 2 of 6 leaves 5 items and rebinds indexes 0 to 4.
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * Calls destroy on each non-null ad in the map; the map and the item list are left unchanged.
     */
    public void destroyAds() {
        if (adDataMap != null) {
            Collection<NativeMediaADData> values = adDataMap.values();
            for (NativeMediaADData ad : values) {
                if (ad != null) {
                    ad.destroy();
                }
            }
        }
    }

    /**
     * Holds the frame that bindAdView empties and refills; the item view must be a FrameLayout or
     * the cast throws.
     */
    final class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public AdViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }

    /**
     * One instance is created per bind, tying taps on that ad layout to its ad object for click
     * reporting.
     */
    final class AdClickListener implements View.OnClickListener {
        private NativeMediaADData adData;

        private AdClickListener(NativeMediaADData adData) {
            this.adData = adData;
        }

        @Override
        public void onClick(View v) {
            if (adData != null) {
                adData.onClicked(v);
            }
        }
    }
}
