/*
 * ModifiersFragment lists every modifier option of one menu item as a checkbox. It can be used for
 * a new order line or to edit an existing one, whose selection is restored first. The item,
 * currency, quantity and edited line arrive as strings in the arguments and are parsed again in
 * bindViews. Ticking an option raises it in a ModifierManager, and unticking resets it. On add,
 * the manager's picks and the award adjustment become a ModifierSelection, which goes to the
 * parent fragment's Listener before the fragment pops itself off the back stack.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import modifieritems.ModifierItem;
import modifieritems.ModifierSelection;
import modifiers.ModifierManager;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The options of an item, ticked on or off, for a new order line or the one being edited. */
public class ModifiersFragment extends BaseFragment {

    /** Gets the item chosen with its modifiers. */
    public interface Listener {
        /**
         * orderItemId is the id of the line being edited and is null for a new line; quantity and
         * options may also be null.
         */
        void onItemOrdered(MenuItemVo menuItem, BigDecimal quantity, ModifierSelection options, String comment, String orderItemId);
    }

    public static ModifiersFragment newInstance(String menuItemJson, String currency, BigDecimal quantity, OrderItem orderItem) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.store_f_modifiers);
        args.putString("menu_item", menuItemJson);
        args.putString("currency", currency);
        // Stored as a plain string so it parses back exactly, for example 1E+1 is stored as "10".
        args.putString("quantity", quantity == null ? null : quantity.toPlainString());
        args.putString("order_item", JsonUtils.toJson(orderItem));
        ModifiersFragment fragment = new ModifiersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        Bundle args = requireArguments();
        MenuItemVo item = new MenuItemVo(JsonUtils.fromJson(args.getString("menu_item"), MenuItemDto.class));
        OrderItem orderItem = JsonUtils.fromJson(args.getString("order_item"), OrderItem.class);
        ((TextView) findView(R.id.modifiers_name)).setText(item.name);
        // All ticks go through this one manager, which the add button later reads.
        ModifierManager manager = new ModifierManager(item.relatedModifiers, item.modifierGroups, item.awardsInfo);
        if (orderItem != null) {
            // Restored before the options are built, so options of an edited line come out with
            // their saved quantities and start ticked.
            manager.restoreSelection(orderItem, manager.createKey("rootKey"));
        }
        List<ModifierItem> options = new ArrayList<>();
        // Related modifiers are listed before the common groups, and the checkboxes follow that
        // order.
        ModifierManager.buildRelatedModifiers(item.relatedModifiers, orderItem, options::addAll);
        ModifierManager.buildCommonModifiers(item.modifierGroups, orderItem, options::addAll);
        LinearLayout list = findView(R.id.modifiers_list);
        for (ModifierItem option : options) {
            CheckBox box = new CheckBox(requireContext());
            // The option's name and its price in the given currency, separated by two spaces.
            box.setText(option.getName() + "  " + DateFormatter.formatPrice(option.getPrice(), args.getString("currency")));
            // The box is ticked before its listener is attached, so the starting state does not
            // call increment a second time.
            box.setChecked(option.getQuantity() > 0);
            box.setOnCheckedChangeListener((b, checked) -> {
                if (checked) {
                    // A tick adds one of the option, while an untick clears it fully through
                    // reset, however many were chosen.
                    option.increment(manager);
                } else {
                    option.reset(manager);
                }
            });
            list.addView(box);
        }
        String quantity = args.getString("quantity");
        setClickListener(R.id.modifiers_add, v -> {
            // The award list comes from the price adjustment over all options, which is worked out
            // at the moment add is pressed.
            ModifierSelection selection = new ModifierSelection(manager.collectCommonModifiers(options),
                    ModifierManager.calculatePriceAdjustment(options, item.awardsInfo).getAwards(), manager.collectRelatedModifiers(options));
            ((Listener) requireParentFragment()).onItemOrdered(item, quantity == null ? null : new BigDecimal(quantity), selection, null,
                    orderItem == null ? null : orderItem.orderItemId);
            // The parent gets the item before this fragment removes itself, so the parent must
            // implement Listener or a ClassCastException is thrown first.
            getParentFragmentManager().popBackStack();
        });
    }
}
