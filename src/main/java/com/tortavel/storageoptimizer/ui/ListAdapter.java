/*
 * Shows a list of names as clickable cards inflated from cardview_list and reports the tapped one
 * through FolderCallBack. Each bind sets the label and attaches a new click listener to the card
 * view, capturing that position's string. A tap passes that string to the callback and then
 * redraws every row.
 */
package com.tortavel.storageoptimizer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavel.storageoptimizer.R;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {

    List<String> listItemsList;
    FolderCallBack folderCallBack;

    public ListAdapter(List<String> listItemsList, FolderCallBack folderCallBack) {

        this.listItemsList = listItemsList;
        this.folderCallBack = folderCallBack;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_list, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, int position) {
        final String currentItem = listItemsList.get(position);

        holder.label.setText(currentItem);

        // This listener replaces any earlier one on the same card, so a rebound row only ever
        // reports its current item.
        holder.itemView.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderCallBack.onSelectFolder(currentItem);
                // Runs after the callback, so every row is bound again and reflects any changes
                // the callback made to the shared list.
                ListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means no holder is shared between positions.
        return position;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {

        public ImageButton folder;
        public TextView label;

        public ListViewHolder(@NonNull View itemView) {
            super (itemView);
            folder = itemView.findViewById(R.id.folder);
            label = itemView.findViewById(R.id.label);
        }
    }

}
