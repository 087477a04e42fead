package com.km.photoblenderui.natureblend.naturebackgrounds.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.km.photoblenderui.natureblend.naturebackgrounds.flickr.Categories;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageUrls;
    private ImageLoader imageLoader;

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        // The library's shared singleton, so its configuration and cache are common to the whole
        // app.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The count follows the list size. Call refresh after changing the list so the pager picks
        // up the change.
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(View view, final int position) {
        final ImageView imageView = new ImageView(context);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        // Each page fills the pager in both directions.
        params.width = ViewPager.LayoutParams.MATCH_PARENT;
        params.height = ViewPager.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);

        imageLoader.displayImage("file://" + imageUrls.get(position), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view2) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view2, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view2, Bitmap loadedImage) {

                // Uses the galleryItems dimensions, not the loaded bitmap. For example, 1200x800
                // switches to CENTER_CROP, while portrait or square entries keep the ImageView
                // default, FIT_CENTER.
                if (Categories.galleryItems.get(position).getWidth() > Categories.galleryItems.get(position).getHeight()) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.invalidate();
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view2) {
            }
        });

        ((ViewPager) view).addView(imageView);

        // The returned view is the key the pager later passes to destroyItem and isViewFromObject.
        return imageView;

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    public void refresh() {
        // Makes the pager call getCount again after imageUrls has changed.
        notifyDataSetChanged();
    }

}
