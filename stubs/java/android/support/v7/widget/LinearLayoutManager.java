// Stand-in for the support library's LinearLayoutManager, which is not served here. An item is
// visible when its holder lies, at least in part, inside the RecyclerView stand-in's laid-out
// height; -1 when none does.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        for (int i = 0; recyclerView != null && i < recyclerView.getChildCount(); i++) {
            if (isVisible(recyclerView.getChildAt(i))) return i;
        }
        return -1;
    }

    public int findLastVisibleItemPosition() {
        for (int i = recyclerView == null ? -1 : recyclerView.getChildCount() - 1; i >= 0; i--) {
            if (isVisible(recyclerView.getChildAt(i))) return i;
        }
        return -1;
    }

    private boolean isVisible(View child) {
        return child.getBottom() > 0 && child.getTop() < recyclerView.getHeight();
    }
}
