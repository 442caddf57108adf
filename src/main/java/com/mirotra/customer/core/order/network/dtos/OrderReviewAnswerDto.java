/*
 * Carries one rating keyed by question id, sent as an answer.
 */
package com.mirotra.customer.core.order.network.dtos;

/** The stars given to one of the review's questions; null when not rated. */
public class OrderReviewAnswerDto {
    public String questionId;
    public Integer vote;
}
