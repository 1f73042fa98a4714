/*
 * Keeps the set of selected positions for the grid adapters and refreshes the affected cells when
 * it changes. Subclasses read isSelected while binding, and fragments use toggle, count, list and
 * clear to drive the selection mode.
 */
package com.dorvaRio.StorySaver.downloadStatus.MyAdopters;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection state per position that ImageAdapter, VideoAdapter and FilesAdapter keep for the
 * fragments' selection mode.
 */
public abstract class SelectionAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Holds only selected positions; toggleSelection deletes a key instead of storing false, so
     * size equals the selected count.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    boolean isSelected(int pos) {
        // Positions that are absent count as unselected.
        return selectedItems.get(pos, false);
    }

    public void toggleSelection(int pos) {
        if (isSelected(pos)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // Rebinding just this cell updates its checkmark.
        notifyItemChanged(pos);
    }

    public int getSelectedItemCount() {
        // Correct because deselected keys are removed, not set to false.
        return selectedItems.size();
    }

    /**
     * Selected positions in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        // keyAt walks keys in sorted order, which is where the ascending order comes from.
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void clearSelections() {
        selectedItems.clear();
        // Any number of cells may have been checked, so every bound cell is refreshed.
        notifyDataSetChanged();
    }
}
