/*
 * Holds a floor plan from the API and looks up one of its tables by number or by id.
 */
package com.mirotra.customer.core.common.network.dtos;

import java.util.List;

/** A room of the store with its tables. */
public class FloorPlanDto {
    public String planId;
    public String name;
    public List<TableDto> tables;

    /** The table with the number, or with the id when {@code byId}; null if the plan has none. */
    public TableDto findTable(String key, boolean byId) {
        // Scans in order and returns the first match, so a duplicate number yields the earliest
        // table. tables and key must be non-null.
        for (TableDto table : tables) {
            if (key.equals(byId ? table.tableId : table.number)) {
                return table;
            }
        }
        return null;
    }
}
