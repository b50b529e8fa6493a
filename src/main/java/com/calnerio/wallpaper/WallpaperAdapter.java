/*
 * Feeds a RecyclerView grid from a list of WallpaperItem, inflating one grid_item view per entry.
 * Each bind loads the item's id through Glide into the thumbnail. A tap calls
 * MainActivity.openSetWallpaper and records the tapped position in AdConsentState.selectedIndex,
 * which SetWallpaperActivity uses to index WallpaperResources.wallpaperIds, so list positions must
 * follow that array's order.
 */
package com.calnerio.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calnerio.marblequoteswallpapers.R;

import java.util.List;

public class WallpaperAdapter extends
        RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; getItemCount and bind read it directly, so changes to it need
     * a notify call on the adapter.
     */
    private List<WallpaperItem> items;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView overflowButton;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflowButton = view.findViewById(R.id.overflow);
        }
    }

    public WallpaperAdapter(Context context, List<WallpaperItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final WallpaperItem item = items.get(position);

        Glide.with(context)
                .load(item.getId())
                .into(viewHolder.thumbnail);

        viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a MainActivity, or this cast throws ClassCastException on
                // tap.
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.openSetWallpaper();
                // position is the one captured when this holder was bound.
                AdConsentState.selectedIndex = position;
            }

        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout params from grid_item apply.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.grid_item, viewGroup, false);
        return new ViewHolder(view);
    }
}
