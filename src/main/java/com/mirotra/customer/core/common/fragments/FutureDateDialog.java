/*
 * Lets the customer pick the day a store's menu is shown for, or return to the current menu.
 * newInstance packs the store's MenuDate and a title into the fragment arguments. bindViews reads
 * them back, limits the picker to today onward and preselects the stored day. Both buttons end in
 * choose, which stores the day (null for now) in the MenuRepository instance under the store's id,
 * closes this screen and asks the parent fragment to refresh.
 */
package com.mirotra.customer.core.common.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mirotra.customer.core.base.fragments.BaseFragment;

import java.util.Calendar;

import kh.MenuRepository;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import views.MenuView;

/** Picks the day whose menu the store shows, from today on; the parent menu then shows it. */
public class FutureDateDialog extends BaseFragment {

    /**
     * The MenuDate travels as a Serializable in the arguments and is read back in bindViews, so
     * the dialog keeps it when the fragment is re-created.
     */
    public static FutureDateDialog newInstance(MenuRepository.MenuDate menuDate, String title) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.common_f_future_date);
        args.putSerializable("menu_date", menuDate);
        args.putString("title", title);
        FutureDateDialog dialog = new FutureDateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void bindViews(View view) {
        MenuRepository.MenuDate menuDate = (MenuRepository.MenuDate) requireArguments().getSerializable("menu_date");
        ((TextView) findView(R.id.futureDate_title)).setText(requireArguments().getString("title"));
        DatePicker picker = findView(R.id.futureDate_picker);
        // Days before today are disabled in the picker.
        picker.setMinDate(System.currentTimeMillis() - 1000);
        // A null date stands for "now", so the picker keeps its default of today.
        if (menuDate.date != null) {
            Calendar selected = Calendar.getInstance();
            selected.setTime(menuDate.date);
            picker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        }
        // Passing null selects the current menu rather than a fixed day.
        setClickListener(R.id.futureDate_now, v -> choose(menuDate, null));
        setClickListener(R.id.futureDate_ok, v -> {
            // getInstance starts at the current moment and set replaces only year, month and day,
            // so the chosen Date keeps the current time of day; picking the 5th at 14:10 gives the
            // 5th at 14:10.
            Calendar day = Calendar.getInstance();
            day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            choose(menuDate, day.getTime());
        });
    }

    /**
     * popBackStack is queued rather than run at once, so the parent fragment is still reachable on
     * the next line; a parent that is not a MenuView throws ClassCastException.
     */
    private void choose(MenuRepository.MenuDate menuDate, java.util.Date date) {
        MenuRepository.getInstance().setSelectedDate(menuDate.storeId, date);
        getParentFragmentManager().popBackStack();
        ((MenuView) requireParentFragment()).onMenuRefresh();
    }
}
