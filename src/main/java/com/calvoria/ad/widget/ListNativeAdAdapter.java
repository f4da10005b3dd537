/*
 * Feeds a ListView with caller content items and native ad objects mixed in one list, where setAds
 * splices each ad into that list at the position given by its map key. getView tells rows apart by
 * whether the item is a NativeMediaADData: content rows come from the subclass's createPlainView,
 * and ad rows are built fresh by createAdView, which also reports exposure and wires click
 * reporting. setItems must run before setAds, because ads are spliced only into a non-empty list.
 * The adDataMap kept by setAds is the shared state behind scroll forwarding, pausing, resuming and
 * destroying, which read the map rather than the list.
 */
package com.calvoria.ad.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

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

public abstract class ListNativeAdAdapter extends BaseAdapter {
    /**
     * Needed to construct every ad layout and the bare fallback view.
     */
    private Context context;
    /**
     * Holds content objects and inserted ads side by side, so its size is the row count; after
     * setItems it is the caller's own list, so inserts and removals change that list.
     */
    private List items = new ArrayList();
    /**
     * Written by every setAds call, even when no ads are stored; read each time an ad row is built
     * to show the close button and attach removeClickListener.
     */
    private boolean closable;
    /**
     * Keys are the list positions the ads were inserted at; they stay fixed after removals and are
     * passed to onScroll as the row position.
     */
    private Map<Integer, NativeMediaADData> adDataMap;

    /**
     * Only a loaded video ad whose key lies in the visible range, inclusive, gets the scroll
     * event; for example, with rows 4 to 9 on screen, a loaded video keyed 6 receives onScroll(6,
     * listView) while ads keyed 3 or 10 are skipped. Any view that is not a ListView is ignored.
     */
    public void onScrollVisibleAds(View v) {
        if (v != null && v instanceof ListView) {
            ListView listView = (ListView) v;
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (adDataMap != null) {
                for (int i : adDataMap.keySet()) {
                    NativeMediaADData ad = adDataMap.get(i);
                    if ((i >= firstVisiblePosition && i <= lastVisiblePosition) && ad != null && ad.isVideoAD() && ad.isVideoLoaded()) {
                        ad.onScroll(i, listView);
                    }
                }
            }
        }
    }


    /**
     * One listener is shared by every ad close button; it reads the row position stored as the
     * button's tag. A tag that is not an Integer throws a ClassCastException, which is caught and
     * printed, so nothing is removed.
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


    protected ListNativeAdAdapter(Context context) {
        this.context = context;
    }

    /**
     * Called by getView for each content row; no position or convertView is passed, so the
     * subclass gets no row data from the adapter.
     */
    public abstract View createPlainView();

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
     * refreshes the list. With a null or empty item list the map is not stored and only the
     * refresh happens.
     */
    public void setAds(Map<Integer, NativeMediaADData> adDataMap, boolean closable) {
        this.closable = closable;
        if (items != null && items.size() != 0) {
            this.adDataMap = adDataMap;
            if (adDataMap != null) {
                Set<Integer> keys = adDataMap.keySet();
                // Starts at 1 and stops once past 3, so at most three video ads, taken in the
                // map's key order, are preloaded here.
                int preLoadVideos = 1;
                for (int position : keys) {
                    // A negative key, a null ad or a key at or past the end is skipped; the bound
                    // is the size at that moment, which grows with each insert.
                    if (position >= 0 && position < items.size() && this.adDataMap.get(position) != null) {
                        // Each insert shifts the current occupant and every later item down one
                        // row. For example, with five items and keys 2 then 4, the first ad lands
                        // at row 2 and the second at row 4, before the item that was at row 3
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
    public int getCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so after a removal every later row reports a new id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types, told apart only by the item's class; each result is its ReportMode
        // constant less one.
        return items.get(position) instanceof NativeMediaADData ? ReportMode.MODE_AD - 1 : ReportMode.MODE_CONTENT - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //返回视图
        if (ReportMode.values()[getItemViewType(position)] == ReportMode.MODE_AD) {
            // convertView is ignored, so each call builds a new ad layout and reports exposure
            // again.
            return createAdView(position);
        } else {
            return createPlainView();
        }
    }

    /**
     * Returns an empty view when the pattern type is unsupported or building the view throws.
     */
    private View createAdView(int position) {
        ViewGroup container = null;
        try {
            // The cast matches getView, which routes here only when the item is a
            // NativeMediaADData.
            NativeMediaADData data = (NativeMediaADData) items.get(position);
            // Each close button is tagged with this row position so removeClickListener knows
            // which row to drop.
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
                // Exposure is reported only once a supported layout exists.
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
                // Reached for any pattern type not handled above; logged with an exception
                // carrying the type.
                Logger.logError("NativeMediaRecyclerAdapter", "生成视图失败", new Exception("不支持的类型:" + data.getAdPatternType()));
            }
        } catch (Exception e) {
            Logger.logError("NativeMediaRecyclerAdapter", "生成视图失败", e);
        }
        // Falls back to a bare View so the ListView never gets a null row.
        return container != null ? container : new View(context);
    }

    //播放视频
    private List<NativeMediaADData> playingVideoAds;
    /**
     * Passed to showVideo whenever a row with a loaded video ad is built.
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
     * Out-of-range positions are ignored. Only the list row goes; the ad stays in adDataMap, so
     * scroll, pause and destroy still reach it.
     */
    private void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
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

    final class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        private AdViewHolder(View itemView) {
            super(itemView);
            // The item view must be a FrameLayout or this cast throws.
            container = (FrameLayout) itemView;
        }
    }

    /**
     * One instance is created per built ad row, tying taps on that row to its ad object for click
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
