/*
 * Shows the venue's floor plans so a table can be picked, with each plan's reservations overlaid,
 * a reservation date label and a QR scanner that selects a table by its scanned number. The host
 * is the parent's order presenter, reached through CartHost and used as a FloorPlanHost, which
 * supplies the plans, the reservations keyed by plan id and the reservation date.
 * refreshReservationDate loads plans and reservations together. showFloorPlans then shows the
 * empty view when there are no plans, opens a single plan directly, or lists rooms to choose from.
 * onViewCreated sets the host and state controller, so it must run before any refresh.
 */
package com.mirotra.customer.core.order.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.misc.BaseHost;
import com.mirotra.customer.core.common.misc.qr.QrScanner;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.dtos.FloorPlanDto;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.common.utils.Helper;
import com.mirotra.customer.core.common.views.floorplan.FloorplanParentView;
import com.mirotra.customer.core.order.adapters.RoomAdapter;
import com.mirotra.customer.core.order.network.dtos.ReservationDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import analytics.Analytics;
import callbacks.QrScannerCallback;
import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

public class FloorPlanFragment extends BaseFragment {
    public static final String TAG = "FloorPlanFragment";
    private static final String TABLE_ID = "table_id";
    private static final String HAS_DATE = "is_order_has_date";
    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    FloatingActionButton scanQrButton;
    private RecyclerView floorplanList;
    private FloorplanParentView floorplanView;
    private LoadingStateController stateController;
    private TextView dateView;

    private FloorPlanHost floorPlanHost;

    private RoomAdapter roomAdapter;
    /**
     * Read from the arguments and passed to the plan view and the room adapter to mark the current
     * table.
     */
    private String selectedTableId;
    /**
     * Read from the arguments; decides whether the date label is shown.
     */
    private boolean hasDate;
    /**
     * Set at the end of onViewCreated. While it is null, scan clicks and permission grants do not
     * start the scanner.
     */
    private QrScannerCallback qrCallback;

    private void onDateClick(View v) {
        ((CartHost) getParentFragment()).getOrderPresenter().openReservationDatePicker();
    }

    /**
     * Nothing happens when no table number can be extracted from the scanned text. Plans are
     * searched in list order, and only the first plan containing a match selects its table,
     * because of the break.
     */
    private void showTablesForNumber(@NonNull String number, @NonNull List<FloorPlanDto> floorplans) {
        String tableNumber = Helper.extractTableNumber(number);
        if (tableNumber == null) {
            return;
        }
        for (FloorPlanDto floorplan: floorplans) {
            TableDto table = floorplan.findTable(tableNumber, false);
            if (table != null) {
                floorPlanHost.selectTable(null, table);
                break;
            }
        }

    }

    /**
     * Returns true at once. The plans arrive later through the subscription, which has no
     * observeOn, and load errors are only logged.
     */
    private Boolean fetchFloorPlan(String number) throws Exception {
        floorPlanHost.getFloorPlans()
                .subscribe(floorplans -> showTablesForNumber(number, floorplans), ErrorLogger::log);
        return true;
    }

    /**
     * fromCallable defers the fetch until the Single is subscribed to, which the QR callback does
     * immediately.
     */
    private Single<Boolean> createFetchTask(final String number) {
        return Single.fromCallable(() -> fetchFloorPlan(number));
    }

