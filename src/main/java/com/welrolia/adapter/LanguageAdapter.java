/*
 * Shows a product's languages as a RecyclerView list. Each row, inflated from list_item_language,
 * holds the language text of the ProductLanguage at that position. A tap reports the row's
 * position to the listener, which must look the item up in the same list it passed in. The adapter
 * keeps the caller's list itself, so later changes to it show only after the owner notifies the
 * adapter.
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
import com.welrolia.model.ProductLanguage;

import java.util.ArrayList;

/**
 * One chip per language of a product; a tap tells the listener which one.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyViewHolder> {

    /**
     * Receives the adapter position of the tapped row, not the ProductLanguage itself.
     */
    public interface onLanguageClickListener {
        void onClick(int position);
    }

    private final Context context;
    private final ArrayList<ProductLanguage> listProductLanguage;
    private final onLanguageClickListener listener;

    public LanguageAdapter(Context context, ArrayList<ProductLanguage> listProductLanguage, onLanguageClickListener listener) {
        this.context = context;
        this.listProductLanguage = listProductLanguage;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.tvLanguageName.setText(listProductLanguage.get(position).getLanguage());
        // getAdapterPosition is read when the tap happens rather than capturing position at bind
        // time, so the index stays right after rows move; it can be RecyclerView.NO_POSITION (-1)
        // while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return listProductLanguage.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvLanguageName;

        MyViewHolder(View itemView) {
            super(itemView);
            tvLanguageName = itemView.findViewById(R.id.tvLanguageName);
        }
    }
}
