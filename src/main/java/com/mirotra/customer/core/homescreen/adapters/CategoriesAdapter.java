/*
 * Binds a list of menu items into square image cards and opens an item's details when its card is
 * tapped. Each card is sized from the pixel size given to the constructor, and a tap passes the
 * constructor's source tag to Navigator.openItem with the tapped item's id. The adapter keeps the
 * caller's list by reference, so binding, counting and clicks all read its current contents.
 */
package com.mirotra.customer.core.homescreen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.homescreen.network.dto.ItemDto;

import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class CategoriesAdapter extends RecyclerView.Adapter {

    private final List<ItemDto> items;
    private final String sourceTag;
    public static final String FRAGMENT_TAG = "MenuItemsAndCategoriesFragment";
    /**
     * Used for both the width and the height of every card.
     */
    private final int imageSize;

    public CategoriesAdapter(List<ItemDto> items, int size, String sourceTag) {
        this.items = items;
        this.imageSize = size;
        this.sourceTag = sourceTag;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.home_screen_categories_img_li, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        final ItemDto item = items.get(position);
        // For example, a size of 200 gives a 200 by 200 card with 16 pixels of margin on every
        // side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
        params.setMargins(16,16,16,16);
        holder.card.setLayoutParams(params);

        // The name and image are bound only when the item, its image and its name are all
        // non-null, and cleared otherwise, since holders are recycled. The image is requested at
        // size 300.
        if (item != null && item.image != null && item.name != null) {
            holder.nameText.setText(item.name);
            ImageLoader.load(item.image.imageId, 300, true).into(holder.image);
        } else {
            holder.nameText.setText(null);
            ImageLoader.create().into(holder.image);
            holder.image.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView image;
        public CardView card;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The listener belongs to the inner class, so it can read the adapter's items and
            // sourceTag directly.
            itemView.setOnClickListener(this::onItemClicked);
            nameText = itemView.findViewById(R.id.categories_name);
            image = itemView.findViewById(R.id.categories_image);
            card  = itemView.findViewById(R.id.categories_card_view_item);
        }

        private void onItemClicked(View v) {
            // The item is looked up by the holder's current position at click time, not at bind
            // time; a holder with no position, while the list is updated, ignores the tap.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            ItemDto item = items.get(position);
            // The tapped item's itemId is sent along with the tag given to the adapter.
            Navigator.openItem(v.getContext(), sourceTag, item.itemId);
        }
    }
}
