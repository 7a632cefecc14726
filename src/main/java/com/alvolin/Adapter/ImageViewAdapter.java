/*
 * Pages images inside a ViewPager, taken either from URL strings or from drawable resource ids,
 * and loads each page with Glide. The constructor that was used decides the source: getCount and
 * instantiateItem read images when it is set, and local_image otherwise. Each page view is
 * inflated, added to the container and returned as its own key. isViewFromObject compares that key
 * by identity, and destroyItem removes it.
 */
package com.alvolin.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvolin.Helper.Utils;
import com.alvolin.R;

import java.util.ArrayList;
import java.util.List;

public class ImageViewAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    ArrayList<Integer> local_image;
    List<String> images;
    String type;
    public static int LOOPS_COUNT = 1000;

    public ImageViewAdapter(Context ctx, List<String> images, String type) {
        this.ctx = ctx;
        this.images = images;
        this.type = type;
    }

    public ImageViewAdapter(Activity ctx, ArrayList<Integer> local_image) {
        this.ctx = ctx;
        this.local_image = local_image;
    }

    @Override
    public int getCount() {
        // The page count comes from whichever list the constructor set, with images taking
        // precedence.
        return images != null ? images.size() : local_image.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.row_imageview, container, false);

        ImageView slider_image_1 = view.findViewById(R.id.slider_image_1);

        Boolean is_cache = false;
        Boolean is_circular = false;
        // A local image (the drawable-id constructor) loads through its android.resource URI.
        String url = images != null ? String.valueOf(images.get(position))
                : "android.resource://" + ctx.getPackageName() + "/" + local_image.get(position);
        RequestOptions options = Utils.requstOption(ctx, is_cache, is_circular);

        // Local images have no type and load as still images.
        if ("gif".equals(type)) {
            // Every "webp" in the URL becomes "gif", so ".../a.webp" loads ".../a.gif". Glide then
            // decodes it as an animated GIF and shows the not-found image on error.
            String gif_url = url.replace("webp", "gif");

            Glide.with(ctx).asGif().load(gif_url).error(R.drawable.icon_image_not_found).apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(slider_image_1);
        } else {
            // Still images, including local resources, load with the same options and caching but
            // without an error drawable.
            Glide.with(ctx).load(url).apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(slider_image_1);
        }
        // The pager does not attach pages itself, so the view must be added to the container
        // before it is returned.
        container.addView(view);
        return view;
    }

    /**
     * The cast requires the container to be a ViewPager, and the object to be the view that
     * instantiateItem returned.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
