/*
 * Holds the views of one grid cell for a RecyclerView adapter, looked up once when the holder is
 * created so binding can reuse them.
 */
package com.dorvaRio.StorySaver.downloadStatus.HelperClass;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaRio.StorySaver.downloadStatus.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ImageButton save;
    public ImageButton share;
    public ImageView imageView;
    public ImageView vdeo_img;
    public ImageView cb_img;
    public ImageView ivThumbnails;
    public RelativeLayout lyt_checked;
    public RelativeLayout lyt_parent;
    public RelativeLayout lyt_parent_save;
    public ImageView play_icons;
    public ImageView save_thumbnails;
    public RelativeLayout lyt_checked_save;
    public ImageView cb_img_save;
    /**
     * findViewById returns null for any id the inflated layout lacks. When one holder class is
     * bound to different layouts, some fields stay null, and callers must check for that before
     * use.
     */
    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.image);
        vdeo_img = itemView.findViewById(R.id.thumb_nails);
        cb_img = itemView.findViewById(R.id.checkbox);
        ivThumbnails = itemView.findViewById(R.id.ivThumbnail);
        lyt_checked = itemView.findViewById(R.id.lyt_checked);
        lyt_parent = itemView.findViewById(R.id.lyt_parent);
        lyt_parent_save = itemView.findViewById(R.id.lyt_parent_save);
        play_icons = itemView.findViewById(R.id.play_icon);

        // The _save ids have their own fields, separate from the plain thumbnail and checkbox
        // ones, so the two sets can be shown independently.
        save_thumbnails=itemView.findViewById(R.id.thumb_nails_save);
        lyt_checked_save = itemView.findViewById(R.id.lyt_checked_save);
        cb_img_save = itemView.findViewById(R.id.checkbox_save);



    }

}
