/*
 * Binds news entries into rows with an image, a section label, a title and a publish date, and
 * opens a news details screen on tap. The adapter and every holder share the same list reference,
 * so the row that is tapped is read from the current list by position. A row with no image shows a
 * placeholder drawable.
 */
package com.mirotra.customer.core.homescreen.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.homescreen.network.dto.ContentNewsDto;

import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class NewsAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports no rows, so binding is never reached.
     */
    private final List<ContentNewsDto> newsItems;

    public NewsAdapter(List<ContentNewsDto> newsItems) {
        this.newsItems = newsItems;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.home_screen_news_li, parent, false);
        // Each holder gets the adapter's list, not a copy, so a click looks up the current entry.
        return new NewsViewHolder(view, newsItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNewsItem((NewsViewHolder) holder, position);
    }

    public void bindNewsItem(NewsViewHolder holder, int position) {
        ContentNewsDto item = newsItems.get(position);

        // The title, the section label and the date are set only when the item has a non-null
        // name, and cleared otherwise, since holders are recycled.
        if (item != null && item.name != null) {
            holder.titleText.setText(item.name);
            holder.newsTextUpper.setText(R.string.homescreen_news);
            holder.dateText.setText(DateFormatter.formatDate(item.publishDate));
        } else {
            holder.titleText.setText(null);
            holder.newsTextUpper.setText(null);
            holder.dateText.setText(null);
        }

        if (item != null && item.image != null) {
            // The same drawable serves as the loading placeholder, the error image and the image
            // for entries without one, so every row keeps a consistent look.
            ImageLoader.load(item.image.imageId, 300, true).placeholder(R.drawable.news_title_placeholder).error(R.drawable.news_title_placeholder).into(holder.image);
        } else {
            ImageLoader.create().resource(R.drawable.news_title_placeholder).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return (newsItems != null) ? newsItems.size() : 0;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView newsTextUpper;
        ImageView image;
        TextView dateText;

        public NewsViewHolder(View view, List<ContentNewsDto> items) {
            super(view);
            view.setOnClickListener(v -> onNewsClicked(items, view, v));
            image = view.findViewById(R.id.homescreen_news_image);
            newsTextUpper = view.findViewById(R.id.news_text_upr);
            titleText = view.findViewById(R.id.homescreen_news_title);
            dateText = view.findViewById(R.id.homescreen_news_date);
        }

        private void onNewsClicked(List<ContentNewsDto> newsItems, View view, View v) {
            // A holder without a position is mid-update, and its tap is ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            ContentNewsDto item = newsItems.get(this.getAdapterPosition());
            // The context is cast to Activity, so the list must be inflated with an activity
            // context, which parent.getContext() supplies in onCreateViewHolder.
            Navigator.openNewsDetails((Activity) view.getContext(), item.id, item.name);
        }
    }
}
