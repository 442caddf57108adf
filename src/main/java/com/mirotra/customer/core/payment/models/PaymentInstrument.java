/*
 * Models a payment method for an order: its payment type, processor, display alias and ids. Gson
 * reads it from JSON and Android passes it between components as a Parcelable. Real instruments
 * carry a given id, while placeholders get an id built from a fixed prefix and the payment type's
 * numeric value. The public constructor rejects an empty id and normalises the processor, and the
 * parcel constructor restores the written values unchanged.
 */
package com.mirotra.customer.core.payment.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.models.PaymentProcessorType;
import com.mirotra.customer.core.common.models.Identifiable;
import com.mirotra.customer.core.order.network.dtos.OrderDto;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PaymentInstrument implements Identifiable, Parcelable {

    /**
     * This prefix marks ids made locally rather than supplied from outside; isPlaceholder looks
     * for it.
     */
    private static final String PLACEHOLDER_PREFIX = "com.mirotra.placeholder.";

    /**
     * Gson accepts either the full key or the single-letter alternate when reading, and writes
     * only the full key.
     */
    @SerializedName(alternate = "a", value = "paymentType")
    public final OrderDto.PaymentType paymentType;

    @SerializedName(alternate = "b", value = "processorType")
    public final PaymentProcessorType processorType;

    @SerializedName(alternate = "c", value = "alias")
    public final String alias;

    @SerializedName(alternate = "d", value = "clientSideId")
    public final String clientSideId;

    /**
     * This is the only non-final field, so the default flag can change after construction.
     */
    @SerializedName(alternate = "e", value = "isDefault")
    public boolean isDefault;

    @SerializedName(alternate = "f", value = "instrumentId")
    private final String instrumentId;


    /**
     * Creates a MOBILE-type placeholder with the GEIDEA processor and an alias. Because its id is
     * a placeholder, getIconResource uses the type's icon even though an alias is set.
     */
    public static PaymentInstrument createGeideaInstrument(String alias) {
        return new PaymentInstrument(placeholderId(OrderDto.PaymentType.MOBILE), OrderDto.PaymentType.MOBILE, PaymentProcessorType.GEIDEA, alias, null);
    }

    /**
     * The type is always MOBILE; an empty instrumentId makes the constructor throw.
     */
    public static PaymentInstrument create(
            String instrumentId,
            PaymentProcessorType processorType,
            String alias,
            String clientSideId
    ) {
        return new PaymentInstrument(instrumentId, OrderDto.PaymentType.MOBILE, processorType, alias, clientSideId);
    }

    public static PaymentInstrument createWithType(OrderDto.PaymentType paymentType, PaymentProcessorType processorType) {
        // The id is the prefix plus the type's numeric value, so a value of 3 gives
        // "com.mirotra.placeholder.3".
        return new PaymentInstrument(placeholderId(paymentType), paymentType, processorType, null, null);
    }

    /**
     * A null type is mapped to UNKNOWN so that an id can always be formed.
     */
    private static String placeholderId(OrderDto.PaymentType paymentType) {
        if (paymentType == null) paymentType = OrderDto.PaymentType.UNKNOWN;
        String typeName = String.valueOf(paymentType.getValue());
        return PaymentInstrument.PLACEHOLDER_PREFIX + typeName;
    }

    public PaymentInstrument(
            @NonNull String instrumentId,
            OrderDto.PaymentType paymentType,
            PaymentProcessorType processorType,
            String alias,
            String clientSideId
    ) {
        if (TextUtils.isEmpty(instrumentId)) {
            throw new IllegalArgumentException("instrumentId is a required value");
        }

        this.instrumentId = instrumentId;
        this.paymentType = paymentType;
        this.alias = alias;
        this.clientSideId = clientSideId;
        // isOnlinePayment reads paymentType, so this line must come after that field is set. A
        // null processor, or any type that is not online, stores DISABLED_PROCESSOR; for example,
        // an offline type passed with GEIDEA keeps DISABLED_PROCESSOR.
        this.processorType = processorType == null || !isOnlinePayment() ? PaymentProcessorType.DISABLED_PROCESSOR : processorType;
    }

    public int getIconResource() {
        // Placeholders and instruments without an alias use the payment type's icon; otherwise the
        // icon is looked up from the alias text.
        return (isPlaceholder() || TextUtils.isEmpty(alias) ? paymentType.getIconRes() : DateFormatter.iconResourceFor(alias));
    }

    public String getDisplayName(Context context) {
        // Order of resolving the name:
        //  1.  If has `alias` property - use it.
        //  2.  Else if has `paymentType` - use common name for that type.
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        } else {
            return context.getString(paymentType.getNameRes());
        }
    }

    public String getPaymentLabel(Context context) {
        // The label depends only on whether the payment type is online, not on the processor.
        return isOnlinePayment() ? context.getString(R.string.pay_online) : context.getString(R.string.pay_later);
    }

    @Override
    public String getId() {
        // The empty-id fallback covers instances built from a Parcel, which skip the constructor
        // check.
        return TextUtils.isEmpty(instrumentId) ? placeholderId(paymentType) : instrumentId;
    }

    public boolean isOnlinePayment() {
        return paymentType.isOnline();
    }

    public boolean isPlaceholder() {
        // The check uses contains, so the prefix anywhere in the id marks a placeholder.
        return TextUtils.isEmpty(instrumentId) || instrumentId.contains(PLACEHOLDER_PREFIX);
    }

    @Override
    public String toString() {
        return "{"
                + " \"paymentType\": " + paymentType.getValue()
                + ", \"processorType\": " + processorType.rawValue
                + ", \"isDefault\": " + isDefault
                + " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor below must read the fields in exactly this order.
        dest.writeString(this.instrumentId);
        dest.writeInt(this.paymentType.getValue());
        dest.writeInt(this.processorType.rawValue);
        dest.writeString(this.alias);
        dest.writeString(this.clientSideId);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    /**
     * Values are restored as written, without the empty-id check or the processor normalisation
     * that the public constructor applies.
     */
    protected PaymentInstrument(Parcel in) {
        this.instrumentId = in.readString();
        this.paymentType = OrderDto.PaymentType.fromRawValue(in.readInt());
        this.processorType = PaymentProcessorType.fromRawValue(in.readInt());
        this.alias = in.readString();
        this.clientSideId = in.readString();
        this.isDefault = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PaymentInstrument> CREATOR = new Parcelable.Creator<PaymentInstrument>() {
        @Override
        public PaymentInstrument createFromParcel(Parcel source) {
            return new PaymentInstrument(source);
        }

        @Override
        public PaymentInstrument[] newArray(int size) {
            return new PaymentInstrument[size];
        }
    };
}
