/*
 * Loads an order's review questions from the API once and caches them for the ViewModel's life. It
 * also puts an earlier review's comment and stars into LiveData for the screen. setOrder must run
 * before fetchQuestions, which asks for the review of the stored orderId.
 */
package com.mirotra.customer.core.order.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.dtos.OrderReviewDto;
import com.mirotra.customer.core.order.network.dtos.OrderReviewQuestionDto;

import java.util.List;

import rx.Single;

/** The review of one order: the server's questions, and the comment and stars given before. */
public class OrderReviewViewModel extends ViewModel {

    public final MutableLiveData<String> notes = new MutableLiveData<>();
    public final MutableLiveData<Integer> rating = new MutableLiveData<>();
    private String orderId;
    private boolean editable;
    private List<OrderReviewQuestionDto> questions;

    public void setOrder(String orderId, boolean editable) {
        this.orderId = orderId;
        this.editable = editable;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isEditable() {
        return editable;
    }

    /** The questions, loaded once unless {@code reload}; a given review fills the comment and stars. */
    public Single<List<OrderReviewQuestionDto>> fetchQuestions(boolean reload) {
        if (questions != null && !reload) {
            // The cached list is returned without a request; reload forces a new one.
            return Single.just(questions);
        }
        return Application.getInstance().getApi().getReview(orderId).map(review -> {
            // A vote above zero means a review was already given; otherwise notes and rating keep
            // their values.
            if (review.vote > 0) {
                // The map runs on the thread the API emits on, and setValue needs the main thread.
                notes.setValue(review.comment);
                rating.setValue(review.vote);
            }
            // Cached only after a successful answer, so a failed request leaves the next call to
            // try again.
            questions = review.questions;
            return questions;
        });
    }

    public Single<PosBaseResponse> submitReview(OrderReviewDto review) {
        // Sent as given; the cached questions and the LiveData stay unchanged.
        return Application.getInstance().getApi().submitReview(review);
    }
}
