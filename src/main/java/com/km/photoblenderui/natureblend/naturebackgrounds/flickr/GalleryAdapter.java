package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photoblenderui.R;

/**
 * Grid adapter for the preset search terms of a category, showing one icon and name per term.
 * names and icons pair index for index.
 */
public class GalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] names;
    private int[] icons;

    /**
     * @param context Context of Activity
     * @param names   Preset terms
     * @param icons   Drawable resource ids, one per term
     */
    public GalleryAdapter(Context context, String[] names, int[] icons) {
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = inflater.inflate(R.layout.gallery_item, parent, false);
        }
        ((ImageView) item.findViewById(R.id.gallery_icon)).setImageResource(icons[position]);
        ((TextView) item.findViewById(R.id.gallery_name)).setText(names[position]);
        return item;
    }
}
