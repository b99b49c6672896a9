/*
 * Shows episodes as rows, each with an E-prefixed number and a title, and hands the tapped episode
 * to a callback. submit copies the given list into the adapter's own list, and onBindViewHolder
 * fills each row from it. A tap goes through ItemClickListener with kind 1 to dispatchClick, which
 * looks the episode up by the row's current position. No row is ever highlighted.
 */
package com.brarario.ultra;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.VH> {

    public static final class VH extends RecyclerView.ViewHolder {

        private final TextView num;

        private final TextView title;

        public VH(android.view.View v) {
            super(v);

            this.num = v.findViewById(R.id.epNum);

            this.title = v.findViewById(R.id.epTitle);
        }

        public final TextView getNum() {
            return this.num;
        }

        public final TextView getTitle() {
            return this.title;
        }
    }

    private final Function1<? super Episode, Unit> onClick;

    private final List<Episode> items;

    public EpisodeAdapter(Function1<? super Episode, Unit> onClick) {
        super();

        this.onClick = onClick;

        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void onBindViewHolder(VH h, int position) {
        Intrinsics.checkNotNullParameter(h, "h");

        final Episode episode = this.items.get(position);

        // The label is E followed by the episode's own number, not the row position, so num 3
        // shows E3.
        h.getNum().setText("E" + episode.getNum());

        h.getTitle().setText(episode.getTitle());

        h.itemView.setOnClickListener(new ItemClickListener(this, h, 1));
    }

    public final VH onCreateViewHolder(android.view.ViewGroup p, int viewType) {
        Intrinsics.checkNotNullParameter(p, "p");

        android.view.View v = android.view.LayoutInflater.from(p.getContext()).inflate(R.layout.item_episode, p, false);

        return new VH(v);
    }

    public static void dispatchClick(EpisodeAdapter adapter, VH h, android.view.View view) {
        onItemClick(adapter, h, view);
    }

    private static final void onItemClick(EpisodeAdapter adapter, VH h, android.view.View view) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");

        Intrinsics.checkNotNullParameter(h, "h");

        // The episode is read when the tap happens, using the current position. When the tap comes
        // through ItemClickListener, that position has already been checked not to be NO_POSITION.
        adapter.onClick.invoke(adapter.items.get(h.getBindingAdapterPosition()));
    }

    public final void submit(List<Episode> list) {
        Intrinsics.checkNotNullParameter(list, "list");

        // Clearing and refilling the adapter's own list means later additions or removals in the
        // passed list do not reach the rows.
        this.items.clear();

        this.items.addAll(list);

        notifyDataSetChanged();
    }
}
