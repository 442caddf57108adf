/*
 * Shows an order's promo codes in a RecyclerView and, when editable, lets the user add, remove and
 * confirm them. The list comes from the arguments; an empty list is kept as null, and adding to it
 * creates a new list again. The toolbar edit button registers this fragment with the presenter as
 * the listener for added codes, and onPromoCodeAdded then appends each code. Removal goes through
 * a one-item context menu, and the confirm button passes the list to the presenter's
 * savePromoCodes.
 */
package com.mirotra.customer.core.order.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.adapters.ItemActionListener;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.misc.ContextMenuItem;
import com.mirotra.customer.core.order.adapters.PromoCodesAdapter;

import analytics.Analytics;
import host.CartHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PromoCodesListFragment extends BaseFragment implements ItemActionListener, AddPromoCodeFragment.Listener {

    RecyclerView recyclerView;
    ImageView editButton;

    public static final String SCREEN_NAME = "PromoCodesListFragment";

    private PromoCodesAdapter adapter;

    /**
     * Null means no codes: it starts null when no list was passed, and removePromoCode sets it
     * back to null when the last code is removed.
     */
    private List<String> promoCodes;
    /**
     * Gates the confirm button, the toolbar edit button, listener registration, saving and
     * removal; it defaults to false.
     */
    private boolean editable;

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * getPresenter returns the CartHost's order presenter as this type, so that presenter provides
     * both calls.
     */
    public interface PromoCodesListener {
        void savePromoCodes(List<String> newPromoCodes);

        void registerListener(AddPromoCodeFragment.Listener callback);
    }

    @Override
    public void onPromoCodeAdded(String promoCode) {
        // Empty codes are ignored; duplicates are not checked, so the same code can be added
        // twice.
        if (TextUtils.isEmpty(promoCode)) return;
        // Re-applies the title and edit button before the list is updated; this throws if the
        // fragment has no activity.
        setupToolbar(Objects.requireNonNull(getBaseActivity()));

        if (promoCodes == null) {
            promoCodes = new ArrayList<>();
        }
        promoCodes.add(promoCode);
        adapter.setItems(promoCodes);
    }

    /**
     * Restores this screen's toolbar and always returns false.
     */
    public boolean handleBackPressed() {
        setupToolbar(getBaseActivity());
        return false;
    }

    private void registerListener() {
        PromoCodesListener presenter = getPresenter();
        if (editable && presenter != null) {
            presenter.registerListener(this);
        }
    }

    private void submitPromoCodes() {
        PromoCodesListener presenter = getPresenter();
        if (editable && presenter != null) {
            // Passes the fragment's own list, which is null once every code has been removed.
            presenter.savePromoCodes(promoCodes);
        }
    }

    private PromoCodesListener getPresenter() {
        final Fragment parent = getParentFragment();
        // Null when the parent is not a CartHost, so every caller checks before use.
        return parent instanceof CartHost ? ((CartHost) parent).getOrderPresenter() : null;
    }

    private void removePromoCode(String promoCode, DialogInterface dialog) {
        if (promoCodes == null || promoCodes.isEmpty()) return;
        // List.remove removes only the first equal element, so ["A", "A"] minus "A" leaves ["A"].
        promoCodes.remove(promoCode);
        if (promoCodes.isEmpty()) {
            promoCodes = null;
        }
        adapter.setItems(promoCodes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("mirotra.customer.order.promoCodes");
        final Bundle args = getArguments();
        if (args != null) {
            promoCodes = args.getStringArrayList("promo_codes");
            // Without arguments, or without this key, the list stays read-only.
            editable = args.getBoolean("is_editable", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BaseActivity baseActivity = Objects.requireNonNull(getBaseActivity());
        final Button button = view.findViewById(R.id.promo_codes_confirm_button);
        button.setOnClickListener(this::onConfirmClick);
        button.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Inflated with no parent, so it stays detached until setupToolbar adds it.
        editButton = (ImageView) LayoutInflater.from(baseActivity)
                .inflate(R.layout.common_ui_edit_button, null);
        editButton.setOnClickListener(this::onEditClick);

        setupToolbar(baseActivity);

        recyclerView = view.findViewById(R.id.promo_codes_recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new PromoCodesAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Shows the codes read in onCreate, possibly null when none were passed.
        adapter.setItems(promoCodes);
    }

    private void setupToolbar(BaseActivity baseActivity) {
        baseActivity.setTitle(R.string.promo_codes_title);
        // The edit button is added only once, while it is not yet attached to the toolbar
        if (editable && editButton.getParent() == null) {
            baseActivity.addToolbarButton(editButton);
        }
    }

    private void onEditClick(View view) {
        registerListener();
    }

    private void onConfirmClick(View view) {
        submitPromoCodes();
    }

    public static PromoCodesListFragment newInstance(List<String> promoCodes, boolean editable) {
        final Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.order_f_promo_codes);
        arguments.putBoolean("is_editable", editable);
        if (promoCodes != null) {
            // Copied so that later changes to the caller's list do not reach this fragment; a null
            // list leaves the key out, and promoCodes then stays null.
            arguments.putStringArrayList("promo_codes", new ArrayList<>(promoCodes));
        }
        final PromoCodesListFragment instance = new PromoCodesListFragment();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onItemActionRequested(int position) {
        // Read-only lists get no context menu.
        if (!editable) return;
        final Context context = getContext();
        final String promoCode = adapter.getItem(position);
        if (context != null && promoCode != null) {
            final List<ContextMenuItem> callbackList = new ArrayList<>();
            // The menu has a single entry, which removes the code found at the tapped position.
            callbackList.add(new ContextMenuItem(
                    context.getString(R.string.promo_code_remove_label),
                    dialog -> removePromoCode(promoCode, dialog)));
            showDialog(DialogHelper.createContextMenuDialog(
                    callbackList,
                    getContext()
            ));
        }
    }
}
