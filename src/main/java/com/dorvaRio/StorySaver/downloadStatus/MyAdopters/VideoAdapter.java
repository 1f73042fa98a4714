/*
 * Binds status videos to grid cells, using a video frame as the thumbnail and a checkmark overlay
 * on selected positions. Taps and long presses pass both the item and the position at click time
 * to the fragment's listener, and the selection state comes from SelectionAdapter.
 */
package com.dorvaRio.StorySaver.downloadStatus.MyAdopters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ItemViewHolder;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.util.List;

/**
 * Grid of status videos. The container is the fragment's root layout; its context loads the
 * thumbnails.
 */
public class VideoAdapter extends SelectionAdapter {

    /**
     * The same list instance the fragment keeps, so selected positions index both.
     */
    private final List<ModelStatusClass> videoList;
    private final RelativeLayout container;
    /**
     * Set by the fragment right after setAdapter; the click lambdas call it without a null check.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onItemClick(View view, ModelStatusClass file, int pos);

        void onItemLongClick(View view, ModelStatusClass file, int pos);
    }

    public VideoAdapter(List<ModelStatusClass> videoList, RelativeLayout container) {
        this.videoList = videoList;
        this.container = container;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status_video, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ModelStatusClass status = videoList.get(position);
        // Glide takes a frame of the video file as the thumbnail, center-cropped to fill the cell.
        Glide.with(container.getContext()).load(status.getFile()).centerCrop().into(holder.vdeo_img);
        // Set in both branches so a recycled cell shows only its own selection state.
        holder.lyt_checked.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
        holder.lyt_parent.setOnClickListener(view ->
                onClickListener.onItemClick(view, status, holder.getAdapterPosition()));
        holder.lyt_parent.setOnLongClickListener(view -> {
            onClickListener.onItemLongClick(view, status, holder.getAdapterPosition());
            // Returning true consumes the long press so no tap event follows.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list; an empty folder gives zero cells.
        return videoList.size();
    }
}
