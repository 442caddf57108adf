/*
 * Shows one promo row. bind fills the picture, name and description, and decides whether the row
 * reacts to taps; a tap reports the row's current position to the listener given at construction.
 */
package com.mirotra.customer.core.promo.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.adapters.PromoClickListener;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.store.network.dtos.ImageDto;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A promo row of the promo lists: picture, name and, where given, the description. */
class PromoViewHolder extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final TextView name;
    private final TextView description;
    private final PromoClickListener listener;

    PromoViewHolder(View itemView, PromoClickListener listener) {
        super(itemView);
        this.listener = listener;
        image = itemView.findViewById(R.id.promo_image);
        name = itemView.findViewById(R.id.promo_name);
        description = itemView.findViewById(R.id.promo_description);
    }

    /** A row whose promo is not loaded yet (null name) shows the placeholder and takes no taps. */
    void bind(ImageDto imageDto, String promoName, String promoDescription) {
        // With an image id, the picture loads with the placeholder shown meanwhile and on failure;
        // without one, the placeholder is set outright, so a recycled row never keeps the previous
        // promo's picture.
        if (imageDto != null && imageDto.imageId != null) {
            ImageLoader.load(imageDto.imageId, 300, true).placeholder(R.drawable.promo_placeholder)
                    .error(R.drawable.promo_placeholder).into(image);
        } else {
            ImageLoader.create().resource(R.drawable.promo_placeholder).into(image);
        }
        name.setText(promoName);
        description.setText(promoDescription);
        description.setVisibility(promoDescription != null ? View.VISIBLE : View.GONE);
        // The position is read when the row is tapped, not when it is bound, so it stays right
        // after rows above are inserted or removed; a null listener clears the one a recycled row
        // had.
        itemView.setOnClickListener(promoName != null ? v -> listener.onPromoClick(getAdapterPosition()) : null);
    }
}
