/*
 * Binds each FlickrPhoto to a grid cell inflated from the given layout, putting the title in a
 * text view and loading the thumbnail URL into an image view through ImageLoader. Recycled cells
 * keep a ViewHolder in their tag, so the child views are looked up only once, when a cell is first
 * inflated.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photoblenderui.R;

import java.util.ArrayList;

public class FlickrRowAdapter extends ArrayAdapter<FlickrPhoto> {

    /**
     * One loader per adapter. ActivityFlickerResult builds a new adapter for each search, so each
     * search also gets a new loader.
     */
    public ImageLoader imageLoader;
    private ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();
    private int layoutRes;
    private Context context;

    /**
     * @param context   Context of Activity
     * @param resource  Layout resource id of a row
     * @param photoList List of photos
     */
    public FlickrRowAdapter(Context context, int resource, ArrayList<FlickrPhoto> photoList) {
        super(context, resource, photoList);
        imageLoader = new ImageLoader(context);
        layoutRes = resource;
        this.context = context;
        // The same list object the caller holds, so positions here match the caller's positions.
        this.photos = photoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            // The context must be an Activity because it is cast here. ActivityFlickerResult
            // passes itself.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.title = row.findViewById(R.id.text);
            holder.thumbnail = row.findViewById(R.id.image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        FlickrPhoto photo = photos.get(position);
        holder.title.setText(photo.getTitle());
        // The cell shows getThumbnailUrl. The download on tap uses getLargeUrl.
        imageLoader.displayImage(photo.getThumbnailUrl(), holder.thumbnail);
        return row;
    }

    static class ViewHolder {
        TextView title;
        ImageView thumbnail;
    }
}
