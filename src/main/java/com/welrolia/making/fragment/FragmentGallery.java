/*
 * Fetches the gallery list from the server each time the view is created and shows it in a
 * vertical RecyclerView through an inner adapter that reads the fragment's list. Tapping an image
 * stacks FragmentFullScreenViewActivity on top. The adapter and showFullScreen both use
 * galleryArrayList and the "gallery/" path prefix, so a change to either must be made in both
 * places.
 */
package com.welrolia.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.Gallery;
import com.welrolia.utils.VolleyPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The company's gallery: each item's image (IMAGE_URL + "gallery/" + path, the placeholder when
 * it has none or fails), title and description. Tapping an image shows it full screen.
 */
public class FragmentGallery extends Fragment {

    View rootview;
    RecyclerView recyclerView;
    /**
     * Starts empty, so the adapter counts zero items. Each reply replaces the whole list rather
     * than appending to it.
     */
    List<Gallery> galleryArrayList = new ArrayList<>();

    public FragmentGallery() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_gallery, container, false);
        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Gallery");
        recyclerView = rootview.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The request sends no parameters. The adapter is attached only inside the reply, so the
        // list stays empty until the reply arrives.
        VolleyPost.post(getActivity(), "getGallery", new HashMap<String, String>(), answer -> {
            galleryArrayList = VolleyPost.list(answer.getJSONArray("result"), Gallery.class);
            recyclerView.setAdapter(new GalleryAdapter());
            // An empty result still gets an adapter, which leaves the list blank, and a toast
            // tells the user there is nothing to show.
            if (galleryArrayList.isEmpty()) {
                Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
            }
        });
        return rootview;
    }

    /** Opens the image full screen over the gallery; Back returns to it. */
    private void showFullScreen(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", "gallery/" + path);
        Fragment fragment = new FragmentFullScreenViewActivity();
        fragment.setArguments(bundle);
        // add rather than replace keeps the gallery view alive underneath. The back-stack entry
        // lets Back pop only the full-screen fragment and return to the gallery as it was.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Rows are recycled, so both branches set the image and the click listener. Otherwise
            // a row reused from an item that had an image would keep its old picture and its old
            // tap target.
            final String path = galleryArrayList.get(position).getFld_gallery_path();
            holder.tvTitle.setText(galleryArrayList.get(position).getFld_gallery_title());
            holder.tvDescription.setText(galleryArrayList.get(position).getFld_gallery_description());
            // A path made only of spaces counts as empty; for example "  " takes the placeholder
            // branch.
            if (path.trim().length() > 0) {
                Picasso.get().load(ClassGlobal.IMAGE_URL + "gallery/" + path).error(R.mipmap.noimage).into(holder.imgGallery);
                holder.imgGallery.setOnClickListener(v -> showFullScreen(path));
            } else {
                // Cancelling stops a load still pending for the row's previous item from landing
                // after the placeholder has been set.
                Picasso.get().cancelRequest(holder.imgGallery);
                holder.imgGallery.setImageResource(R.mipmap.noimage);
                holder.imgGallery.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return galleryArrayList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView imgGallery;
            TextView tvTitle, tvDescription;

            Holder(View itemView) {
                super(itemView);
                imgGallery = itemView.findViewById(R.id.imgGallery);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvDescription = itemView.findViewById(R.id.tvDescription);
            }
        }
    }
}
