/*
 * Shows items as poster cells, each with a name, a poster loaded by Coil and a star that is
 * visible only when the item's fav flag is set. submit replaces the whole list, while update swaps
 * one entry matched by id and rebinds only that cell. Taps reach onClick through
 * ItemClickListener, whose default branch handles this adapter. Long presses reach onLong when one
 * was given. Both look the item up by the cell's position at the time of the press, not by what
 * was bound.
 */
package com.brarario.ultra;

import coil.Coil;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coil.target.ImageViewTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import coil.ImageLoader;
import coil.request.ImageRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.VH> {

    public static final class VH extends RecyclerView.ViewHolder {

        private final ImageView poster;

        private final ImageView star;

        private final TextView name;

        public VH(android.view.View v) {
            super(v);

            this.poster = v.findViewById(R.id.poster);

            this.star = v.findViewById(R.id.star);

            this.name = v.findViewById(R.id.name);
        }

        public final TextView getName() {
            return this.name;
        }

        public final ImageView getPoster() {
            return this.poster;
        }

        public final ImageView getStar() {
            return this.star;
        }
    }

    private final Function1<? super Item, Unit> onClick;

    /**
     * May be null, and then cells get no long-press listener.
     */
    private final Function1<? super Item, Unit> onLong;

    private final List<Item> items;

    public PosterAdapter(Function1<? super Item, Unit> onClick, Function1<? super Item, Unit> onLong) {
        super();

        this.onClick = onClick;

        this.onLong = onLong;

        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void onBindViewHolder(VH h, int position) {
        Intrinsics.checkNotNullParameter(h, "h");

        final Item item = this.items.get(position);

        h.getName().setText(item.getName());

        ImageView star = h.getStar();

        // GONE removes the star from layout rather than leaving an empty gap.
        int visibility = item.getFav() ? View.VISIBLE : View.GONE;

        star.setVisibility(visibility);

        ImageView posterView = h.getPoster();

        ImageLoader imageLoader = Coil.imageLoader(posterView.getContext());

        // Load the poster asynchronously, with bg_poster as fallback drawable
        ImageRequest.Builder builder = new ImageRequest.Builder(posterView.getContext());
        builder.data(item.getIcon());
        builder.target(new ImageViewTarget(posterView));
        builder.placeholder(R.drawable.bg_poster);
        builder.error(R.drawable.bg_poster);

        imageLoader.enqueue(builder.build());

        // Kind 2 falls through to ItemClickListener's default branch, which drops taps on cells
        // with no position and then calls dispatchClick.
        h.itemView.setOnClickListener(new ItemClickListener(this, h, 2));

        if (this.onLong != null) {
            h.itemView.setOnLongClickListener(view -> onItemLongClick(this, h, view));
        }
    }

    public final VH onCreateViewHolder(android.view.ViewGroup p, int viewType) {
        Intrinsics.checkNotNullParameter(p, "p");

        android.view.View v = android.view.LayoutInflater.from(p.getContext()).inflate(R.layout.item_poster, p, false);

        return new VH(v);
    }

    public static void dispatchClick(PosterAdapter adapter, VH h, android.view.View view) {
        onItemClick(adapter, h, view);
    }

    private static final void onItemClick(PosterAdapter adapter, VH h, android.view.View view) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");

        Intrinsics.checkNotNullParameter(h, "h");

        // The item is looked up by the cell's position when the tap happens, so the callback gets
        // the item in the list at that position now rather than the one captured at bind time.
        adapter.onClick.invoke(adapter.items.get(h.getBindingAdapterPosition()));
    }

    private static final boolean onItemLongClick(PosterAdapter adapter, VH h, android.view.View view) {
        Intrinsics.checkNotNullParameter(adapter, "adapter");

        Intrinsics.checkNotNullParameter(h, "h");

        int position = h.getBindingAdapterPosition();

        // Returning true consumes the long press, so no click is delivered after it; a cell with no
        // position yet leaves the favourites alone.
        if (position == RecyclerView.NO_POSITION) return true;

        // Reached only with a valid position, so the lookup stays inside the list.
        adapter.onLong.invoke(adapter.items.get(position));

        return true;
    }

    public final void submit(List<Item> list) {
        Intrinsics.checkNotNullParameter(list, "list");

        this.items.clear();

        this.items.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry whose id equals the given item's id, then rebinds
     * only that row. The list size never changes, and with no match nothing happens.
     */
    public final void update(Item item) {
        Intrinsics.checkNotNullParameter(item, "item");

        Iterator<Item> iterator = this.items.iterator();

        // index counts the entries already passed and is copied into found on the first id match;
        // found stays -1 when nothing matches.
        int index = 0;

        int found = -1;

        while (iterator.hasNext()) {
            Item it = iterator.next();

            // Only the first match is used: with ids a, b and c and an incoming item whose id is
            // b, found becomes 1 and only row 1 is rebound.
            if (it.getId().equals(item.getId())) {
                found = index;

                break;
            }

            index++;
        }

        if (found >= 0) {
            // set keeps the size and order, so no other position moves and one notifyItemChanged
            // is enough.
            this.items.set(found, item);

            notifyItemChanged(found);
        }
    }
}
