/*
 * Robolectric tests for adapters that merge ad entries into a list of plain rows, for ListView and
 * RecyclerView and for native, video and express ads. Each test sets the same rows twice and
 * places ads at positions in the merged list. It then checks the total count, which view appears
 * at each position, and the exposure and click counts. It also checks that closing an ad removes
 * its row and shifts the later rows up. The ad's pattern number picks its view: 3 gives
 * AdNative3Image, 1 and 2 give AdNative2Image2Text, 4 gives AdNative1Image2Text, and 5 gives an
 * empty View.
 */
package com.calvoria.ad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeMediaADData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Wrapped in an ArrayList so the list can grow and shrink, which a bare Arrays.asList list
     * cannot.
     */
    private static List<Object> rows() {
        return new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<Integer, T> at(Object... posAndAd) {
        Map<Integer, T> map = new HashMap<>();
        for (int i = 0; i < posAndAd.length; i += 2) map.put((Integer) posAndAd[i], (T) posAndAd[i + 1]);
        return map;
    }

    private static NativeADDataRef ref(int pattern) {
        return new NativeADDataRef(pattern, "t", "d", null, null, null);
    }

    private static NativeMediaADData media(int pattern) {
        return new NativeMediaADData(pattern, "t", "d", null, null, null, 5000);
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);
        // Measures and lays out at 1000 by 20000 pixels, so every row of these short lists is laid
        // out at once and child i is adapter position i.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv;
    }

    private static View adIn(RecyclerView rv, int row) {
        // An ad row is a container whose first child is the ad view; an empty container gives
        // null.
        ViewGroup holder = (ViewGroup) rv.getChildAt(row);
        return holder.getChildCount() == 0 ? null : holder.getChildAt(0);
    }

    private static RecyclerView.ViewHolder plainHolder(Context c) {
        // ViewHolder is abstract, so an empty anonymous subclass is needed.
        return new RecyclerView.ViewHolder(new TextView(c)) { };
    }

    @Test
    public void nativeListAdapterShowsEachPatternAtItsPositionReportsAndCloses() {
        NativeADDataRef three = ref(3), two = ref(2), icon = ref(4), unknown = ref(5);
        NativeAdListAdapter adapter = new NativeAdListAdapter(ctx) {
            public View createItemView() { return new TextView(ctx); }
        };
        List<Object> rows = rows();
        adapter.setItems(rows);
        // The same list is set a second time; the count of 8 below, four rows plus four ads, shows
        // the rows are not doubled.
        adapter.setItems(rows);
        // Positions count in the merged list, so ads at 1, 3, 5 and 6 produce the order written
        // below.
        adapter.insertAds(at(1, three, 3, two, 5, icon, 6, unknown), true);

        // a three b two c icon unknown d
        assertEquals(8, adapter.getCount());
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < 8; i++) types.add(adapter.getItemViewType(i));
        // Every ad position has type 1, even the unknown pattern 5, and every plain row has type
        // 0.
        assertEquals(Arrays.asList(0, 1, 0, 1, 0, 1, 1, 0), types);
        assertTrue(adapter.getView(0, null, null) instanceof TextView);
        AdNative3Image threeView = (AdNative3Image) adapter.getView(1, null, null);
        assertTrue(adapter.getView(3, null, null) instanceof AdNative2Image2Text);
        assertTrue(adapter.getView(5, null, null) instanceof AdNative1Image2Text);
        // Pattern 5 renders as an empty plain View, and the exposure counts show it is never
        // reported as exposed.
        assertEquals(View.class, adapter.getView(6, null, null).getClass());
        assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(three.exposureCount, two.exposureCount, icon.exposureCount, unknown.exposureCount));

        // A click on the ad is counted once and shows the close button. Closing removes that ad's
        // row, so the count drops to 7 and "b" moves up to position 1.
        threeView.performClick();
        assertEquals(1, three.clickCount);
        assertEquals(View.VISIBLE, threeView.closeButton.getVisibility());
        threeView.closeButton.performClick();
        assertEquals(7, adapter.getCount());
        assertEquals("b", adapter.getItem(1));
    }

    @Test
    public void nativeRecyclerAdapterBindsAdsIntoTheirRowsAndClosesThem() {
        NativeADDataRef three = ref(3), one = ref(1), icon = ref(4);
        NativeAdRecyclerAdapter adapter = new NativeAdRecyclerAdapter(ctx) {
            public RecyclerView.ViewHolder createPlaceholderHolder() { return plainHolder(ctx); }
            public void onItemsChanged() { }
        };
        List<Object> rows = rows();
        adapter.setItems(rows);
        adapter.setItems(rows);
        // Ads at 0, 2 and 4 of the merged list give the order shown below.
        adapter.insertAds(at(0, three, 2, one, 4, icon), true);
        RecyclerView rv = show(adapter);

        // three a one b icon c d
        assertEquals(7, rv.getChildCount());
        // A plain row is the holder's own TextView, not wrapped in a container like the ad rows.
        assertTrue(rv.getChildAt(1) instanceof TextView);
        assertTrue(adIn(rv, 0) instanceof AdNative3Image);
        // Pattern 1 also uses the two-image layout.
        AdNative2Image2Text oneView = (AdNative2Image2Text) adIn(rv, 2);
        assertTrue(adIn(rv, 4) instanceof AdNative1Image2Text);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(three.exposureCount, one.exposureCount, icon.exposureCount));

        oneView.performClick();
        assertEquals(1, one.clickCount);
        // Closing removes row 2, so "b" moves up to row 2 and the icon ad up to row 3.
        oneView.closeButton.performClick();
        assertEquals(6, rv.getChildCount());
        assertTrue(rv.getChildAt(2) instanceof TextView);
        assertTrue(adIn(rv, 3) instanceof AdNative1Image2Text);
    }

    @Test
    public void listVideoAdapterShowsVideoAndPausesAndResumesOnlyPlayingVideos() {
        NativeMediaADData video = media(2), idle = media(2), three = media(3), unknown = media(5);
        ListNativeAdAdapter adapter = new ListNativeAdAdapter(ctx) {
            public View createPlainView() { return new TextView(ctx); }
        };
        List<Object> rows = rows();
        adapter.setItems(rows);
        adapter.setItems(rows);
        // The video and idle ads both use pattern 2 and so both get the two-image layout.
        adapter.setAds(at(0, video, 2, idle, 4, three, 6, unknown), true);

        // video a idle b three c unknown d
        assertEquals(8, adapter.getCount());
        assertEquals(View.class, adapter.getView(6, null, null).getClass());
        AdNative2Image2Text videoView = (AdNative2Image2Text) adapter.getView(0, null, null);
        // A video ad shows its video container and hides its still image.
        assertEquals(View.VISIBLE, videoView.videoContainer.getVisibility());
        assertEquals(View.GONE, videoView.mediaImageView.getVisibility());
        // Binding the idle ad here is what counts its exposure in the list checked below.
        adapter.getView(2, null, null);
        AdNative3Image threeView = (AdNative3Image) adapter.getView(4, null, null);
        assertTrue(adapter.getView(1, null, null) instanceof TextView);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(video.exposureCount, idle.exposureCount, three.exposureCount));
        videoView.performClick();
        assertEquals(1, video.clickCount);

        // Only the video ad is started. pauseVideos stops it, playVideos restarts only that one
        // and leaves idle stopped, and destroyAds stops it again.
        video.play();
        adapter.pauseVideos();
        assertFalse(video.isPlaying());
        adapter.playVideos();
        assertTrue(video.isPlaying());
        assertFalse(idle.isPlaying());
        adapter.destroyAds();
        assertFalse(video.isPlaying());

        // Closing the ad at position 4 removes it, so "c", which was at 5, now sits at 4.
        threeView.closeButton.performClick();
        assertEquals(7, adapter.getCount());
        assertEquals("c", adapter.getItem(4));
    }

    @Test
    public void recyclerVideoAdapterPlaysVisibleVideosOnScrollAndPausesThem() {
        NativeMediaADData video = media(2), icon = media(4);
        RecyclerNativeAdAdapter adapter = new RecyclerNativeAdAdapter(ctx) {
            public RecyclerView.ViewHolder createPlainViewHolder() { return plainHolder(ctx); }
            public void onAdsChanged() { }
        };
        List<Object> rows = rows();
        adapter.setItems(rows);
        adapter.setItems(rows);
        // The false flag makes these ads unclosable, as the checks after the next comment show.
        adapter.setAds(at(1, video, 3, icon), false);
        RecyclerView rv = show(adapter);

        // a video b icon c d
        assertEquals(6, rv.getChildCount());
        AdNative2Image2Text videoView = (AdNative2Image2Text) adIn(rv, 1);
        assertEquals(View.VISIBLE, videoView.videoContainer.getVisibility());
        AdNative1Image2Text iconView = (AdNative1Image2Text) adIn(rv, 3);
        iconView.performClick();
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(video.exposureCount, icon.exposureCount, icon.clickCount));
        // not closable: no close button, and clicking where it was removes nothing
        assertEquals(View.GONE, iconView.closeButton.getVisibility());
        iconView.closeButton.performClick();
        assertEquals(6, adapter.getItemCount());

        // Videos do not start until onScrollVisibleAds runs; the whole list is laid out, so the
        // video row counts as visible and starts playing.
        adapter.onScrollVisibleAds(rv);
        assertTrue(video.isPlaying());
        adapter.pauseVideos();
        assertFalse(video.isPlaying());
        adapter.playVideos();
        assertTrue(video.isPlaying());
    }

    @Test
    public void expressAdaptersShowRenderedAdViewsAtTheirPositions() {
        // The same two express views are used in both adapters in turn.
        NativeExpressADView first = new NativeExpressADView(ctx, "x"), second = new NativeExpressADView(ctx, "y");
        ExpressAdListAdapter list = new ExpressAdListAdapter(ctx) {
            public View createPlaceholderView() { return new TextView(ctx); }
        };
        List<Object> rows = rows();
        list.setItems(rows);
        list.setItems(rows);
        list.insertViews(at(1, first, 3, second));
        // a first b second c d
        assertEquals(6, list.getCount());
        assertSame(first, list.getView(1, null, null));
        assertSame(second, list.getView(3, null, null));
        assertTrue(list.getView(2, null, null) instanceof TextView);
        // Shown once by the list adapter, the first view has rendered once; the recycler adapter
        // showing it again below raises the count to 2.
        assertEquals(1, first.renderCount);

        ExpressAdRecyclerAdapter recycler = new ExpressAdRecyclerAdapter(ctx) {
            public RecyclerView.ViewHolder createPlaceholderHolder() { return plainHolder(ctx); }
            public void onItemsChanged() { }
        };
        List<Object> recyclerRows = rows();
        recycler.setItems(recyclerRows);
        recycler.setItems(recyclerRows);
        recycler.insertViews(at(0, first, 2, second));
        RecyclerView rv = show(recycler);
        // first a second b c d
        assertEquals(6, rv.getChildCount());
        assertSame(first, adIn(rv, 0));
        assertSame(second, adIn(rv, 2));
        assertTrue(rv.getChildAt(1) instanceof TextView);
        assertEquals(2, first.renderCount);
        // a view already shown in another list is moved, not refused
        assertSame(second, list.getView(3, null, null));
        // getView was called with a null parent, so the view is taken out of the recycler's row
        // and left attached to nothing.
        assertNull(second.getParent());
    }
}