    /**
     * When permission is already granted the scanner starts directly. Otherwise permission is
     * requested, and the scanner starts from onRequestPermissionsResult once it is granted.
     */
    private void onScanQrClick(View v) {
        if (ContextCompat.checkSelfPermission(Application.getInstance().getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (qrCallback == null) {
                return;
            }
            new QrScanner(this, true, 0, qrCallback).start();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View view) {
        floorplanView = findView(R.id.order_floorplanParent);
        floorplanList = findView(R.id.order_floorplanList);
        dateView = findView(R.id.reservation_date_picker);
        scanQrButton = findView(R.id.scan_qr_button);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // One permission is requested, so exactly one granted result is expected. An empty
            // result array, as on a cancelled request, is treated as a denial and a message is
            // shown.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (qrCallback == null) {
                    return;
                }
                new QrScanner(this, true, 0, qrCallback).start();
            } else {
                AnalyticsTracker.showMessage(requireActivity(), getString(R.string.camera_permission_is_not_granted));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.order.tables");

        // The parent must implement CartHost, or this cast throws.
        floorPlanHost = ((CartHost) getParentFragment()).getOrderPresenter();

        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedTableId = bundle.getString(TABLE_ID);
            hasDate = bundle.getBoolean(HAS_DATE);
        }

        // Four states: loading, the plan view as content, an empty view, and the room list as the
        // additional view used when there are several rooms.
        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.order_floorplanParent))
                .emptyView(view.findViewById(R.id.empty_ui))
                .additionalView(view.findViewById(R.id.order_floorplanList))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(floorplanList.getContext(),
                layoutManager.getOrientation());

        floorplanList.setLayoutManager(layoutManager);
        floorplanList.addItemDecoration(verticalDecoration);

        // Needs stateController and floorPlanHost, so it must follow their setup above.
        refreshReservationDate();

        dateView.setOnClickListener(this::onDateClick);

        // The label is shown only when the order has a date.
        dateView.setVisibility(hasDate ? View.VISIBLE : View.GONE);

        // The scanned value arrives untyped and is cast to String; the lookup runs once subscribed.
        qrCallback = number -> createFetchTask((String) number).subscribe();

        scanQrButton.setOnClickListener(this::onScanQrClick);
    }

    /**
     * Public so the date can be reloaded after it changes. A null date shows the
     * as-soon-as-possible text. zipWith waits for both plans and reservations; a failure in either
     * goes to onLoadError. Results are observed on the main thread because they update views.
     */
    public void refreshReservationDate() {
        stateController.showLoading();

        // need to format date string for view
        Date reservationDate = floorPlanHost.getReservationDate();
        if (reservationDate != null) {
            dateView.setText(getString(R.string.orderDetails_title_reserveOn, DateFormatter.formatDate(reservationDate)));
        } else {
            dateView.setText(R.string.delivery_asap);
        }

        floorPlanHost.getFloorPlans()
                .zipWith(floorPlanHost.getReservations(), (floorplans, reservations) -> new Pair<>(floorplans, reservations))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onFloorPlanData,
                        this::onLoadError
                );
    }

    private void onFloorPlanData(Pair<List<FloorPlanDto>, Map<String, List<ReservationDto>>> data) {
        showFloorPlans(data.first, data.second);
    }

    /**
     * After an error the message is shown and the plan view is made visible rather than the empty
     * view; nothing is shown when the fragment is not ready.
     */
    private void onLoadError(Throwable error) {
        ErrorLogger.log(error);
        if (isFragmentReady()) {
            showError(ErrorMessages.getErrorMessage(error, this));
            stateController.showContent();
        }
    }

    public static FloorPlanFragment newInstance(String tableId, boolean isHasDate) {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.order_f_floorplan);
        bundle.putString(TABLE_ID, tableId);
        bundle.putBoolean(HAS_DATE, isHasDate);

        FloorPlanFragment fragment = new FloorPlanFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Used when a room is tapped in the list. It switches from the room list to the plan view and
     * looks up that room's reservations by its plan id.
     */
    private void showFloorPlan(FragmentActivity activity, Map<String, List<ReservationDto>> reservations, FloorPlanDto room) {
        if (activity != null) {
            activity.setTitle(R.string.title_select_table);
        }

        // reservations may be null, and then the plan is shown without them.
        floorplanView.setFloorplan(room, floorPlanHost, (reservations == null) ? null : reservations.get(room.planId));
        floorplanView.setSelectedTableId(selectedTableId);

        stateController.showContent();
    }

    /**
     * Three outcomes: null or empty plans show the empty view, one plan opens directly without the
     * list, and two or more show the room list.
     */
    private void showFloorPlans(List<FloorPlanDto> rooms, Map<String, List<ReservationDto>> roomReservations) {
        if (!isFragmentReady()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (rooms == null || rooms.isEmpty()) {
            if (activity != null) {
                activity.setTitle(R.string.title_select_room);
            }
            stateController.showEmpty();
            return;
        }

        if (rooms.size() == 1) {
            if (activity != null) {
                activity.setTitle(R.string.title_select_table);
            }

            final FloorPlanDto room = rooms.get(0);
            floorplanView.setFloorplan(room, floorPlanHost, (roomReservations == null) ? null : roomReservations.get(room.planId));
            floorplanView.setSelectedTableId(selectedTableId);

            stateController.showContent();
            return;
        }

        if (activity != null) {
            activity.setTitle(R.string.title_select_room);
        }

        // The plan view is cleared before the list is shown, so no previously opened room remains
        // behind it.
        floorplanView.setFloorplan(null, floorPlanHost, null);

        roomAdapter = new RoomAdapter(getContext(), rooms, selectedTableId, roomReservations);
        // The lambda holds the activity and reservation map from this load, and a tap opens that
        // room's plan.
        roomAdapter.setOnRoomClickListener((room) -> { showFloorPlan(activity, roomReservations, room); });
        floorplanList.setAdapter(roomAdapter);

        stateController.showAdditional();
    }

    /**
     * Contract the presenter meets for this screen: plans, reservations keyed by plan id, and the
     * chosen reservation date, which may be null.
     */
    public interface FloorPlanHost extends BaseHost {
        Single<List<FloorPlanDto>> getFloorPlans();
        Single<Map<String, List<ReservationDto>>> getReservations();

        Date getReservationDate();
    }
}
