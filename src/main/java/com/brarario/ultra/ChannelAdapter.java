/*
 * Shows channel items as numbered rows, each with an icon and a name, and keeps at most one row
 * highlighted. Binding loads each icon with Coil and attaches a click listener that captures the
 * item bound to that row. It also attaches a long-press listener when a long-press callback was
 * given. A click first moves the highlight to the tapped row through setSelected and then passes
 * the item to onClick, while a long press passes the item to onLong. In selected, -1 means no row
 * is highlighted, and submit resets it to that value.
 */
package com.brarario.ultra;

import coil.Coil;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coil.target.ImageViewTarget;

import java.util.ArrayList;
import java.util.List;

import coil.ImageLoader;
import coil.request.ImageRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.VH> {

    public static final class VH extends RecyclerView.ViewHolder {

        private final TextView num;

        private final ImageView icon;

        private final TextView name;

        public VH(android.view.View v) {
            super(v);

            this.num = v.findViewById(R.id.chNum);

            this.icon = v.findViewById(R.id.chIcon);

            this.name = v.findViewById(R.id.chName);
        }

        public final ImageView getIcon() {
            return this.icon;
        }

        public final TextView getName() {
            return this.name;
        }

        public final TextView getNum() {
            return this.num;
        }
    }

    private final Function1<? super Item, Unit> onClick;

    /**
     * May be null; then onBindViewHolder attaches no long-press listener to any row.
     */
    private final Function1<? super Item, Unit> onLong;

    private final List<Item> items;

    private int selected;

    public ChannelAdapter(Function1<? super Item, Unit> onClick, Function1<? super Item, Unit> onLong) {
        super();

        this.onClick = onClick;

        this.onLong = onLong;

        this.items = new ArrayList<>();
        // -1 means no row is highlighted, so nothing is highlighted until the first click or
        // setSelected call.
        this.selected = -1;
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

        final Item item = this.items.get(position);

        h.getNum().setText(String.format("%03d", position + 1));

        h.getName().setText(item.getName());

        ImageView iconView = h.getIcon();

        ImageLoader imageLoader = Coil.imageLoader(iconView.getContext());

        // Load the channel icon asynchronously, with bg_poster as fallback drawable
        ImageRequest.Builder builder = new ImageRequest.Builder(iconView.getContext());
        builder.data(item.getIcon());
        builder.target(new ImageViewTarget(iconView));
        builder.placeholder(R.drawable.bg_poster);
        builder.error(R.drawable.bg_poster);

        imageLoader.enqueue(builder.build());

        h.itemView.setSelected(position == this.selected);

        h.getName().setTextColor(Color.parseColor(position == this.selected ? "#F28C1E" : "#C9CCD4"));

        // The item is fixed when the row is bound, while the highlight uses the holder's position
        // at the time of the tap.
        h.itemView.setOnClickListener(view -> onItemClick(this, h, item, view));

        if (this.onLong != null) {
            // onItemLongClick returns true, which consumes the press so no click follows it.
            h.itemView.setOnLongClickListener(view -> onItemLongClick(this, item));
        }
    }

    public final VH onCreateViewHolder(android.view.ViewGroup p, int viewType) {
        Intrinsics.checkNotNullParameter(p, "p");

        android.view.View v = android.view.LayoutInflater.from(p.getContext()).inflate(R.layout.item_channel, p, false);

        return new VH(v);
    }

    private static final void onItemClick(ChannelAdapter adapter, VH h, Item item, android.view.View view) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");

        Intrinsics.checkNotNullParameter(h, "h");

        Intrinsics.checkNotNullParameter(item, "item");

        adapter.setSelected(h.getBindingAdapterPosition());

        adapter.onClick.invoke(item);
    }

    private static final boolean onItemLongClick(ChannelAdapter adapter, Item item) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");

        Intrinsics.checkNotNullParameter(item, "item");

        adapter.onLong.invoke(item);

        return true;
    }

    public final void setSelected(int value) {
        int old = this.selected;

        this.selected = value;

        // Negative indices are skipped because they name no row: going from -1 to 4 rebinds only
        // row 4, and going from 4 to -1 rebinds only row 4.
        if (old >= 0) notifyItemChanged(old);

        if (value >= 0) notifyItemChanged(value);
    }

    public final void submit(List<Item> list) {
        Intrinsics.checkNotNullParameter(list, "list");

        this.items.clear();

        this.items.addAll(list);

        // Clears the highlight before the full refresh, because the old index may now point at a
        // different item or past the end of the new list.
        setSelected(-1);

        notifyDataSetChanged();
    }
}
