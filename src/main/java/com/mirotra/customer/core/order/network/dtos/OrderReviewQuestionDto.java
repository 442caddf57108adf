/*
 * Pairs a question's id and text with its rating, which may be null.
 */
package com.mirotra.customer.core.order.network.dtos;

/** A question the chain asks in a review, with the stars given to it. */
public class OrderReviewQuestionDto {
    public String questionId;
    public Integer vote;
    public String text;
}
