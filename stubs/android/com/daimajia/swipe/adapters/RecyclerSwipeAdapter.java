// Stand-in for SwipeLayout's adapter base (com.daimajia.swipe.adapters.RecyclerSwipeAdapter): keeps which rows are
// open (one at a time), restores that state when a row is bound, and opens or closes a row on request.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Set<Integer> openPositions = new HashSet<>();
    private final Map<SwipeLayout, Integer> boundLayouts = new WeakHashMap<>();

    /** Id of the SwipeLayout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Binds a row's SwipeLayout to its position: restores its open state and tracks later swipes. */
    public void bindView(View rowView, final int position) {
        SwipeLayout layout = rowView.findViewById(getSwipeLayoutResourceId(position));
        if (layout == null) {
            return;
        }
        boundLayouts.put(layout, position);
        layout.setSwipeListener(null);
        if (openPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
        layout.setSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout opened) {
                closeAllExcept(opened);
                openPositions.add(position);
            }

            @Override
            public void onClose(SwipeLayout closed) {
                openPositions.remove(position);
            }
        });
    }

    private void closeAllExcept(SwipeLayout keep) {
        openPositions.clear();
        for (SwipeLayout layout : boundLayouts.keySet()) {
            if (layout != keep && layout.isOpen()) {
                layout.close();
            }
        }
    }

    public void closeItem(int position) {
        openPositions.remove(position);
        for (Map.Entry<SwipeLayout, Integer> e : boundLayouts.entrySet()) {
            if (e.getValue() == position) {
                e.getKey().close();
            }
        }
    }
}
