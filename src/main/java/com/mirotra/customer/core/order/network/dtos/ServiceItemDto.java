/*
 * Gson-mapped service line of an order with id, name, amount and a type that is either delivery or
 * promo item. getDisplayName chooses between the server name and a type string resource. equals
 * and hashCode compare only itemId and type, while isEqualWithAmount also compares the amount.
 */
package com.mirotra.customer.core.order.network.dtos;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class ServiceItemDto {
    public enum ServiceItemType {

        /**
         * The JSON type field carries "1" or "2", mapped to these constants by the annotations.
         */
        @SerializedName("1")
        DELIVERY(R.string.service_type_delivery),
        @SerializedName("2")
        PROMO_ITEM(R.string.service_type_promoItem);

        public final int nameRes;

        ServiceItemType(int nameRes) {
            this.nameRes = nameRes;
        }
    }

    @SerializedName("itemId")
    public String itemId;
    @SerializedName("name")
    public String name;
    @SerializedName("amount")
    public BigDecimal amount;
    @SerializedName("type")
    public ServiceItemType type;

    /**
     * With a null type, an empty name gives the unknown string; DELIVERY always uses its resource
     * and ignores the name; PROMO_ITEM uses the name unless it is empty.
     */
    public String getDisplayName(Context context) {

        if (type == null) {
            return TextUtils.isEmpty(name) ? context.getString(R.string.service_type_unknown) : name;
        }

        if (type == ServiceItemType.DELIVERY) {
            return context.getString(type.nameRes);
        }

        return TextUtils.isEmpty(name) ? context.getString(type.nameRes) : name;
    }

    public boolean isEqualWithAmount(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceItemDto that = (ServiceItemDto) o;

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        // BigDecimal.equals also compares scale, so amounts 1.0 and 1.00 count as different here.
        if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
        return type == that.type;
    }

    /**
     * Name and amount are ignored, so two items that differ only in amount are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceItemDto that = (ServiceItemDto) o;

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, with 31 as the multiplier.
        int result = itemId != null ? itemId.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
