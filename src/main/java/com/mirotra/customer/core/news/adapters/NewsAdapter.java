/*
 * Shows news items in a list through a base adapter that takes a diff callback and a click
 * listener, with one view type that binds every NewsDto row. The view type inflates the news_li
 * layout for real rows and placeholders alike, and gives each holder the adapter's clickListener.
 * The holder loads the news image or a fallback drawable, sets the title and optional date, and
 * reports a tap to the listener as an adapter position, which the listener turns back into an
 * item.
 */
package com.mirotra.customer.core.news.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.adapters.BaseAdapter;
import com.mirotra.customer.core.base.adapters.BaseViewType;
import com.mirotra.customer.core.common.adapters.OnNewsClickListener;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.news.network.dto.NewsDto;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class NewsAdapter extends BaseAdapter<NewsDto> {

    private static final String TAG = "NewsAdapter";

    /**
     * Rows are matched by id, but their contents count as equal only when both sides are the same
     * object.
     */
    public static final DiffUtil.ItemCallback<NewsDto> DIFF_CALLBACK = new DiffUtil.ItemCallback<NewsDto>() {
        @Override
        @SuppressLint("DiffUtilEquals")
        public boolean areContentsTheSame(@NonNull NewsDto oldItem, @NonNull NewsDto newItem) {
            // Compares references, so a reloaded NewsDto with the same id and the same fields
            // still counts as changed and its row is rebound.
            return oldItem == newItem;
        }

        @Override
        public boolean areItemsTheSame(@NonNull NewsDto oldItem, @NonNull NewsDto newItem) {
            // Objects.equals treats two null ids as the same item instead of throwing.
            return Objects.equals(oldItem.getId(), newItem.getId());
        }
    };

    public NewsAdapter(@NonNull OnNewsClickListener listener) {
        super(DIFF_CALLBACK, listener);
    }

    @NonNull
    @Override
    protected List<BaseViewType> createItemTypes() {
        // A single view type, so every row goes through NewsViewType.
        return Collections.singletonList(new NewsViewType());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private class NewsViewType extends BaseViewType<NewsDto, NewsAdapter.NewsViewHolder> {

        @Override
        public boolean matchesItem(int position, @Nullable Object item) {
            // instanceof is false for null, so a null item never matches this type.
            return item instanceof NewsDto;
        }

        @LayoutRes
        @Override
        public int getLayoutId() {
            return R.layout.news_li;
        }

        @LayoutRes
        @Override
        public int getPlaceholderLayoutId() {
            // Placeholders reuse the real row layout; bind then fills it from a null item.
            return R.layout.news_li;
        }

        @Override
        public void bindViewHolder(@NonNull NewsViewHolder holder, @Nullable NewsDto item) {
            holder.bind(item);
        }

        @NonNull
        @Override
        public NewsViewHolder createViewHolder(@NonNull ViewGroup parent) {
            // NewsAdapter.this reaches the enclosing adapter's listener, because the holder class
            // is static and cannot see it itself.
            return new NewsViewHolder(inflate(parent), NewsAdapter.this.clickListener);
        }
    }

    private static class NewsViewHolder extends RecyclerView.ViewHolder {
        private final OnNewsClickListener listener;
        private final ImageView image;
        private final TextView title;
        private final TextView date;

        public NewsViewHolder(View itemView, OnNewsClickListener listener){
            super(itemView);
            this.listener = listener;
            this.image = itemView.findViewById(R.id.news_image);
            this.title = itemView.findViewById(R.id.news_title);
            this.date = itemView.findViewById(R.id.news_date);
        }

        private void onItemClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and it is passed on unchanged.
            listener.onNewsClick(getAdapterPosition());
        }

        /**
         * A null item gets the placeholder image, a null title, a hidden date and no click
         * listener.
         */
        public void bind(@Nullable NewsDto newsDto) {

            ImageLoader imageLoader;

            if (newsDto != null && newsDto.image != null) {
                imageLoader = ImageLoader.load(newsDto.image, 300, true);
                imageLoader.placeholder(R.drawable.news_title_placeholder).error(R.drawable.news_title_placeholder)
                        .into(image);
            } else {
                // The drawable is set explicitly so a recycled holder does not keep the image of
                // the row it showed before.
                imageLoader = ImageLoader.create();
                imageLoader.resource(R.drawable.news_title_placeholder)
                        .into(image);
            }

            title.setText(newsDto != null ? newsDto.title : null);
            // GONE removes the date from the layout, so a row without a publish date leaves no
            // empty gap.
            if (newsDto != null && newsDto.publishDate != null) {

                date.setText(itemView.getContext().getString(R.string.news_date,
                        DateFormatter.formatDate(newsDto.publishDate, false)));
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }

            // The listener is cleared in the else branch, or a recycled holder would keep
            // reporting taps while showing a placeholder.
            if (newsDto != null && listener != null) {
                itemView.setOnClickListener(this::onItemClick);
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }
}
