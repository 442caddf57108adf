/*
 * Holds one table's id, displayed number and position as the API sends them.
 */
package com.mirotra.customer.core.common.network.dtos;

/** A table of a floor plan, placed in dp from the plan's top left corner. */
public class TableDto {
    public String tableId;
    public String number;
    public int x;
    public int y;
}
