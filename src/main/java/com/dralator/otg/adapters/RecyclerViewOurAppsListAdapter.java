/*
 * Shows a list of app entries in a RecyclerView, where each entry is a string map. Each row shows
 * a name in the app's language and an icon loaded from the entry's "iconUrl" through Glide. A tap
 * on a row hands that row's whole map to the listener given to the constructor. The list is kept
 * by reference, and rows are read from it by position.
 */
package com.dralator.otg.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralator.otg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewOurAppsListAdapter extends RecyclerView.Adapter<RecyclerViewOurAppsListAdapter.RecyclerHolderOurAppsListAdapter> {

    private ArrayList<HashMap<String, String>> ourAppsList;
    private Context context;
    private Glide glide;
    /**
     * One listener is shared by every row; it is handed to each holder on every bind.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(HashMap<String,String> item);
    }

    public RecyclerViewOurAppsListAdapter(Context context, ArrayList<HashMap<String, String>> ourAppsList, OnItemClickListener listener) {
        this.context = context;
        this.ourAppsList = ourAppsList;
        this.listener = listener;
    }

    @Override
    public RecyclerHolderOurAppsListAdapter onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_our_apps, parent, false);

        return new RecyclerHolderOurAppsListAdapter(v);
    }

    @Override
    public void onBindViewHolder(RecyclerHolderOurAppsListAdapter holder, int position) {
        // The position indexes straight into the list held by this adapter, so the list must not
        // shrink between getItemCount and binding.
        holder.bind(ourAppsList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return ourAppsList.size();
    }


    public class RecyclerHolderOurAppsListAdapter extends RecyclerView.ViewHolder {

        private TextView appName;
        private ImageView imageView;

        public RecyclerHolderOurAppsListAdapter(View v) {
            super(v);

            appName = (TextView) v.findViewById(R.id.appName);
            imageView = (ImageView) v.findViewById(R.id.appIcon);
        }

        public void bind(final HashMap<String,String> apkItem, final OnItemClickListener listener) {
            // The key is built from the lang resource, so "fr" gives "nameFR". An entry without
            // that key falls back to "nameEN", and it shows nothing if that key is missing too.
            String iso = "name" + context.getString(R.string.lang).toUpperCase();
            if (apkItem.containsKey(iso)) {
                appName.setText(apkItem.get(iso));
            } else {
                appName.setText(apkItem.get("nameEN"));
            }
            glide.with(context).load(apkItem.get("iconUrl")).into(imageView);

            // Holders are recycled, so the click handler is set again on each bind. It captures
            // the item bound last, which makes a tap always report the row that is currently
            // shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(apkItem);
                }
            });
        }

    }

}
