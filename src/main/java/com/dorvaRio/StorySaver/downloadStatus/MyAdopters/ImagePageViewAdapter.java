/*
 * Supplies pager pages that each are a single ImageView loaded from a ModelStatusClass file. The
 * view serves as the page key, so isViewFromObject compares identity and destroyItem removes that
 * same view.
 */
package com.dorvaRio.StorySaver.downloadStatus.MyAdopters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dorvaRio.StorySaver.downloadStatus.HelperClass.ModelStatusClass;

import java.util.List;

/**
 * One full-screen page per file, each image scaled to fit the screen size it is given.
 */
public class ImagePageViewAdapter extends PagerAdapter {

    private final Context context;
    private final List<ModelStatusClass> imagesList;
    /**
     * Note the constructor takes height before width, while Glide's override below takes width
     * first.
     */
    private final int screenHeight;
    private final int screenWidth;

    public ImagePageViewAdapter(Context context, List<ModelStatusClass> imagesList, int screenHeight, int screenWidth) {
        this.context = context;
        this.imagesList = imagesList;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // override decodes at no more than the screen size, and fitCenter keeps the aspect ratio;
        // for example, a 2000×1000 image on a 1080×1920 screen ends up about 1080×540.
        Glide.with(context).load(imagesList.get(position).getFile())
                .override(screenWidth, screenHeight).fitCenter().into(imageView);
        // The pager requires the page to be added to the container here; the returned view is the
        // key passed to destroyItem.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view that instantiateItem returned is how off-screen pages are released.
        container.removeView((View) object);
    }
}
