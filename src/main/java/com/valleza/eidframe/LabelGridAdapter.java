/*
 * Adapts two parallel arrays to a grid: position i shows labels[i] with the image imageResIds[i].
 * The count comes from labels alone, so imageResIds needs at least as many entries.
 */
package com.valleza.eidframe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LabelGridAdapter extends BaseAdapter {


    private final int[] imageResIds;
    private Context context;
    private final String[] labels;

    public LabelGridAdapter(Context context, String[] labels, int[] imageResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
        this.labels = labels;
    }

    public int getCount() {
        return labels.length;
    }

    /**
     * There is no per-item object or id here, so callers must work from the position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when the grid supplies one, otherwise inflates gridlayout; either way the
     * text and image are set again, because a recycled view still holds the content of its
     * previous position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        if (convertView == null) {

            gridView = new View(context);
            gridView = inflater.inflate(R.layout.gridlayout, null);

        } else {
            gridView = convertView;
        }
        TextView textView = (TextView) gridView.findViewById(R.id.text);
        ImageView imageView = (ImageView)gridView.findViewById(R.id.image);
        textView.setText(labels[position]);

        imageView.setImageResource(imageResIds[position]);

        return gridView;
    }
}
