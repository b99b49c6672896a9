package com.brarario.ultra;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Shared item click handler: 0 = categories, 1 = episodes, otherwise posters
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ItemClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // kind must match the adapter and holder types, or the cast throws ClassCastException. Any
        // value other than 0 and 1 is treated as a poster click. A row tapped while its list is being
        // replaced has no position yet, and its click is dropped.
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
        switch (kind) {
            case 0:
                CatAdapter.dispatchClick((CatAdapter) adapter, (CatAdapter.VH) holder, view);
                return;
            case 1:
                EpisodeAdapter.dispatchClick((EpisodeAdapter) adapter, (EpisodeAdapter.VH) holder, view);
                return;
            default:
                PosterAdapter.dispatchClick((PosterAdapter) adapter, (PosterAdapter.VH) holder, view);
                return;
        }
    }
}
