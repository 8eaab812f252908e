package com.lanrensms.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that keeps its scroll position across re-creation even when its data arrives
 * later: the saved layout state is held until the adapter has items, then handed to the layout
 * manager.
 */
public class StatefulRecyclerView extends RecyclerView {

    private static final String KEY_SUPER_STATE = "superState";
    private static final String KEY_LAYOUT_STATE = "layoutManagerState";

    private Parcelable pendingLayoutState;

    private final AdapterDataObserver restoreObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            restorePendingState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            restorePendingState();
        }
    };

    public StatefulRecyclerView(@NonNull Context context) {
        super(context);
    }

    public StatefulRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            bundle.putParcelable(KEY_LAYOUT_STATE, layoutManager.onSaveInstanceState());
        } else if (pendingLayoutState != null) {
            bundle.putParcelable(KEY_LAYOUT_STATE, pendingLayoutState);
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(getClass().getClassLoader());
            pendingLayoutState = bundle.getParcelable(KEY_LAYOUT_STATE);
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
            restorePendingState();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(restoreObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(restoreObserver);
        }
        restorePendingState();
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        restorePendingState();
    }

    private void restorePendingState() {
        if (pendingLayoutState == null) {
            return;
        }
        Adapter adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return;
        }
        layoutManager.onRestoreInstanceState(pendingLayoutState);
        pendingLayoutState = null;
    }
}
