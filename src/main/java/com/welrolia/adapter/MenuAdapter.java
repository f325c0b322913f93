/*
 * Lists plain menu strings in a RecyclerView, one list_item_menu row per entry with the string as
 * its text; this adapter attaches no click handling to its rows.
 */
package com.welrolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.R;

import java.util.List;

/**
 * The entries of the menu list, one text row each.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> {

    private final Context context;
    private final List<String> listMenu;

    public MenuAdapter(Context context, List<String> listMenu) {
        this.context = context;
        this.listMenu = listMenu;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Row text is the string at the same index, so the rows follow the list's order as given.
        holder.tvMenuName.setText(listMenu.get(position));
    }

    @Override
    public int getItemCount() {
        return listMenu.size();
    }

    /**
     * Holds the looked-up text view so a rebind does not search the row layout again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvMenuName;

        MyViewHolder(View itemView) {
            super(itemView);
            tvMenuName = itemView.findViewById(R.id.tvMenuName);
        }
    }
}
