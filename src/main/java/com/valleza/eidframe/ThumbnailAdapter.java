/*
 * Feeds a list of ImageItem resource ids into a RecyclerView, one thumbnail per item, loaded
 * through Glide. The list is kept as given, so a caller that fills it later must notify the
 * adapter, as Ma does.
 */
package com.valleza.eidframe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private List<ImageItem> items;
    private Context context;

    public ThumbnailAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates cl with attachToRoot false, because RecyclerView adds the item view itself.
        return createHolder(parent, viewType);
    }

    public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cl, parent, false);
        return new ThumbnailHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((ThumbnailHolder) holder, position);
    }

    public void bindThumbnail(ThumbnailHolder holder, int position) {
        // Glide treats an Integer model as a drawable resource id and loads it asynchronously into
        // the holder, replacing what a recycled holder showed.
        final ImageItem item = items.get(position);
        Glide.with(context)
                .load(Integer.valueOf(item.getValue()))
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the thumbnail view once per inflated item so rebinding skips findViewById.
     */
    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public ThumbnailHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }
}
