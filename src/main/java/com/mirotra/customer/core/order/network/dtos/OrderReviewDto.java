/*
 * Carries a whole review: an overall vote, a comment, and per-question answers beside the
 * questions they refer to.
 */
package com.mirotra.customer.core.order.network.dtos;

import java.util.List;

/** The customer's review of an order; the server sends it back with its questions. */
public class OrderReviewDto {
    public String orderId;
    public String comment;
    public int vote;
    public List<OrderReviewAnswerDto> answers;
    public List<OrderReviewQuestionDto> questions;
}
