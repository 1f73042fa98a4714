/*
 * Binds saved files to grid cells, showing a play icon on videos and a checkmark on selected
 * positions. Clicks are forwarded to the listener set by the caller, and selection state comes
 * from SelectionAdapter.
 */
package com.dorvaRio.StorySaver.downloadStatus.MyAdopters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ItemViewHolder;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;
import com.dorvaRio.StorySaver.downloadStatus.R;

import java.util.List;

/**
 * Grid of saved images and videos; videos show the play icon.
 */
public class FilesAdapter extends SelectionAdapter {

    private final List<ModelStatusClass> savedFilesList;
    private final Context context;
    /**
     * Must be set before the first tap, because the click lambdas call it without a null check.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onItemClick(View view, ModelStatusClass file, int pos);

        void onItemLongClick(View view, ModelStatusClass file, int pos);
    }

    /**
     * The given context is used for every Glide load in onBindViewHolder.
     */
    public FilesAdapter(Context context, List<ModelStatusClass> savedFilesList) {
        this.savedFilesList = savedFilesList;
        this.context = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ModelStatusClass status = savedFilesList.get(position);
        // centerCrop fills the square cell and trims whatever overflows; Glide loads video files
        // as frame thumbnails.
        Glide.with(context).load(status.getFile()).centerCrop().into(holder.save_thumbnails);
        // Both branches set visibility, so a recycled cell never keeps the icon from its previous
        // file.
        holder.play_icons.setVisibility(status.isVideo() ? View.VISIBLE : View.GONE);
        // Reflects toggleSelection, whose notifyItemChanged rebinds this cell.
        holder.lyt_checked_save.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
        holder.lyt_parent_save.setOnClickListener(view ->
                onClickListener.onItemClick(view, status, holder.getAdapterPosition()));
        holder.lyt_parent_save.setOnLongClickListener(view -> {
            onClickListener.onItemLongClick(view, status, holder.getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return savedFilesList.size();
    }
}
