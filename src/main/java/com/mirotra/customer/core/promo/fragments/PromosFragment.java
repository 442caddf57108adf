/*
 * Hosts two tabs that swap a child list fragment in one container, and shows the store filter
 * button only with the all-promos tab. The filter button fetches the stores that have promos and
 * opens a single-choice dialog. The choice becomes a store query set on the
 * FilteredPromoViewModel, which reloads the grid. That view model is scoped to this fragment, so
 * every call of viewModel returns the same instance while the fragment lives.
 */
package com.mirotra.customer.core.promo.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.promo.models.FilteredPromoViewModel;
import com.mirotra.customer.core.promo.network.dto.PromoStoreDto;
import com.mirotra.customer.core.store.entity.StoreQuery;
import com.mirotra.customer.core.store.entity.StoreQueryImpl;
import com.mirotra.customer.core.store.network.dtos.PosFilter;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;

import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * The promos screen: a tab of all promos (a grid the customer can narrow to one store) and a tab
 * of the customer's personal promos. The lists' view models live here, so they outlast the tabs.
 */
public class PromosFragment extends BaseFragment implements StoreSelectable {

    /** The field of a promo search that names a store. */
    private static final String STORE_FIELD = "storeId";

    private TabLayout tabs;
    private View filterButton;

    /** @param showPersonal whether the personal promos' tab is the one shown first */
    public static Fragment newInstance(boolean showPersonal) {
        Bundle args = new Bundle();
        // The layout and the starting tab travel in the arguments, so a recreated fragment gets
        // them back.
        args.putInt("layoutIdArg", R.layout.promos_f);
        args.putBoolean("show_personal", showPersonal);
        Fragment fragment = new PromosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        tabs = findView(R.id.promos_tabs);
        filterButton = findView(R.id.promos_filter);
        // The query is read when the button is tapped, so the dialog starts from the filter in
        // force at that moment.
        setClickListener(R.id.promos_filter, v -> openFilters(viewModel().getStoreQuery().getValue()));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBaseActivity().setupToolbar(findView(R.id.app_toolbar));
        requireActivity().setTitle(R.string.tab_promo);
        tabs.addTab(tabs.newTab().setText(R.string.promos_all));
        tabs.addTab(tabs.newTab().setText(R.string.promos_personal));
        boolean personal = requireArguments().getBoolean("show_personal");
        if (personal) {
            // Tab 1 is the personal tab. It is selected before the listener is added, so this
            // selection loads nothing on its own.
            tabs.selectTab(tabs.getTabAt(1));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition() == 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On first creation the starting list is put in the container. After a restore the child
        // fragment manager brings the shown list back, so only the filter button's visibility is
        // set again.
        if (savedInstanceState == null) {
            showList(personal);
        } else {
            filterButton.setVisibility(tabs.getSelectedTabPosition() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    private void showList(boolean personal) {
        filterButton.setVisibility(personal ? View.GONE : View.VISIBLE);
        // replace drops whichever list was shown, so switching tabs always builds a fresh list
        // fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.promos_container, personal
                        ? PersonalPromoListFragment.newInstance() : FilteredPromoListFragment.newInstance())
                .commit();
    }

    private FilteredPromoViewModel viewModel() {
        return new ViewModelProvider(this).get(FilteredPromoViewModel.class);
    }

    /** Offers the stores that have promos, and "all stores"; the choice reloads the grid. */
    @Override
    public void openFilters(StoreQuery query) {
        // The store list is fetched anew each time the filter opens; a failure shows an error
        // message and no dialog.
        addSubscription(Application.getInstance().getApi().getPromoStores().subscribe(
                stores -> showStoreChoice(stores, query),
                error -> showError(ErrorMessages.getErrorMessage(error, this))));
    }

    private void showStoreChoice(List<PromoStoreDto> stores, StoreQuery query) {
        // Entry 0 is "all stores", so store i sits at entry i + 1.
        String[] names = new String[stores.size() + 1];
        names[0] = getString(R.string.promos_all_stores);
        int checked = 0;
        for (int i = 0; i < stores.size(); i++) {
            names[i + 1] = stores.get(i).name;
            // Only a StoreQueryImpl's first filter is looked at, and its value is matched against
            // each store id. For stores with ids "5" and "7" and a first filter value of "7",
            // checked becomes 2. With no match, or no query, "all stores" stays checked.
            if (query instanceof StoreQueryImpl && !((StoreQueryImpl) query).filters.isEmpty()
                    && stores.get(i).storeId.equals(((StoreQueryImpl) query).filters.get(0).value)) {
                checked = i + 1;
            }
        }
        showDialog(new AlertDialog.Builder(requireContext())
                .setTitle(R.string.open_filters)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    StoreQueryImpl chosen = null;
                    // Choosing entry 0 leaves chosen null, which clears the filter so every
                    // store's promos show; any other entry maps back to its store through which -
                    // 1.
                    if (which > 0) {
                        chosen = new StoreQueryImpl();
                        chosen.addFilter(new StoreFilter(stores.get(which - 1).storeId, STORE_FIELD,
                                PosFilter.FilterMethod.EQUALS, PosFilter.FilterRelation.AND));
                    }
                    // Setting the query also reloads the grid from its first page.
                    viewModel().setStoreQuery(chosen);
                    dialog.dismiss();
                })
                .create());
    }
}
