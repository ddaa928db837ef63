/*
 * Shows a RecyclerView list of apps, each described by a map of string keys such as per-language
 * names and "iconUrl". onCreateViewHolder inflates one row layout, and onBindViewHolder hands the
 * map at that position to the holder's bind. bind fills the name and icon, then attaches an
 * AppClickListener that reports the map to the adapter's listener.
 */
package com.dralator.otg.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dralator.otg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.AppViewHolder> {
    private Context context;
    /**
     * Kept by reference, so getItemCount always reads the list's current size.
     */
    private ArrayList<HashMap<String, String>> apps;
    private final OnAppClickListener listener;
    private Glide imageLoader;


    public OurAppsAdapter(Context context, ArrayList<HashMap<String, String>> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OurAppsAdapter.AppViewHolder holder, int position) {
        holder.bind(apps.get(position), listener);
    }

    @NonNull
    @Override
    public OurAppsAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_our_apps, parent, false);
        return new OurAppsAdapter.AppViewHolder(v);
    }

    public interface OnAppClickListener {
        void onAppClick(HashMap<String, String> app);
    }

    /**
     * Not static, so bind can read the adapter's context.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.appName);
            iconView = itemView.findViewById(R.id.appIcon);
        }

        public void bind(final HashMap<String, String> app, final OnAppClickListener listener) {
            // The key is "name" plus the uppercased app language, e.g. a lang string "fr" gives
            // "nameFR"; when the map lacks that key, the "nameEN" value is shown.
            String localizedNameKey = "name" + context.getString(R.string.lang).toUpperCase();
            if (app.containsKey(localizedNameKey)) {
                nameView.setText(app.get(localizedNameKey));
            } else {
                nameView.setText(app.get("nameEN"));
            }
            imageLoader.with(context).load(app.get("iconUrl")).into(iconView);
            // Set again on every bind because a recycled row must report its new app, not the one
            // it showed before.
            itemView.setOnClickListener(new AppClickListener(this, listener, app));

        }
    }
}
