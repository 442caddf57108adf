/*
 * MenuItemsAndCategoriesFragment shows one level of a store's menu as a single list, with
 * sub-categories first and then items. The presenter comes from the parent fragment, which must
 * implement MenuCallbacks. Once the view exists, the presenter loads the store, which may be
 * cached, and then its categories are fetched by store id. The category whose id came in the
 * arguments is looked up anywhere in that tree, and its children and items fill the two adapters.
 * The loading/empty/content views switch with the outcome, and the cart button follows the
 * presenter's cart state.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.store.adapters.MenuAdapter;
import com.mirotra.customer.core.store.adapters.MenuItemsAdapter;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;

import java.util.ArrayList;
import java.util.List;

import callbacks.MenuCallbacks;
import cart.CartState;
import kh.MenuRepository;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** One category of the menu (none: the menu's top level): its sub-categories, then its items. */
public class MenuItemsAndCategoriesFragment extends BaseFragment {

    private LoadingStateController stateView;
    private MenuAdapter categoriesAdapter;
    private MenuItemsAdapter itemsAdapter;
    private Button cartButton;

    /**
     * With no category id, show() falls back to the menu's top-level categories and shows no
     * items.
     */
    public static MenuItemsAndCategoriesFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * The layout goes in the arguments under layoutIdArg, next to the two ids; the ids are strings
     * and may be null.
     */
    public static MenuItemsAndCategoriesFragment newInstance(String categoryId, String parentId) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f_menu_items);
        args.putString("category_id", categoryId);
        args.putString("parent_id", parentId);
        MenuItemsAndCategoriesFragment fragment = new MenuItemsAndCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looked up on every call rather than kept, so it depends on the fragment still being attached
     * to a parent that implements MenuCallbacks.
     */
    private MenuPresenter getPresenter() {
        return ((MenuCallbacks) requireParentFragment()).getPresenter();
    }

    @Override
    protected void bindViews(View view) {
        cartButton = findView(R.id.menu_cartButton);
        setClickListener(R.id.menu_cartButton, v -> getPresenter().openCart());
        // The QR button that comes with the layout is never shown on this screen.
        findView(R.id.qr_fab).setVisibility(View.GONE);
        stateView = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(findView(R.id.loading_ui))
                .contentView(findView(R.id.restaurantMenuItemsList))
                .emptyView(findView(R.id.empty_ui))
                .build();
        // Both adapters get the presenter, so clicks on categories and items go straight to it.
        categoriesAdapter = new MenuAdapter(requireActivity(), null, getPresenter());
        itemsAdapter = new MenuItemsAdapter(requireActivity(), getPresenter());
        RecyclerView list = findView(R.id.restaurantMenuItemsList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // ConcatAdapter puts all category rows before all item rows in the one RecyclerView.
        list.setAdapter(new ConcatAdapter(categoriesAdapter, itemsAdapter));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on bindViews having already built stateView and both adapters.
        stateView.showLoading();
        String categoryId = requireArguments().getString("category_id");
        // The store comes first because the categories are fetched by its id; a failure in either
        // step ends in the empty view.
        addSubscription(getPresenter().loadStore(false)
                .flatMap(store -> {
                    // The tenant is set before the categories arrive, so it is in place when the
                    // item rows are bound.
                    itemsAdapter.tenant = store.tenant;
                    return MenuRepository.getInstance().getCategories(store.id);
                })
                .subscribe(categories -> show(categories, categoryId), error -> stateView.showEmpty()));
    }

    private void show(List<MenuCategoryDto> categories, String categoryId) {
        // An id that is not found in the tree gives null, and the screen then shows the top level
        // just as it does with no id.
        MenuCategoryDto category = categoryId == null ? null : find(categories, categoryId);
        List<MenuCategoryDto> subCategories = category == null ? categories : category.menuCategories;
        // A category without sub-categories gets an empty list, so its old rows are cleared rather
        // than left in place.
        categoriesAdapter.setData(subCategories == null ? new ArrayList<>() : subCategories, null, null, true);
        itemsAdapter.setItems(category == null ? null : category.menuItems);
        // The title only changes when a category was found; at the top level it keeps whatever the
        // presenter last set.
        if (category != null) {
            getPresenter().setTitle(category.name);
        }
        updateCart(getPresenter().getState());
        // Content is shown if either adapter has rows; a category with neither sub-categories nor
        // items gets the empty view.
        if (categoriesAdapter.getItemCount() + itemsAdapter.getItemCount() > 0) {
            stateView.showContent();
        } else {
            stateView.showEmpty();
        }
    }

    /**
     * Depth-first search through the whole tree that returns the first match; id.equals tolerates
     * categories with a null id, and show() only calls it with a non-null id.
     */
    private static MenuCategoryDto find(List<MenuCategoryDto> categories, String id) {
        for (MenuCategoryDto category : categories) {
            MenuCategoryDto found = id.equals(category.id) ? category
                    : category.menuCategories == null ? null : find(category.menuCategories, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The cart button with the cart's count, while the cart holds anything. */
    public void updateCart(CartState state) {
        // cartButton is only assigned in bindViews, so calls made before that return here.
        if (!isFragmentReady()) return;
        // INVISIBLE rather than GONE keeps the button's space in the layout while the cart is
        // empty.
        cartButton.setVisibility(state.hasItems ? View.VISIBLE : View.INVISIBLE);
        cartButton.setText(getString(R.string.menu_button_cart_label, state.itemCount));
    }
}
