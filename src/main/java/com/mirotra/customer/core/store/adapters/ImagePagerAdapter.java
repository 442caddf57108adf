/*
 * Shows one picture per page. Each page is a new ImageView added to the pager's container, and the
 * view itself serves as the page's key.
 */
package com.mirotra.customer.core.store.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.mirotra.customer.core.common.helpers.ImageLoader;

import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A menu item's pictures, one a page. */
public class ImagePagerAdapter extends PagerAdapter {

    private final List<String> imageIds;

    public ImagePagerAdapter(List<String> imageIds) {
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Transparent while loading, so nothing shows before the picture arrives.
        ImageLoader.load(imageIds.get(position), 300, true).placeholder(R.color.transparent).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key returned by instantiateItem is the view, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough because the key and the page view are the same object.
        return view == object;
    }
}
