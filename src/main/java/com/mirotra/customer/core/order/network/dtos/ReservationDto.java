/*
 * Names only the reserved table, by its id.
 */
package com.mirotra.customer.core.order.network.dtos;

/** A table taken on the day asked for. */
public class ReservationDto {
    public String tableId;
}
