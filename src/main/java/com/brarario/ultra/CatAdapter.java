/*
 * Shows a list of strings as numbered rows with one row highlighted. submit replaces the rows, and
 * onBindViewHolder draws each row's padded number, its text and the highlight colour. A tap goes
 * through ItemClickListener (kind 0) to dispatchClick, which reports the tapped row's position to
 * the stored callback. The highlighted index lives in selected and changes only through
 * setSelected, which rebinds the old and the new row.
 */
package com.brarario.ultra;

import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class CatAdapter extends RecyclerView.Adapter<CatAdapter.VH> {

    public static final class VH extends RecyclerView.ViewHolder {

        private final TextView num;

        private final TextView name;

        public VH(android.view.View v) {
            super(v);

            this.num = v.findViewById(R.id.catNum);

            this.name = v.findViewById(R.id.catName);
        }

        public final TextView getName() {
            return this.name;
        }

        public final TextView getNum() {
            return this.num;
        }
    }

    private final Function1<? super Integer, Unit> onClick;

    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted before any
     * setSelected call, and submit does not change it.
     */
    private int selected;

    private final List<String> items;

    public CatAdapter(Function1<? super Integer, Unit> onClick) {
        super();

        this.onClick = onClick;

        this.items = new ArrayList<>();
        this.selected = 0;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void onBindViewHolder(VH h, int position) {
        Intrinsics.checkNotNullParameter(h, "h");

        // Numbers start at one and are zero-padded to at least three digits: position 0 shows 001,
        // position 41 shows 042 and position 999 shows 1000.
        h.getNum().setText(String.format("%03d", position + 1));

        h.getName().setText(this.items.get(position));

        h.itemView.setSelected(position == this.selected);

        h.getName().setTextColor(Color.parseColor(position == this.selected ? "#F28C1E" : "#C9CCD4"));

        // Kind 0 sends the tap to CatAdapter.dispatchClick, and the listener drops taps on rows
        // that have no adapter position.
        h.itemView.setOnClickListener(new ItemClickListener(this, h, 0));
    }

    public final VH onCreateViewHolder(android.view.ViewGroup p, int viewType) {
        Intrinsics.checkNotNullParameter(p, "p");

        android.view.View v = android.view.LayoutInflater.from(p.getContext()).inflate(R.layout.item_cat, p, false);

        return new VH(v);
    }

    public static void dispatchClick(CatAdapter adapter, VH h, android.view.View view) {
        onItemClick(adapter, h, view);
    }

    private static final void onItemClick(CatAdapter adapter, VH h, android.view.View view) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");

        Intrinsics.checkNotNullParameter(h, "h");

        // Only the position is reported; the highlight does not move here, and selected changes
        // only when setSelected is called.
        adapter.onClick.invoke(h.getBindingAdapterPosition());
    }

    public final void setSelected(int value) {
        int old = this.selected;

        this.selected = value;

        // Both rows are rebound so the old row loses its highlight and the new one gains it. Going
        // from 2 to 5 rebinds rows 2 and 5, and an unchanged value rebinds the same row twice.
        notifyItemChanged(old);

        notifyItemChanged(value);
    }

    public final void submit(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "list");

        this.items.clear();

        this.items.addAll(list);

        notifyDataSetChanged();
    }
}
