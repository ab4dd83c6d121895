// Stand-in for android-wheel's WheelView (not served): a small working wheel. It shows its
// current item between its neighbours, taken from its adapter; scroll(items, ms) turns it on the
// main looper, item by item, telling its changing and scrolling listeners; a cyclic wheel wraps.
package kankan.wheel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private static final int FRAME_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** A cyclic wheel wraps the index; any other keeps it within the items. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // An out-of-range index on a non-cyclic wheel is clamped here, whereas android-wheel's
        // setCurrentItem leaves the current item unchanged.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            refresh();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /** Turns the wheel by itemsToScroll items (negative: the other way) over time ms. */
    public void scroll(final int itemsToScroll, int time) {
        final int start = currentItem;
        final int frames = Math.max(1, time / FRAME_MS);
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
        handler.postDelayed(new Runnable() {
            int frame = 1;

            @Override
            public void run() {
                setCurrentItem(start + Math.round(itemsToScroll * (float) frame / frames));
                if (frame++ < frames) {
                    handler.postDelayed(this, FRAME_MS);
                } else {
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
            }
        }, FRAME_MS);
    }

    /** Shows the item before, the current item and the item after. */
    private void refresh() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // This stub shows three items, whereas android-wheel shows five by default.
        for (int offset = -1; offset <= 1 && count > 0; offset++) {
            int index = currentItem + offset;
            View item = !cyclic && (index < 0 || index >= count) ? new View(getContext())
                    : adapter.getItem(((index % count) + count) % count, null, this);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
