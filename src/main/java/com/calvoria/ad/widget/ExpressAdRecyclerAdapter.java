/*
 * Feeds a RecyclerView from a caller-supplied list in which View entries are ad rows and every
 * other entry is a content row. insertViews splices the Views from a position-keyed map into that
 * list and refreshes everything. onCreateViewHolder gives ad rows an empty FrameLayout holder, and
 * other rows get the subclass's createPlaceholderHolder result. onBindViewHolder only fills ad
 * holders: it moves the stored View into the holder's container and renders it when it is a
 * NativeExpressADView.
 */
package com.calvoria.ad.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ij.util.ReportMode;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ExpressAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Map<Integer, View> viewsByPosition;
    private Context context;
    private List items = new ArrayList();

    protected ExpressAdRecyclerAdapter(Context context) {
        super();
        this.context = context;
    }

    // 绑定广告载体，准备广告全部的容器
    private void bindViewHolder(ExpressAdViewHolder holder, int position) {
        View adView = (View) this.items.get(position);
        holder.container.removeAllViews();

        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        holder.container.addView(adView);

        if (adView instanceof NativeExpressADView) {
            ((NativeExpressADView) adView).render();
        }
    }

    /** 创建普通子项的载体 */
    public abstract RecyclerView.ViewHolder createPlaceholderHolder();

    /** 设置内容数据 */
    public void setItems(List items) {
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
        // When there is nothing to insert into, the map is not stored and only a full refresh is
        // issued.
        if (items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        this.viewsByPosition = viewsByPosition;
        if (viewsByPosition != null) {
            Set<Integer> keys = viewsByPosition.keySet();
            for (Integer pos : keys) {
                // Each insert shifts later entries right and the bound check sees the grown size,
                // so later keys land in the already-shifted list; [a, b, c] with key 1 becomes [a,
                // ad, b, c].
                if (pos >= 0 && pos < items.size() && viewsByPosition.get(pos) != null) {
                    items.add(pos, viewsByPosition.get(pos));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Looks the map up by the key it was inserted with, which is not the row's current index once
     * other entries shift.
     */
    private boolean hasViewAt(int pos) {
        return viewsByPosition != null && viewsByPosition.get(pos) != null;
    }

    public abstract void onItemsChanged();

    /** 删除子项 */
    private void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // After removing one of five entries, four remain and rows 0 to 2 are rebound.
        notifyItemRangeChanged(0, items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (items.get(position) instanceof View ? ReportMode.MODE_AD : ReportMode.MODE_CONTENT) - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Content holders from createPlaceholderHolder get no binding here.
        if (viewHolder instanceof ExpressAdViewHolder) {
            ExpressAdViewHolder holder = (ExpressAdViewHolder) viewHolder;
            View adView = (View) this.items.get(position);
            // A recycled holder may still hold an earlier ad, so it is emptied before the new one
            // is added.
            holder.container.removeAllViews();

            // The same View may still sit in another holder's container, and addView fails on a
            // view that already has a parent.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            holder.container.addView(adView);

            if (adView instanceof NativeExpressADView) {
                ((NativeExpressADView) adView).render();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type from getItemViewType is used as an index into ReportMode.values().
        int mode = ReportMode.values()[viewType];
        if (mode == ReportMode.MODE_AD)
            return new ExpressAdViewHolder(new FrameLayout(context));
        else
            return createPlaceholderHolder();
    }

    // 模板广告载体
    final class ExpressAdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public ExpressAdViewHolder(View itemView) {
            super(itemView);
            // The holder needs its item view to be a FrameLayout; onCreateViewHolder passes one.
            container = (FrameLayout) itemView;
        }
    }
}
