/*
 * Wraps a caller-supplied list so ad views can be spliced into a ListView, next to rows the
 * subclass builds through createPlaceholderView. setItems adopts the caller's list, then
 * insertViews inserts each View from a position-keyed map into that same list and refreshes.
 * getItemViewType tells rows apart by whether the entry is a View. getView either detaches and
 * renders that ad view, or asks the subclass for a new placeholder row.
 */
package com.calvoria.ad.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvoria.ij.util.ReportMode;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 列表模板广告适配器，用于将广告嵌入列表中
 */
public abstract class ExpressAdListAdapter extends BaseAdapter {

    private Context context;
    private List items = new ArrayList();
    private Map<Integer, View> viewsByPosition;

    protected ExpressAdListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(List items) {
        // A different incoming list empties the previous one first; null is accepted, after which
        // getCount reports zero.
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * 设置广告内容
     *
     * @param viewsByPosition 广告视图数据
     */
    public void insertViews(Map<Integer, View> viewsByPosition) {
        if (items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        this.viewsByPosition = viewsByPosition;
        if (viewsByPosition != null) {
            Set<Integer> keys = viewsByPosition.keySet();
            for (Integer pos : keys) {
                // Each add shifts later entries right, and the bound check uses the current size,
                // so later keys are applied to the already-grown list; with items [a, b, c] and
                // key 1 the list becomes [a, ad, b, c].
                if (pos >= 0 && pos < items.size() && viewsByPosition.get(pos) != null) {
                    items.add(pos, viewsByPosition.get(pos));
                }
            }
            notifyDataSetChanged();
        }
    }

    private boolean hasViewAt(int pos) {
        return viewsByPosition != null && viewsByPosition.get(pos) != null;
    }

    // 准备广告全部的容器
    private View prepareView(int position) {
        View adView = (View) this.items.get(position);
        // A View can have only one parent, so it is removed from any earlier container before it
        // is handed out again.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        if (adView instanceof NativeExpressADView) {
            ((NativeExpressADView) adView).render();
        }
        return adView;
    }

    /** 删除子项 */
    private void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /** 创建普通子项 */
    public abstract View createPlaceholderView();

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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // getView indexes ReportMode.values() with this result to recover the row mode, so each
        // value must be a valid index.
        return (items.get(position) instanceof View ? ReportMode.MODE_AD : ReportMode.MODE_CONTENT) - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int mode = ReportMode.values()[getItemViewType(position)];
        if (mode == ReportMode.MODE_AD) {
            View adView = (View) this.items.get(position);
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            if (adView instanceof NativeExpressADView) {
                ((NativeExpressADView) adView).render();
            }
            return adView;
        }
        // convertView is ignored, so a new placeholder row is created on every call.
        return createPlaceholderView();
    }

}
