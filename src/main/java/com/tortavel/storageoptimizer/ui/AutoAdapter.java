/*
 * Shows a list of category names as cards inflated from cardview_auto, each with a folder button
 * and a label. onCreateViewHolder inflates the card, and ListViewHolder looks up its button and
 * label once. onBindViewHolder then sets the label text and, for "Videos" and "Audios", swaps the
 * button and corner backgrounds. The constructor keeps the list it is given without copying it, so
 * each bind reads whatever that list holds at that moment.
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

public class AutoAdapter extends RecyclerView.Adapter<AutoAdapter.ListViewHolder> {

    List<String> listItemsList;


    public AutoAdapter(List<String> listItemsList) {

        this.listItemsList = listItemsList;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cardview_auto, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, int position) {
        final String currentItem = listItemsList.get(position);

        // Switching on a null item throws NullPointerException. "Photos", "Zips" and any other
        // text keep the drawables set in the layout.
        switch (currentItem) {
            case "Photos":
                break;
            case "Videos":
                holder.folder.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_baseline_video_library_24));
                holder.itemView.findViewById(R.id.corner).setBackground(holder.itemView.getResources().getDrawable(R.drawable.cornerocean));
                break;
            case "Audios":
                holder.folder.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_baseline_library_music_24));
                holder.itemView.findViewById(R.id.corner).setBackground(holder.itemView.getResources().getDrawable(R.drawable.cornerred));
                break;
            case "Zips":
                break;
        }
        holder.label.setText(currentItem);


    }

    @Override
    public int getItemCount() {
        return listItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type keeps RecyclerView from reusing a holder across
        // positions, so backgrounds changed for "Videos" or "Audios" never appear on another row.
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
