/*
 * Adapts a list of AnotherApp entries into item_another_app rows, each showing an icon, a title
 * and a description. Each row has a button that opens that entry's link with an ACTION_VIEW
 * intent.
 */
package org.ralnerel.mangareader.feature.settings.main.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import java.util.List;

import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.feature.settings.main.model.AnotherApp;

public final class AnotherAppAdapter extends ArrayAdapter<AnotherApp> {
    @NonNull
    @Override // android.widget.ArrayAdapter, android.widget.Adapter, android.widget.BaseAdapter
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup viewGroup) {
        // A recycled row is reused as is; a new one is inflated with attachToRoot false because
        // the list attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_another_app, viewGroup, false);
        }
        AnotherApp item = getItem(position);
        ImageView imageView = convertView.findViewById(R.id.icon);
        TextView titleView = convertView.findViewById(R.id.title);
        TextView desView = convertView.findViewById(R.id.des);
        MaterialButton materialButton = convertView.findViewById(R.id.btn);
        imageView.setImageResource(item.cover);
        titleView.setText(item.title);
        desView.setText(item.des);
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // item's link.
        materialButton.setOnClickListener(v -> {
            // Opens the app's page (its link) in the store or the browser.
            try {
                // If no installed app can handle the parsed link, the exception is swallowed and
                // the tap does nothing.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
            } catch (ActivityNotFoundException ignored) {
            }
        });
        return convertView;
    }

    /**
     * The objects list goes to ArrayAdapter, which serves the getItem lookups in getView.
     */
    public AnotherAppAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }
}
