/*
 * Builds one button per table of a floor plan, placed by margins from the plan's dp coordinates. A
 * button is disabled when a reservation names its table, and taps go to the host. Each button's
 * tag holds its table id, which setSelectedTableId matches later to mark the chosen table.
 */
package com.mirotra.customer.core.common.views.floorplan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mirotra.customer.core.common.misc.BaseHost;
import com.mirotra.customer.core.common.network.dtos.FloorPlanDto;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.order.network.dtos.ReservationDto;

import java.util.List;

/** A floor plan's tables at their places; a free table is tapped to choose it, a taken one is off. */
public class FloorplanParentView extends FrameLayout {

    public FloorplanParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloorplan(FloorPlanDto plan, BaseHost host, List<ReservationDto> reservations) {
        // Clears the previous plan's buttons first, so a null plan leaves the view empty.
        removeAllViews();
        if (plan == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (TableDto table : plan.tables) {
            Button button = new Button(getContext());
            button.setText(table.number);
            button.setTag(table.tableId);
            // Scans the reservations for each table; a null list leaves every table free.
            button.setEnabled(!isReserved(table, reservations));
            button.setOnClickListener(v -> host.selectTable(plan, table));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Converts dp to px by truncation; for example, x 30 at density 2.625 places the
            // button at 78 px.
            params.leftMargin = (int) (table.x * density);
            params.topMargin = (int) (table.y * density);
            addView(button, params);
        }
    }

    private static boolean isReserved(TableDto table, List<ReservationDto> reservations) {
        if (reservations != null) {
            for (ReservationDto reservation : reservations) {
                if (table.tableId.equals(reservation.tableId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSelectedTableId(String tableId) {
        for (int i = 0; i < getChildCount(); i++) {
            // A null tableId deselects every table, since equals(null) is false.
            getChildAt(i).setSelected(getChildAt(i).getTag().equals(tableId));
        }
    }
}
