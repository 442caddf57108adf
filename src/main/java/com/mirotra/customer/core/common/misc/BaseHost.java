package com.mirotra.customer.core.common.misc;

import com.mirotra.customer.core.common.network.dtos.FloorPlanDto;
import com.mirotra.customer.core.common.network.dtos.TableDto;

/** The screen that takes the table chosen on a floor plan. */
public interface BaseHost {
    /** The plan may be null when the table was found by its number alone. */
    void selectTable(FloorPlanDto plan, TableDto table);
}
