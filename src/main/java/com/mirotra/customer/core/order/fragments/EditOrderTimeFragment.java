/*
 * Lets the customer choose a delivery date and time, or "as soon as possible", and hands the
 * result to the parent's cart. One mutable Calendar, selectedTime, is shared by the date and time
 * pickers, the ASAP switch and the two labels. The picker callbacks either store the pick or, when
 * it lies in the past, check the switch, and checking the switch resets selectedTime to now. Shown
 * times go through getEffectiveOrderTime, which rounds a past or current time up to the next five
 * minutes and writes it back. On Done, submitTime sends null for ASAP or a past time, and
 * otherwise the chosen Date.
 */
package com.mirotra.customer.core.order.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.StyledDatePickerDialog;
import com.mirotra.customer.core.common.utils.DialogThemeHelper;

import java.util.Calendar;
import java.util.Date;

import analytics.Analytics;
import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditOrderTimeFragment extends BaseFragment {

    private static final String TAG = "EditOrderTimeFragment";
    TextView orderDateView;
    TextView orderTimeView;
    SwitchCompat asapSwitch;
    View asapRow;
    /**
     * The single working copy of the order time, read and written by every picker callback, by
     * getEffectiveOrderTime and by submitTime, and replaced with a fresh Calendar whenever ASAP is
     * switched on.
     */
    private Calendar selectedTime;

    private boolean preventAsap;

    /**
     * The time is stored only when non-null; onViewCreated reads a missing entry as 0, which fails
     * its "> 0" check and leaves the screen on ASAP.
     */
    public static EditOrderTimeFragment newInstance(Date selectedTime, String title, boolean preventAsap) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_time);
        if (selectedTime != null) {
            args.putLong("order_date", selectedTime.getTime());
        }
        args.putString("title", title);
        args.putBoolean("prevent_asap", preventAsap);
        EditOrderTimeFragment fragment = new EditOrderTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View mainView) {
        orderDateView = findView(R.id.order_date);
        orderTimeView = findView(R.id.order_time);
        asapSwitch = findView(R.id.order_asapSwitch);
        asapRow = findView(R.id.order_asapRow);

        setClickListener(R.id.order_date, this::onDateClick);
        setClickListener(R.id.order_time, this::onTimeClick);
        setClickListener(R.id.order_asapRow, this::onAsapRowClick);
        setClickListener(R.id.order_timeDone, this::onDoneClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.trackScreen("mirotra.customer.order.deliveryTime");
        Bundle args = getArguments();
        // ASAP stays selected unless the arguments carry a time later than now; a passed-in time
        // that is already over is dropped in favour of the current time.
        boolean asap = true;

        selectedTime = currentTime();

        if (args != null) {
            long orderDateMillis = args.getLong("order_date");
            if (orderDateMillis > 0) {
                Date newTime = new Date(orderDateMillis);
                if (newTime.after(selectedTime.getTime())) {
                    selectedTime.setTime(newTime);
                    asap = false;
                }
            }
            String title = args.getString("title");
            if (!TextUtils.isEmpty(title)) {
                requireActivity().setTitle(title);
            } else {
                requireActivity().setTitle(R.string.edit_time_default_title);
            }
            preventAsap = args.getBoolean("prevent_asap");
        }

        orderDateView.setText(DateFormatter.formatDate(selectedTime.getTime()));
        // A past or current time is shown rounded up, e.g. 14:17 shows as 14:20, and that rounded
        // value is also written back into selectedTime.
        orderTimeView.setText(DateFormatter.formatTime(getEffectiveOrderTime(), false));
        // The listener is attached before setChecked, so that if this call changes the switch
        // state, onAsapChanged runs and refreshes both labels.
        asapSwitch.setOnCheckedChangeListener(this::onAsapSwitchChanged);
        asapSwitch.setChecked(asap);

        // Only the row is hidden and the switch keeps its state, so with no future time submitTime
        // shows the future-date message until a later date or time is picked.
        asapRow.setVisibility(preventAsap ? View.GONE : View.VISIBLE);
    }

    private void onDateClick(View view) {
        showDateDialog();
    }

    private void onTimeClick(View view) {
        showTimePicker();
    }

    private void onAsapRowClick(View view) {
        asapSwitch.setChecked(!asapSwitch.isChecked());
    }

    private void onDoneClick(View view) {
        submitTime();
    }

    private void onAsapSwitchChanged(CompoundButton button, boolean checked) {
        onAsapChanged(checked);
    }

    private void submitTime() {
        Calendar currentDateCalendar = currentTime();
        // ASAP or a time before now is sent as null. When ASAP is not allowed, a toast is shown
        // and nothing is sent.
        final Date effectiveTime = asapSwitch.isChecked() || selectedTime.before(currentDateCalendar) ? null : selectedTime.getTime();

        if (effectiveTime == null && preventAsap) {
            AnalyticsTracker.showMessage(this, R.string.all_toast_shouldBeFutureDate);
            return;
        }
        ((CartHost) getParentFragment()).getCart().setOrderTime(effectiveTime);
    }

    private void showDateDialog() {
        Calendar currentDateCalendar = currentTime();
        // The minimum date is today with hour, minute and second at their calendar minimums
        // (midnight), so today stays selectable and earlier days do not; no maximum is passed.
        currentDateCalendar.set(Calendar.HOUR_OF_DAY, currentDateCalendar.getMinimum(Calendar.HOUR_OF_DAY));
        currentDateCalendar.set(Calendar.MINUTE, currentDateCalendar.getMinimum(Calendar.MINUTE));
        currentDateCalendar.set(Calendar.SECOND, currentDateCalendar.getMinimum(Calendar.SECOND));

        showDatePicker(selectedTime.getTime(), currentDateCalendar.getTime(), null, this::onDateSet);
    }

    private void showTimePicker() {
        Dialog dialog = new TimePickerDialog(requireContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                this::onTimeSet, selectedTime.get(Calendar.HOUR_OF_DAY), selectedTime.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext()));
        showDialog(dialog);
    }

    /**
     * The dialog opens on selectedTime's year, month and day, and the min and max bounds are
     * applied only when non-null.
     */
    private void showDatePicker(Date selectedDate, Date minDate, Date maxDate, DatePickerDialog.OnDateSetListener listener) {
        selectedTime.setTime(selectedDate);
        StyledDatePickerDialog datePickerDialog = new StyledDatePickerDialog(DialogThemeHelper.getDatePickerTheme(getContext()), listener,
                selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.DAY_OF_MONTH), false);

        if (minDate != null) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        }

        if (maxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        showDialog(datePickerDialog);
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only the date changes; hour and minute are kept. E.g. at 14:00 today, a selectedTime of
        // tomorrow 13:00 moved to today becomes today 13:00, which is before now, so ASAP is
        // switched on.
        selectedTime.set(year, month, dayOfMonth);
        Calendar currentTime = currentTime();

        if (selectedTime.before(currentTime)) {
            asapSwitch.setChecked(true);
        } else {
            asapSwitch.setChecked(false);
            orderDateView.setText(DateFormatter.formatDate(selectedTime.getTime()));
        }
    }

    private void onTimeSet(TimePicker timePicker, int hour, int minute) {
        Calendar currentTime = currentTime();
        // Past times are rejected only on today's date; on a later day any hour and minute is
        // accepted. E.g. at 14:30, picking 14:20 today switches ASAP on and discards the pick.
        if (DateFormatter.isSameDay(selectedTime, currentTime)) {
            if (hour < currentTime.get(Calendar.HOUR_OF_DAY) || (hour == currentTime.get(Calendar.HOUR_OF_DAY) && minute < currentTime.get(Calendar.MINUTE))) {
                asapSwitch.setChecked(true);
                return;
            }
        }

        asapSwitch.setChecked(false);
        selectedTime.set(Calendar.HOUR_OF_DAY, hour);
        selectedTime.set(Calendar.MINUTE, minute);
        orderTimeView.setText(DateFormatter.formatTime(getEffectiveOrderTime(), false));
    }

    /**
     * Only switching ASAP on acts here, resetting selectedTime to now and redrawing both labels;
     * switching it off leaves selectedTime as it was.
     */
    private void onAsapChanged(boolean isChecked) {
        if (isChecked) {
            selectedTime = currentTime();
            orderDateView.setText(DateFormatter.formatDate(selectedTime.getTime()));
            orderTimeView.setText(DateFormatter.formatTime(getEffectiveOrderTime(), false));
        }
    }

    /**
     * Each call returns a new Calendar for the current moment, so callers may change it freely.
     */
    private Calendar currentTime() {
        return Calendar.getInstance();
    }

    private Date getEffectiveOrderTime() {
        Calendar currentDateCalendar = currentTime();
        if (selectedTime.after(currentDateCalendar)) {
            return selectedTime.getTime();
        }
        Date now = new Date();
        // The offset is the number of minutes to the next multiple of five. E.g. minute 17 rounds
        // to 20, offset 3; minute 57 rounds to 60, offset 3, which moves into the next hour;
        // minute 0 or 35 gives 0. Seconds are not cleared, so the result carries the current
        // seconds.
        long minutesAwayOffset = roundUpToFiveMinutes(currentDateCalendar.get(Calendar.MINUTE)) > 0 ? roundUpToFiveMinutes(currentDateCalendar.get(Calendar.MINUTE)) - currentDateCalendar.get(Calendar.MINUTE) : 0;
        now.setTime(now.getTime() + (minutesAwayOffset * 60 * 1000));
        // Writing the rounded time back means later reads of selectedTime, including the one in
        // submitTime, see the rounded value.
        selectedTime.setTime(now);

        return now;
    }

    private int roundUpToFiveMinutes(int minute) {
        // Increments until the value is 0 or divisible by five, so for minutes 0 to 59 it recurses
        // at most four times and returns 0 to 60; e.g. 58 steps to 59, then to 60.
        return minute != 0 && minute % 5 != 0 ? roundUpToFiveMinutes(++minute) : minute;
    }
}
