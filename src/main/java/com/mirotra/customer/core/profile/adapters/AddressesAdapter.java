/*
 * Lists addresses in a RecyclerView, one row per address with a street line, a details line and a
 * menu button. Taps go to two optional Action1 callbacks. The adapter keeps the caller's list
 * itself rather than a copy, so a caller that changes the list must notify the adapter.
 */
package com.mirotra.customer.core.profile.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.models.Address;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The profile's addresses: a row opens the address, its menu button offers actions on it. */
public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.AddressHolder> {

    private final LayoutInflater inflater;
    private final List<Address> addresses;
    private Action1<Address> onAddressClick;
    private Action1<Address> onAddressMenu;

    public AddressesAdapter(Context context, List<Address> addresses) {
        this.inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    public void setOnAddressClickListener(Action1<Address> listener) {
        onAddressClick = listener;
    }

    public void setOnAddressMenuListener(Action1<Address> listener) {
        onAddressMenu = listener;
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressHolder(inflater.inflate(R.layout.profile_li_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
        Address address = addresses.get(position);
        holder.title.setText(address.address);
        List<String> details = new ArrayList<>();
        // Only non-empty parts join the details line. City "Kazan", an empty country and zip
        // "420000" give "Kazan, 420000"; all empty gives a blank line.
        for (String part : new String[]{address.city, address.country, address.zip}) {
            if (!TextUtils.isEmpty(part)) {
                details.add(part);
            }
        }
        holder.details.setText(TextUtils.join(", ", details));
        // The listener field is read at tap time, so a listener set after binding still works, and
        // a null listener makes the tap do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onAddressClick != null) {
                onAddressClick.call(address);
            }
        });
        holder.menu.setOnClickListener(v -> {
            if (onAddressMenu != null) {
                onAddressMenu.call(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Caches the row's three views so binding does not look them up again.
     */
    static class AddressHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;
        final View menu;

        AddressHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.address_title);
            details = itemView.findViewById(R.id.address_details);
            menu = itemView.findViewById(R.id.address_menu);
        }
    }
}
