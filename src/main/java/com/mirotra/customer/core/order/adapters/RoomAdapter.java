/*
 * Shows one row per floor-plan room, with its name and its count of free tables, and marks the row
 * whose room holds the chosen table. The rooms, the chosen table id and the reservations map are
 * fixed at construction, so new data needs a new adapter. Taps go to the listener given to
 * setOnRoomClickListener, which has to be set before a row is tapped.
 */
package com.mirotra.customer.core.order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.network.dtos.FloorPlanDto;
import com.mirotra.customer.core.order.network.dtos.ReservationDto;

import java.util.List;
import java.util.Map;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.functions.Action1;

/** The store's rooms with their free tables; the room of the chosen table is marked. */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomHolder> {

    private final Context context;
    private final List<FloorPlanDto> rooms;
    private final String selectedTableId;
    /**
     * Keyed by planId; the size of each list is what gets taken off that room's table count. A
     * null map counts every table as free.
     */
    private final Map<String, List<ReservationDto>> reservations;
    private Action1<FloorPlanDto> onRoomClick;

    public RoomAdapter(Context context, List<FloorPlanDto> rooms, String selectedTableId, Map<String, List<ReservationDto>> reservations) {
        this.context = context;
        this.rooms = rooms;
        this.selectedTableId = selectedTableId;
        this.reservations = reservations;
    }

    public void setOnRoomClickListener(Action1<FloorPlanDto> listener) {
        onRoomClick = listener;
    }

    @NonNull
    @Override
    public RoomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomHolder(LayoutInflater.from(context).inflate(R.layout.order_li_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoomHolder holder, int position) {
        FloorPlanDto room = rooms.get(position);
        List<ReservationDto> taken = reservations == null ? null : reservations.get(room.planId);
        // For example, a room with 10 tables and 3 reservations under its planId shows 7, and a
        // room with no entry in the map shows all 10.
        int free = room.tables.size() - (taken == null ? 0 : taken.size());
        holder.name.setText(room.name);
        // The count chooses the plural form and is also the number formatted into it.
        holder.details.setText(context.getResources().getQuantityString(R.plurals.free_tables, free, free));
        // This is set on every bind, true or false, so a recycled row never keeps the mark of the
        // room it showed before.
        holder.itemView.setSelected(selectedTableId != null && room.findTable(selectedTableId, true) != null);
        holder.itemView.setOnClickListener(v -> onRoomClick.call(room));
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    static class RoomHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        RoomHolder(View view) {
            super(view);
            name = view.findViewById(R.id.line_name);
            details = view.findViewById(R.id.line_details);
        }
    }
}
