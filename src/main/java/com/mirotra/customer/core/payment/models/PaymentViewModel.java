/*
 * Holds the payment screen's values as LiveData for the view to observe. It also keeps two plain
 * fields, the order id and the opened payment, which PaymentPresenter writes and reads between
 * steps. The payer's name and avatar are package-private and exposed only as read-only LiveData,
 * so outside code changes them only through setPayer. The other values are public and set
 * directly.
 */
package com.mirotra.customer.core.payment.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The payment screen's data: who pays whom, for which order, how much and when. */
public class PaymentViewModel extends ViewModel {
    public final MutableLiveData<String> recipientName = new MutableLiveData<>();
    public final MutableLiveData<String> storeAddress = new MutableLiveData<>();
    public final MutableLiveData<String> orderNumber = new MutableLiveData<>();
    public final MutableLiveData<String> previewPrice = new MutableLiveData<>();
    public final MutableLiveData<String> expectingTime = new MutableLiveData<>();
    public final MutableLiveData<String> transTime = new MutableLiveData<>();
    public final MutableLiveData<String> storeLogo = new MutableLiveData<>();
    public final MutableLiveData<String> maskedPan = new MutableLiveData<>();
    final MutableLiveData<String> fromLabel = new MutableLiveData<>();
    final MutableLiveData<String> profileAvatar = new MutableLiveData<>();
    /** The payment the server opened, once the customer pays. */
    public PaymentRef orderRef;
    private String orderId;

    public LiveData<String> getFromLabel() {
        return fromLabel;
    }

    public LiveData<String> getProfileAvatar() {
        return profileAvatar;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** The paying customer: the name and the avatar's image id (either may be null). */
    public void setPayer(String name, String avatarImageId) {
        // Both values are always set together, so a failed profile load clears the name and the
        // avatar at once.
        fromLabel.setValue(name);
        profileAvatar.setValue(avatarImageId);
    }
}
