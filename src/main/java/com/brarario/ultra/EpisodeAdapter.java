package com.brarario.ultra;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import x1.l_2;

import y1.i_2;

/**
 * Episode list adapter. It keeps no selection state; clicks only forward the episode.
 */
public final class EpisodeAdapter extends RecyclerView.e_2<EpisodeAdapter.VH> {

    public static final class VH extends RecyclerView.a0_2 {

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

    private final l_2<Episode, n1.g_2> onClick;

    private final List<Episode> items;

    public EpisodeAdapter(l_2<? super Episode, n1.g_2> onClick) {
        super();

        this.onClick = (l_2<Episode, n1.g_2>) onClick;

        this.items = new ArrayList();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void onBindViewHolder(VH h, int position) {
        i_2.e(h, "h");

        final Episode episode = this.items.get(position);

        // The label is "E" plus the episode number with no padding: number 7 shows "E7".
        h.getNum().setText("E" + episode.getNum());

        h.getTitle().setText(episode.getTitle());

        // Kind 1 routes the click through ItemClickListener to dispatchClick below.
        h.itemView.setOnClickListener(new ItemClickListener(this, h, 1));
    }

    public final VH onCreateViewHolder(android.view.ViewGroup p, int viewType) {
        i_2.e(p, "p");

        android.view.View v = android.view.LayoutInflater.from(p.getContext()).inflate(R.layout.item_episode, p, false);

        i_2.d(v, "from(p.context).inflate(\u2026t.item_episode, p, false)");

        return new VH(v);
    }

    /**
     * Entry point for ItemClickListener, since the handler itself is private.
     */
    public static void dispatchClick(EpisodeAdapter adapter, VH h, android.view.View view) {
        onBindViewHolder$lambda$1(adapter, h, view);
    }

    private static final void onBindViewHolder$lambda$1(EpisodeAdapter this$0, VH $h, android.view.View view) {
        i_2.e(this$0, "this$0");

        i_2.e($h, "$h");

        // The episode is looked up by the position at click time, so that position must be a valid
        // index into items.
        this$0.onClick.invoke(this$0.items.get($h.getBindingAdapterPosition()));
    }

    public final void submit(List<Episode> list) {
        i_2.e(list, "list");

        this.items.clear();

        this.items.addAll(list);

        notifyDataSetChanged();
    }
}
