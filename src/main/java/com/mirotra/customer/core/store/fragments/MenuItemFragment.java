/*
 * Shows one menu item in a bottom sheet: images, name, weight, allergen and attribute icons, tags,
 * description, price, stop-list stock and a nested tree of modifier options. onCreate parses the
 * item, the optional order line being edited and the store from JSON arguments. onViewCreated
 * builds the views and, when modifiers are shown, a ModifierManager that holds selected
 * quantities. Every modifier tap goes through changeModifierQuantity, which updates the option
 * through the manager and then fires its level's change callback; that callback refreshes the
 * sibling views, revalidates the level and reprices the item. Submitting checks the measured
 * weight and the modifiers, then passes the item to the parent's presenter or ordering listener,
 * and on the modifier path notifies the static listener and dismisses. onDialogShow collapses the
 * sheet and starts height measurements that later scrolling and peek handling read.
 */
package com.mirotra.customer.core.store.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.DrawableHelper;
import com.mirotra.customer.core.common.helpers.FeatureFlags;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.misc.CircleTransform;
import com.mirotra.customer.core.common.misc.NutritionInfoFormatter;
import com.mirotra.customer.core.common.misc.ViewClickHelper;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.utils.CollectionUtils;
import com.mirotra.customer.core.common.utils.DialogThemeHelper;
import com.mirotra.customer.core.common.utils.StringResources;
import com.mirotra.customer.core.common.views.CircleView;
import com.mirotra.customer.core.common.views.LayoutParamsFactory;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.OrderingModifierRequestDto;
import com.mirotra.customer.core.store.adapters.ImagePagerAdapter;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierGroupResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.MenuRelatedModifierResponseDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.TagsDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import modifiers.ModifierManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import analytics.Analytics;
import callbacks.UpdateCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import modifieritems.ModifierItem;
import modifieritems.ModifierKey;
import modifieritems.ModifierSelection;
import modifieritems.PriceAdjustment;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import callbacks.MenuCallbacks;

/**
 * The parent fragment supplies the presenter when it implements MenuCallbacks, and receives
 * ordered items with modifiers when it implements ModifiersFragment.Listener; with neither, the
 * buttons that need them do nothing beyond their checks.
 */
public class MenuItemFragment extends BottomSheetDialogFragment {

    public static final String TAG = "MenuItemFragment";
    /**
     * Argument keys; newInstance writes each value as a JSON string and onCreate reads it back.
     */
    private static final String KEY_MENU_ITEM = "menuItem";
    private static final String KEY_ITEM = "order_item";
    private static final String KEY_STORE = "store_dto";
    private AppCompatButton addToCartButton;
    /**
     * Top-level options of every modifier section, appended by addModifierSection in build order
     * and cleared before a rebuild. Nested options are reached through each option's children.
     * Price adjustment, submit validation and group resets all walk this list.
     */
    private final List<ModifierItem> modifierItems = new ArrayList<>();
    private Button addButton;
    private EditText measureAmount;
    /**
     * Set in onViewCreated to the unit abbreviation for weightable items with a unit, otherwise
     * null.
     */
    private String unitAbbreviation;
    /**
     * Height of the scroll view, measured once the sheet has been shown; it stays 0 until then and
     * feeds scrollToPosition and adjustSheetPeek.
     */
    private int scrollHeight;
    private NestedScrollView scrollBlock;
    private LinearLayout quantityBlock;
    private TextView measureWarningView;
    /**
     * Weight multiplier applied by the last updatePrices call for a weightable item; submitItem
     * reads it when the item has no modifiers. It is null until such a call.
     */
    private BigDecimal weight;
    /**
     * Null until onDialogShow finds the sheet container.
     */
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    private StoreFullDto store;

    /**
     * Null when modifiers are not shown, because onViewCreated only creates it on that path; the
     * methods that use it are reached only from modifier views or from submission with modifiers.
     */
    private ModifierManager modifierManager;
    private OrderItem orderItem;
    private String currency;

    private MenuItemVo menuItem;

    private LinearLayout itemBody;
    /**
     * Pixel threshold that adjustSheetPeek compares against the space left below the scroll view.
     */
    private final int peekHeight = 300;
    private TextView priceView;
    private TextView promoPriceView;
    private TextView quantityView;
    /**
     * Static, so one value is shared by every instance, and newInstance overwrites it each time. A
     * non-null listener also enables modifier display and validation when the ordering flag is
     * off, and it hides the measurement input.
     */
    public static MenuItemListener listener;

    public MenuItemFragment() {
    }

    /**
     * Adds to quantityInOrder what this sheet would contribute for the modifier. Under an
     * OrderHolderFragment it finds the order line whose id matches this.orderItem, which must be
     * non-null there, and adds the on-screen quantity minus the saved one through
     * countModifierQuantity, using the related or common list by item.isRelated(). Under a
     * MenuHolderFragment it adds the full on-screen quantity, and any other host leaves the value
     * unchanged. Example: 2 already ordered, 3 on screen and 1 saved in this line gives 2 + (3 -
     * 1) = 4.
     */
    private int countInOrder(OrderDto order, ModifierItem item, int quantityInOrder) {
        if (getParentFragment() instanceof OrderHolderFragment && order != null && order.orderItems != null) {
            for (OrderItem orderItem : order.orderItems) {
                if (orderItem.orderItemId.equals(this.orderItem.orderItemId)) {
                    quantityInOrder = countModifierQuantity(item.isRelated() ? orderItem.relatedModifiers : orderItem.commonModifiers, item, quantityInOrder);
                }
            }
        } else if (getParentFragment() instanceof MenuHolderFragment) {
            quantityInOrder += item.getQuantity();
        }
        return quantityInOrder;
    }

    /**
     * Returns null when the parent fragment is not a MenuCallbacks; callers check for this.
     */
    private MenuPresenter getPresenter() {
        Fragment parent = getParentFragment();
        if (parent instanceof MenuCallbacks) {
            MenuCallbacks host = (MenuCallbacks) parent;
            return host.getPresenter();
        }
        return null;
    }

    /**
     * Returns true at once when the tenant has no stop list or there is no current order with
     * lines. Otherwise it totals quantities by id across all order lines and refuses the add when
     * an item, related modifier or common modifier would exceed its stock; each refusal shows a
     * message naming the item and its stock.
     */
    private boolean checkStockAvailable() {
        if (store.tenant.isStopListEnabled()) {
            OrderDto order = Application.getInstance().getOrderManager().getCurrentOrder(store.id, true);
            if (order != null && order.orderItems != null) {
                Map<String, Integer> itemsInOrder = order.countQuantities(order.orderItems);
                if (menuItem == null) return false;
                // A missing id counts as 0. Example: 3 already ordered plus a sheet quantity of 2
                // is 5, which exceeds a stock of 4, so the add button is disabled and false is
                // returned.
                int itemQuantityInOrder = itemsInOrder.containsKey(menuItem.menuItemId) ? itemsInOrder.get(menuItem.menuItemId).intValue() : 0;
                int totalQuantity = itemQuantityInOrder + menuItem.quantity;
                if (menuItem.hasStopListQuantity() && totalQuantity > menuItem.getStopListQuantity()) {
                AnalyticsTracker.showMessage(requireContext(), (getString(R.string.item_quantity_available, menuItem.name, menuItem.getStopListQuantity())));
                    addButton.setEnabled(false);
                    return false;
                }
                // Related modifiers are checked only when their id already appears in the order
                // totals; the first one over its stock ends the check.
                if (menuItem.relatedModifiers != null) {
                    for (MenuRelatedModifierResponseDto item : menuItem.relatedModifiers) {
                        int relatedQuantity = itemsInOrder.containsKey(item.relatedModifierId) ? item.quantity : 0;
                        if (item.hasStopList() && itemsInOrder.containsKey(item.relatedModifierId) && relatedQuantity > (item.getStopListQuantity())) {
                            AnalyticsTracker.showMessage(requireContext(), (getString(R.string.item_quantity_available, item.name, item.getStopListQuantity())));
                            return false;
                        }
                    }
                }

                // Each common modifier's ordered total is compared with its stock. Example: 5
                // ordered against a stock of 4 blocks the add, while 4 against 4 passes because
                // the test is strictly greater.
                if (menuItem.modifierGroups != null)
                    for (int i = 0; i < menuItem.modifierGroups.size(); i++)
                        for (int y = 0; y < menuItem.modifierGroups.get(i).children.size(); y++) {

                            int quantityInOrder = itemsInOrder.containsKey(menuItem.modifierGroups.get(i).children.get(y).modifierId) ? itemsInOrder.get(menuItem.modifierGroups.get(i).children.get(y).modifierId).intValue() : 0;

                            if ((menuItem.modifierGroups.get(i).children.get(y)).hasStopList() && itemsInOrder.containsKey(menuItem.modifierGroups.get(i).children.get(y).modifierId) && quantityInOrder > (menuItem.modifierGroups.get(i).children.get(y).getStopListQuantity())) {
                                AnalyticsTracker.showMessage(requireContext(), (getString(R.string.item_quantity_available, menuItem.modifierGroups.get(i).children.get(y).name, menuItem.modifierGroups.get(i).children.get(y).getStopListQuantity())));
                                return false;
                            }
                        }
            }
        }
        // True lets onAddClicked go on to submitItem.
        return true;
    }

    /**
     * Renders one level of sibling options and then recurses for each option that has children.
     * The group title, taken from the first option, goes into viewsContainer. The option views are
     * laid out in rows inside nextContainer, and nextContainer plus a separator is wrapped in a
     * block added to viewsContainer. isFrom is true for nested levels, and root is the parent
     * option whose selection shows or hides this level's block. Child levels are appended after
     * the whole level, so they appear below all of its siblings rather than under their own
     * option.
     */
    @SuppressLint({"StringFormatMatches"})
    private void buildModifierViews(LinearLayout viewsContainer, LayoutInflater inflater, LinearLayout nextContainer, List<ModifierItem> rootOptions, boolean isFrom, ModifierItem root) {
        // One callback object is shared by all options of this level, so a change to any option
        // refreshes every sibling, which matters when a single-choice group resets the others, and
        // revalidates the level.
        UpdateCallback callback = () -> this.updateModifierPrices(rootOptions);

        // An empty list yields no header and no rows; the title and the selection hint both come
        // from the first option.
        ModifierItem parentOption = (CollectionUtils.isEmpty(rootOptions)) ? null : rootOptions.get(0);
        String title = (parentOption != null) ? parentOption.getGroupTitle() : "";

        if (!TextUtils.isEmpty(title)) {
            TextView headerText = new TextView(getContext());
            headerText.setText(title);
            headerText.setTextAppearance(getContext(), R.style.TextAppearance_Default_Bold_Medium_Dark);
            viewsContainer.addView(headerText);
        }

        // Simple (chip) options add their name length plus 4 to a running total and start a new
        // row once it passes 25. Other types start a new row at every third index, in rows with a
        // weight sum of 3.
        int maxLength = 25;
        ViewGroup optionsContainer = null;
        int containerLength = 0;
        for (int index = 0; index < rootOptions.size(); index++) {
            ModifierItem option = rootOptions.get(index);
            option.changeCallback = callback;

            if (option.viewType == ModifierItem.ViewType.ITEM_MODIFIER_SIMPLE) {
                // The total is reset to 0 after the option that opens a row has already been
                // counted, so that option does not count toward its own row. Example: names of 8,
                // 9 and 10 characters give 12 (first row opened, reset to 0), then 13, then 27 >
                // 25, so the third chip starts a second row.
                containerLength += option.getName().length() + 4;
            }

            if (optionsContainer == null || index % 3 == 0 && option.viewType != ModifierItem.ViewType.ITEM_MODIFIER_SIMPLE ||
                    option.viewType == ModifierItem.ViewType.ITEM_MODIFIER_SIMPLE && (containerLength > maxLength)) {
                // A finished row is attached only when a new one replaces it; the last row is
                // attached after the loop.
                if (optionsContainer != null) {
                    nextContainer.addView(optionsContainer);
                }
                LinearLayout row = new LinearLayout(getContext());
                if (option.viewType != ModifierItem.ViewType.ITEM_MODIFIER_SIMPLE) {
                    row.setWeightSum(3f);
                }
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(4, 0, 4, 0);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                optionsContainer = row;

                containerLength = 0;
            }
            // Inflated against nextContainer only for its layout parameters, with attach set to
            // false; the view is added to the current row instead.
            View optionView = inflater.inflate(option.viewType.layoutId, nextContainer, false);
            String optionTitle = option.getName();

            if (option.viewType == ModifierItem.ViewType.ITEM_MODIFIER_PLURAL) {
                LayoutParamsFactory.setMargins(optionView, 8, 4, 8, 4);
                ImageView image = optionView.findViewById(R.id.modifier_image);
                TextView placeholder = optionView.findViewById(R.id.modifier_placeholder);
                Button minusButton = optionView.findViewById(R.id.modifier_decrement);
                Button plusButton = optionView.findViewById(R.id.modifier_increment);
                TextView counterText = optionView.findViewById(R.id.modifier_count);
                TextView modifierPrice = optionView.findViewById(R.id.modifier_price);
                ImageView infoIcon = optionView.findViewById(R.id.nutrition_info);
                TextView quantityByStopList = optionView.findViewById(R.id.quantity_by_stop_list);
                TextView outOfStockText = optionView.findViewById(R.id.out_of_stock);
                // Plural options have a counter with minus and plus buttons, and the price color
                // marks a promo price.
                int priceColor = (option.hasPromo()) ? R.color.price_with_promo : R.color.text_color;
                modifierPrice.setTextColor(getResources().getColor(priceColor));

                if (!option.isPriceHidden()) {
                    String price = DateFormatter.formatModifierPrice(option.getPrice(), currency, true);
                    modifierPrice.setText(price);
                } else {
                    modifierPrice.setVisibility(View.GONE);
                }

                // The shared change callback runs this to keep the buttons and counter in step
                // with quantities changed elsewhere, such as a reset of the whole group.
                option.updateCallback = () -> refreshButtons(this, minusButton, option, plusButton, counterText);
                minusButton.setEnabled(option.getQuantity() > 0);
                // With a stop list, plus also needs remaining stock above the current quantity.
                // Example: stock 3 with 3 selected disables it, and stock 0 disables it at any
                // quantity.
                if (option.hasStopList()) {
                    plusButton.setEnabled(canIncrementModifier(option) && (option.getStopListQuantity() > 0) && (option.getStopListQuantity() > option.getQuantity()));
                } else {
                    plusButton.setEnabled(canIncrementModifier(option));
                }
                minusButton.setOnClickListener(v -> decrementModifier(option, v));
                plusButton.setOnClickListener(v -> incrementModifier(option, v));
                counterText.setText(option.getQuantityText());
                TextView name = optionView.findViewById(R.id.name);
                // The first letter of the name is the placeholder text passed with the image view
                // to the loader's transform; an empty name gives an empty placeholder.
                String firstLetter = (!TextUtils.isEmpty(optionTitle)) ? optionTitle.substring(0, 1) : "";
                placeholder.setText(firstLetter);

                if (option.showImage) {
                    if (option.getImageId() != null) {
                        ImageLoader.load(option.getImageId(), 80, true).placeholder(R.color.transparent).error(R.color.transparent).into(image, new CircleTransform(placeholder));
                    } else {
                        image.setImageDrawable(null);
                    }
                } else {
                    image.setVisibility(View.GONE);
                    placeholder.setVisibility(View.GONE);
                }

                name.setText(optionTitle);
                setupInfoIcon(option, infoIcon);

                // Zero stock disables every control and shows the out-of-stock label. INVISIBLE
                // keeps the stock label's space so rows stay aligned. Otherwise the label shows
                // the stock count with its unit.
                if (option.hasStopList()) {
                    if (option.getStopListQuantity() == 0) {
                        quantityByStopList.setVisibility(View.INVISIBLE);

                        plusButton.setEnabled(false);
                        minusButton.setEnabled(false);
                        counterText.setEnabled(false);
                        outOfStockText.setVisibility(View.VISIBLE);
                    } else {
                        outOfStockText.setVisibility(View.GONE);
                        quantityByStopList.setText(getString(R.string.stop_list_quantity_modifiers, option.getStopListQuantity(),
                                getString(option.getStopListUnitRes())));
                    }
                } else {
                    quantityByStopList.setVisibility(View.GONE);
                    outOfStockText.setVisibility(View.GONE);
                }

            } else if (option.viewType == ModifierItem.ViewType.ITEM_MODIFIER_NON_PLURAL) {
                LayoutParamsFactory.setMargins(optionView, 8, 4, 8, 4);
                ImageView image = optionView.findViewById(R.id.modifier_image);
                TextView placeholder = optionView.findViewById(R.id.modifier_placeholder);
                CircleView checkbox = optionView.findViewById(R.id.modifier_check);
                TextView modifierPrice = optionView.findViewById(R.id.modifier_price);
                TextView name = optionView.findViewById(R.id.name);
                ImageView infoIcon = optionView.findViewById(R.id.nutrition_info);
                TextView quantityByStopList = optionView.findViewById(R.id.quantity_by_stop_list);
                TextView outOfStockText = optionView.findViewById(R.id.out_of_stock);

                // A hidden price only hides the view; its text is still formatted and set just
                // below.
                if (!option.isPriceHidden()) {
                    int priceColor = (option.hasPromo()) ? R.color.price_with_promo : R.color.text_color;
                    modifierPrice.setTextColor(getResources().getColor(priceColor));
                } else {
                    modifierPrice.setVisibility(View.GONE);
                }
                String price = DateFormatter.formatModifierPrice(option.getPrice(), currency, true);
                modifierPrice.setText(price);
                View parentContainer = optionView.findViewById(R.id.root_layout);
                // Keeps the check mark in step with the manager after group changes and forwards
                // the selection state to any child block.
                option.updateCallback = () -> refreshCheckState(option, checkbox);
                checkbox.setChecked(option.getQuantity() > 0);

                if (!CollectionUtils.isEmpty(option.children)) {
                    notifySelection(option, option.getQuantity() > 0);
                }

                // The whole row takes the click, not just the check mark; disabling the row for
                // zero stock therefore blocks selection.
                parentContainer.setOnClickListener((v) -> onCheckboxClicked(option, checkbox, v));
                placeholder.setText((TextUtils.isEmpty(optionTitle)) ? "" : optionTitle.substring(0, 1));
                if (option.showImage) {
                    if (option.getImageId() != null) {
                        ImageLoader.load(option.getImageId(), 80, true).placeholder(R.color.transparent)
                                .error(R.color.transparent).into(image, new CircleTransform(placeholder));
                    } else {
                        image.setImageDrawable(null);
                    }
                } else {
                    // Without an image, the name gets a 20dp top margin in place of the picture;
                    // the cast needs the name's layout parameters to be ConstraintLayout ones.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) name.getLayoutParams();
                    layoutParams.setMargins(0, (int) DialogThemeHelper.dpToPx(placeholder.getContext(), 20), 0, 0);
                    name.setLayoutParams(layoutParams);
                    image.setVisibility(View.GONE);
                    placeholder.setVisibility(View.GONE);
                }

                name.setText(optionTitle);
                setupInfoIcon(option, infoIcon);

                if (option.hasStopList()) {
                    if (option.getStopListQuantity() == 0) {
                        quantityByStopList.setVisibility(View.INVISIBLE);

                        checkbox.setEnabled(false);
                        outOfStockText.setVisibility(View.VISIBLE);
                        parentContainer.setEnabled(false);
                    } else {
                        outOfStockText.setVisibility(View.GONE);
                        quantityByStopList.setText(getString(R.string.stop_list_quantity_modifiers, option.getStopListQuantity(),
                                getString(option.getStopListUnitRes())));
                    }
                } else {
                    quantityByStopList.setVisibility(View.GONE);
                    outOfStockText.setVisibility(View.GONE);
                }

            } else {
                // Any other view type is handled as a Chip, since the inflated view is cast to
                // Chip; chips get tighter side margins than the other option types.
                LayoutParamsFactory.setMargins(optionView, 2, 4, 2, 4);
                option.updateCallback = () -> refreshChipState(optionView, option);
                ((Chip) optionView).setChecked(option.getQuantity() > 0);

                if (option.hasStopList()) {
                    ((Chip) optionView).setText(DateFormatter.formatWithStopList(optionTitle, option.getStopListQuantity(), option.getStopListUnitRes()));
                    if (option.getStopListQuantity() == 0) {
                        optionView.setEnabled(false);

                        ((Chip) optionView).setChipBackgroundColorResource(R.color.background_color_chip_unavaileble);
                    }
                } else {
                    ((Chip) optionView).setText(optionTitle);
                }

                if (!CollectionUtils.isEmpty(option.children)) {
                    notifySelection(option, option.getQuantity() > 0);
                }

                // Chip clicks go to onChipClicked, which reads the chip's isChecked value as the
                // requested state.
                optionView.setOnClickListener(v -> onChipClicked(option, optionView, v));
            }

            optionsContainer.addView(optionView);
        }
        // Attaches the last row, which the loop only built and never attached.
        if (optionsContainer != null) {
            nextContainer.addView(optionsContainer);
        }
        // The selection hint starts hidden; the first option's validationCallback shows it when
        // validation finds this level invalid and then scrolls it into view.
        String subtitle = (parentOption == null) ? "" : parentOption.getSelectionHint(this.modifierManager);
        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleText = new TextView(getContext());
            subtitleText.setText(subtitle);
            subtitleText.setVisibility(View.GONE);
            subtitleText.setTextColor(getResources().getColor(R.color.select_modifier));
            nextContainer.addView(subtitleText);

            if (parentOption != null) {
                // Only the first option of a level gets this callback, and validateModifiers calls
                // it with that option's invalid state.
                parentOption.validationCallback = (visible) -> setTextVisibility(subtitleText, (Boolean) visible);
            }
        }

        // Top-level blocks (isFrom false) start visible, while a nested block starts visible only
        // if its parent option already has a quantity, as happens when an order line's selection
        // is restored.
        LinearLayout childrenBlock = new LinearLayout(getContext());
        childrenBlock.setOrientation(LinearLayout.VERTICAL);
        childrenBlock.setId(View.generateViewId());
        childrenBlock.setVisibility((!isFrom || root != null && root.getQuantity() != 0) ? View.VISIBLE : View.GONE);
        View separatorView = inflater.inflate(R.layout.separator, childrenBlock, false);
        childrenBlock.addView(nextContainer);
        childrenBlock.addView(separatorView);
        viewsContainer.addView(childrenBlock);

        // After this, selecting or clearing the parent option shows or hides this nested block
        // through notifySelection.
        if (root != null) {
            root.selectionCallback = (visible) -> setLayoutVisibility(childrenBlock, (Boolean) visible);
        }

        // The recursion runs after this level is fully attached, and each child level gets a fresh
        // vertical container.
        for (ModifierItem option : rootOptions)
            if (!CollectionUtils.isEmpty(option.children)) {
                LinearLayout childLayout = new LinearLayout(getContext());
                childLayout.setOrientation(LinearLayout.VERTICAL);
                buildModifierViews(viewsContainer, inflater, childLayout, option.children, true, option);
            }
    }

    /**
     * Records the options in modifierItems before building their views, so price totals and
     * validation cover this section. Related and common sections both pass through here.
     */
    private void addModifierSection(LinearLayout modifiersBlock, LayoutInflater inflater, List<ModifierItem> modifiers) {
        this.modifierItems.addAll(modifiers);
        LinearLayout childContainer = new LinearLayout(getContext());
        childContainer.setOrientation(LinearLayout.VERTICAL);
        buildModifierViews(modifiersBlock, inflater, childContainer, modifiers, false, null);
    }

    /**
     * True when there are no related modifiers and every common group is empty. Both lists are
     * dereferenced, so both must be non-null. Example: no related modifiers and groups holding []
     * and [] gives true.
     */
    private boolean hasNoModifiers() {
        if (!this.menuItem.relatedModifiers.isEmpty()) {
            return false;
        } else
            for (MenuCommonModifierGroupResponseDto group : this.menuItem.modifierGroups) {
                if (!group.children.isEmpty()) return false;
            }
        return true;
    }

    /**
     * This is the change callback for a level. It refreshes each option's views, then validates
     * the level without descending or scrolling, which shows or hides the hint, then reprices over
     * all of modifierItems. The views come first so they show the manager's new quantities before
     * the price is recomputed.
     */
    private void updateModifierPrices(List<ModifierItem> options) {
        for (ModifierItem o : options) {
            if (o.updateCallback != null) {
                o.updateCallback.call();
            }
        }

        validateModifiers(options, false);
        updatePrices(menuItem, ModifierManager.calculatePriceAdjustment(modifierItems, this.menuItem.awardsInfo), false);
    }

    /**
     * Uses the same rules as the initial setup in buildModifierViews: minus needs at least 1, and
     * plus follows canIncrementModifier and, with a stop list, the remaining stock.
     */
    private void updateQuantityButtons(Button minusBtn, ModifierItem item, Button plusBtn, TextView counter) {
        minusBtn.setEnabled(item.getQuantity() >= 1);

        if (item.hasStopList()) {
            plusBtn.setEnabled(canIncrementModifier(item) && (item.getStopListQuantity() > 0) && (item.getStopListQuantity() > item.getQuantity()));
        } else {
            plusBtn.setEnabled(canIncrementModifier(item));
        }
        counter.setText(item.getQuantityText());
    }

    private void decrementModifier(ModifierItem item, View view) {
        changeModifierQuantity(item, false);
    }

    private void incrementModifier(ModifierItem item, View view) {
        changeModifierQuantity(item, true);
    }

    /**
     * With a stop list the mark stays off when stock is 0, even if a quantity is recorded.
     */
    private void refreshCheckState(ModifierItem item, CircleView checkbox) {
        if (item.hasStopList()) {
            checkbox.setChecked(item.getQuantity() > 0 && item.getStopListQuantity() > 0);
        } else {
            checkbox.setChecked(item.getQuantity() > 0);
        }

        if (!CollectionUtils.isEmpty(item.children)) {
            notifySelection(item, item.getQuantity() > 0);
        }
    }

    /**
     * The check state is read before any change. For a single choice (minimum 0 or 1, maximum 1),
     * an unchecked mark selects, a checked optional one deselects, and a checked mandatory one
     * stays checked while it has a quantity and a minimum of 1. For other limits, an unchecked
     * mark selects only when canIncrementModifier allows it; otherwise any quantity is removed and
     * the mark is cleared. Example: a group limited to 2 with 2 chosen leaves a third tap
     * unchecked and unchanged.
     */
    private void onCheckboxClicked(ModifierItem item, CircleView checkbox, View view) {
        if ((item.getMinSelections().intValue() == 0 || item.getMinSelections().intValue() == 1) && item.getMaxSelections().intValue() == 1) {
            if (!checkbox.isChecked()) {
                changeModifierQuantity(item, !checkbox.isChecked());
            } else if (!item.isMandatory()) {
                changeModifierQuantity(item, !checkbox.isChecked());
            } else {
                checkbox.setChecked((item.getQuantity() > 0 && item.getMinSelections().intValue() == 1));
            }
        } else if (!checkbox.isChecked() && canIncrementModifier(item)) {
            changeModifierQuantity(item, !checkbox.isChecked());
        } else {
            if (item.getQuantity() > 0) {
                changeModifierQuantity(item, false);
            }
            checkbox.setChecked(false);
        }
    }

    /**
     * Syncs the chip with the manager's quantity and forwards the selection to any child block.
     */
    private void refreshChipState(View chip, ModifierItem option) {
        ((Chip) chip).setChecked(option.getQuantity() > 0);

        if (!CollectionUtils.isEmpty(option.children))
            notifySelection(option, option.getQuantity() > 0);
    }

    /**
     * Has the same decision shape as onCheckboxClicked, but the chip's isChecked value is passed
     * straight through as the increment flag. In the single-choice branch a checked chip
     * increments and an unchecked optional chip decrements. An unchecked mandatory chip is set
     * back to checked while it has a quantity and a minimum of 1.
     */
    private void onChipClicked(ModifierItem item, View chip, View view) {
        if ((item.getMinSelections().intValue() == 0 || item.getMinSelections().intValue() == 1) && item.getMaxSelections().intValue() == 1) {
            if (((Chip) chip).isChecked()) {
                changeModifierQuantity(item, ((Chip) chip).isChecked());
            } else if (!item.isMandatory()) {
                changeModifierQuantity(item, ((Chip) chip).isChecked());
            } else {
                ((Chip) chip).setChecked((item.getQuantity() > 0 && item.getMinSelections().intValue() == 1));
            }
        } else if (((Chip) chip).isChecked() && canIncrementModifier(item)) {
            changeModifierQuantity(item, ((Chip) chip).isChecked());
        } else {
            if (item.getQuantity() > 0) {
                changeModifierQuantity(item, false);
            }
            ((Chip) chip).setChecked(false);
        }
    }

    private void scrollToTextView(TextView view) {
        scrollIntoView(view);
    }

    /**
     * The scroll is posted so the position is read after the visibility change has been laid out.
     */
    private void setTextVisibility(TextView textView, Boolean isVisible) {
        textView.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        if (isVisible) {
            textView.post(() -> this.scrollToTextView(textView));
        }
    }

    private void scrollToLayout(LinearLayout layout) {
        scrollIntoView(layout);
    }

    /**
     * Shows or hides a nested option block; showing it also posts a scroll so the new block comes
     * into view.
     */
    private void setLayoutVisibility(LinearLayout layout, Boolean isVisible) {
        layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            layout.post(() -> this.scrollToLayout(layout));
        }
    }

    /**
     * Example: body 1200px and scroll 1000px leave 200 < 300, so a SheetCallback
     * is passed to the behavior. Nothing happens before the behavior exists.
     */
    private void adjustSheetPeek() {
        int bodyHeight = itemBody.getHeight();
        // A new callback is built on each call but is added to the behavior only when the space
        // check passes.
        SheetCallback viewListener = new SheetCallback(this);
        if (bottomSheetBehavior != null) {
            int spaceLeft = bodyHeight - scrollHeight;
            if (spaceLeft < peekHeight) {
                bottomSheetBehavior.addBottomSheetCallback(viewListener);
            }
        }
    }

    /**
     * Runs posted after the sheet is shown so the scroll view has a measured height;
     * adjustSheetPeek is posted to the body in turn so the body height is measured too.
     */
    private void measureScrollHeight() {
        scrollHeight = scrollBlock.getHeight();
        itemBody.post(this::adjustSheetPeek);
    }

    /**
     * Finds the sheet container of the BottomSheetDialog, collapses it and sets the peek height to
     * the full display height, so the collapsed sheet is as tall as the screen allows. If the
     * container is missing, the behavior stays null and no heights are measured.
     */
    private void onDialogShow(DialogInterface dialog) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        FrameLayout sheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            scrollBlock.post(this::measureScrollHeight);
        }
    }

    /**
     * Runs on every layout change of the description. Two or more lines at a maximum of 2 show a
     * down arrow and an expand click; any other maximum, after expanding, shows the up arrow. One
     * line shows no arrow.
     */
    private static void updateExpandArrow(TextView description, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (description.getLineCount() >= 2) {
            if (description.getMaxLines() == 2) {
                Drawable arrow = DrawableHelper.getTintedDrawable(R.drawable.ic_arrow_down, R.color.accent);
                description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, arrow);
                description.setOnClickListener(v -> expandText(description, v));
            } else {
                Drawable arrow = DrawableHelper.getTintedDrawable(R.drawable.ic_arrow_up, R.color.accent_disabled_translucent);
                description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, arrow);
            }
        } else {
            description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Posted 200 ms after view creation; it does nothing when the parent supplies no presenter.
     */
    private void reportItemViewed() {
        MenuPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.onMenuItemOpened(menuItem.menuItemId);
        }

    }

    /**
     * Parses the three JSON arguments. A null order item is written by newInstance as the JSON
     * text null, which Gson reads back as null, so orderItem == null means a new item rather than
     * an edit. currency stays null when the store or its tenant is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String orderItemJson = args.getString(KEY_ITEM);
            String menuItemJson = args.getString(KEY_MENU_ITEM);
            String storeJson = args.getString(KEY_STORE);
            if (!TextUtils.isEmpty(menuItemJson)) {
                MenuItemDto menuItemDto = JsonUtils.getGson().fromJson(menuItemJson, MenuItemDto.class);
                if (menuItemDto != null) {
                    this.menuItem = new MenuItemVo(menuItemDto);
                }
            }
            this.orderItem = JsonUtils.getGson().fromJson(orderItemJson, OrderItem.class);
            if (!TextUtils.isEmpty(storeJson)) {
                store = JsonUtils.getGson().fromJson(storeJson, StoreFullDto.class);
                if (store != null) {
                    if (store.tenant != null) {

                        if (store.tenant.currency != null) {
                            currency = store.tenant.currency;
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.restaurant_f_menu_item, container, false);
    }

    /**
     * Wires all views for the item. Nearly everything is guarded by menuItem != null, but the
     * stock block at the end dereferences menuItem whenever the store has a stop list enabled.
     */
    @SuppressLint({"StringFormatMatches"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logEvent("mirotra.customer.menuItem.details");
        TextView name = view.findViewById(R.id.itemName);
        TextView weight = view.findViewById(R.id.item_weight);
        LinearLayout allergensAttr = view.findViewById(R.id.weight_allergens_attr_block);
        FlexboxLayout allergensBlock = view.findViewById(R.id.allergens_and_attr_block);
        TextView placeholderText = view.findViewById(R.id.item_placeholderText);

        priceView = view.findViewById(R.id.item_price);
        promoPriceView = view.findViewById(R.id.item_priceWithPromo);
        TextView description = view.findViewById(R.id.item_description);
        View pointsLabel = view.findViewById(R.id.item_points_applyable);
        addButton = view.findViewById(R.id.add_button);
        // The add button checks stock before submitting and is shown only when the store accepts
        // orders.
        addButton.setOnClickListener(this::onAddClicked);
        addButton.setVisibility(store != null && store.isOrderingAvailable() ? View.VISIBLE : View.GONE);
        quantityBlock = view.findViewById(R.id.quantityBlock);
        LinearLayout modifiersBlock = view.findViewById(R.id.modifiers_block);
        LinearLayout measureBlock = view.findViewById(R.id.modifier_measure_block);
        measureAmount = view.findViewById(R.id.measureAmount);

        scrollBlock = view.findViewById(R.id.scroll_block);
        itemBody = view.findViewById(R.id.item_body);
        quantityView = view.findViewById(R.id.menuItemCount);
        measureWarningView = view.findViewById(R.id.measure_warning);

        AppCompatButton removeFromCartButton = view.findViewById(R.id.menuItemRemove);
        ImageView hitLabel = view.findViewById(R.id.attributes_hit);
        ImageView newLabel = view.findViewById(R.id.attributes_new);
        ViewPager imagesPager = view.findViewById(R.id.viewpager);
        ImageView nutritionInfoIcon = view.findViewById(R.id.nutrition_info);
        FlexboxLayout tagsLayout = view.findViewById(R.id.tags_layout);
        TextView quantityByStopList = view.findViewById(R.id.quantity_by_stop_list);

        removeFromCartButton.setOnClickListener(this::onRemoveClicked);
        addToCartButton = view.findViewById(R.id.menuItemAdd);
        hitLabel.setVisibility(View.GONE);
        newLabel.setVisibility(View.GONE);
        // This button submits directly, without the stock check that the add button makes.
        addToCartButton.setOnClickListener(this::onSubmitClicked);

        if (menuItem != null) {

            // The pager is set up only when the main image has an id. Its URLs come from the
            // images list; with no images it gets an empty list and the placeholder letter stays
            // visible.
            if (menuItem.image != null && menuItem.image.imageId != null) {
                List<String> imageUrls = new ArrayList<>();
                if (menuItem.images != null && menuItem.images.size() > 0) {
                    for (int i = 0; i < menuItem.images.size(); i++) {
                        imageUrls.add(menuItem.images.get(i).imageId);
                    }
                    placeholderText.setVisibility(View.GONE);
                }
                ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
                imagesPager.setAdapter(adapter);

            }

            name.setText(menuItem.getDisplayName(requireContext()));

            // The weight, allergen and attribute row is shown for a nonzero net weight, any
            // allergens or any attributes.
            if (menuItem.netWeight != null && menuItem.netWeight.compareTo(BigDecimal.ZERO) != 0 || (!CollectionUtils.isEmpty(menuItem.allergens) || !menuItem.hasNoAttributes())) {
                allergensAttr.setVisibility(View.VISIBLE);
                String measurement = DateFormatter.formatWeight(requireContext(), menuItem.netWeight, menuItem.uom);
                // An empty formatted weight hides the weight text.
                if (!measurement.equals("")) {
                    weight.setText(measurement);
                } else weight.setVisibility(View.GONE);
                allergensBlock.setVisibility(CollectionUtils.isEmpty(menuItem.allergens) && menuItem.hasNoAttributes() ? View.GONE : View.VISIBLE);

                if (!CollectionUtils.isEmpty(menuItem.allergens)) {
                    // Existing children are cleared only when allergens are present; attribute
                    // icons are appended afterward either way.
                    allergensBlock.removeAllViews();
                    for (Allergen allergen : menuItem.allergens) {
                        ImageView allergenImage = new ImageView(requireContext());
                        // Icons are 32dp squares, and tooltips are set only on API 26 and above,
                        // where View.setTooltipText exists.
                        allergenImage.setLayoutParams(new ViewGroup.LayoutParams(StringResources.dpToPx(32), StringResources.dpToPx(32)));
                        allergenImage.setPadding(4, 0, 4, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            allergenImage.setTooltipText(allergen.tooltip);
                        }
                        allergenImage.setImageResource(allergen.drawableRes);
                        allergensBlock.addView(allergenImage);
                    }
                }

                if (!menuItem.hasNoAttributes()) {
                    List<MenuItemVo.Attribute> attrs = menuItem.getAttributes();
                    for (MenuItemVo.Attribute type : attrs) {
                        // Visibility follows the view ids: NEW shows attributes_new and POPULAR
                        // shows attributes_hit.
                        if (type.getTypeBitSettings() == MenuItemVo.Attribute.NEW.getTypeBitSettings()) {
                            newLabel.setVisibility(View.VISIBLE);
                        } else if (type.getTypeBitSettings() == MenuItemVo.Attribute.POPULAR.getTypeBitSettings()) {
                            hitLabel.setVisibility(View.VISIBLE);
                        } else {
                            ImageView attrImage = new ImageView(requireContext());
                            attrImage.setLayoutParams(new ViewGroup.LayoutParams(StringResources.dpToPx(32), StringResources.dpToPx(32)));
                            attrImage.setPadding(4, 0, 4, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                attrImage.setTooltipText(type.getTooltip());
                            }
                            attrImage.setImageResource(type.getDrawableRes());
                            allergensBlock.addView(attrImage);
                        }
                    }
                }
            } else {
                allergensAttr.setVisibility(View.GONE);
                nutritionInfoIcon.setVisibility(View.GONE);
            }
            // The nutrition icon needs a nonzero weight with nutrition values, or an energy value
            // alone.
            if ((menuItem.netWeight != null && menuItem.netWeight.compareTo(BigDecimal.ZERO) != 0 && menuItem.hasNutritionValues()) || menuItem.hasEnergyValue()) {
                nutritionInfoIcon.setVisibility(View.VISIBLE);
                nutritionInfoIcon.setOnClickListener(this::showNutritionInfo);
            } else nutritionInfoIcon.setVisibility(View.GONE);

            measureBlock.setVisibility(View.GONE);
            measureWarningView.setVisibility(View.GONE);
            // The measurement input appears only for a weightable new item (no order line) with
            // ordering on and no listener; each edit reprices the item.
            if (FeatureFlags.isOrderingEnabled() && listener == null) {
                measureBlock.setVisibility((menuItem.weightable && orderItem == null) ? View.VISIBLE : View.GONE);
                if (menuItem.weightable && orderItem == null) {
                    String measurement = (menuItem.uom != null) ? getString(menuItem.uom.measurementRes) : " ";
                    String abbreviation = (menuItem.uom != null) ? getString(menuItem.uom.abbreviationRes) : " ";
                    measureAmount.setHint(getString(R.string.measurement_title_holder, measurement, abbreviation));
                    measureAmount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // doScroll false makes updatePrices read the typed amount through
                            // hasMeasureInput, which also shows or hides the warning.
                            updatePrices(menuItem, ModifierManager.calculatePriceAdjustment(modifierItems, menuItem.awardsInfo), false);
                        }
                    });
                }
            }

            // Modifiers are shown when they are not hidden and either ordering is on or a listener
            // is set.
            if (!menuItem.isModifiersHidden() && FeatureFlags.isOrderingEnabled() || !menuItem.isModifiersHidden() && listener != null) {
                // Sorts related modifiers by viewNumber, highest first, before the manager is
                // built from them.
                Collections.sort(menuItem.relatedModifiers, MenuItemFragment::compareByViewNumber);
                this.modifierManager = new ModifierManager(menuItem.relatedModifiers, menuItem.modifierGroups, menuItem.awardsInfo);
                // When editing a line, saved common quantities are copied onto the menu's modifier
                // objects and added to their group totals; the break ends the search within one
                // group, but every group is still scanned.
                if (orderItem != null) {
                    if (!CollectionUtils.isEmpty(orderItem.commonModifiers)) {
                        for (OrderingModifierRequestDto saved : orderItem.commonModifiers) {
                            for (MenuCommonModifierGroupResponseDto group : menuItem.modifierGroups) {
                                for (MenuCommonModifierResponseDto modifier : group.children) {
                                    if (modifier.modifierId.equalsIgnoreCase(saved.modifierId)) {
                                        modifier.quantity = saved.quantity;
                                        group.quantity += saved.quantity;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // If the saved selection cannot be restored, a fresh manager replaces the one
                    // being restored; the common quantities copied above remain on the menu
                    // objects.
                    if (!this.modifierManager.restoreSelection(orderItem, this.modifierManager.createKey("rootKey"))) {
                        this.modifierManager = new ModifierManager(menuItem.relatedModifiers, menuItem.modifierGroups, menuItem.awardsInfo);
                    }
                }

                // Seeds the manager with each related modifier's quantity, nested ones included.
                registerRelatedModifiers(menuItem.relatedModifiers);
                modifiersBlock.setVisibility(View.VISIBLE);
                // Cleared so the sections built below are the only ones recorded.
                this.modifierItems.clear();
                LayoutInflater inflater = getLayoutInflater();
                if (!CollectionUtils.isEmpty(menuItem.relatedModifiers)) {
                    // Related modifiers are requested before common groups, and each resulting
                    // list goes through addModifierSection.
                    ModifierManager.buildRelatedModifiers(menuItem.relatedModifiers, orderItem, items -> addRelatedModifiers(modifiersBlock, inflater, items));
                }
                if (!CollectionUtils.isEmpty(menuItem.modifierGroups)) {
                    ModifierManager.buildCommonModifiers(menuItem.modifierGroups, orderItem, items -> addCommonModifiers(modifiersBlock, inflater, items));
                }
            } else {
                modifiersBlock.setVisibility(View.GONE);
            }
            // substring(0, 1) needs a non-empty name.
            placeholderText.setText(menuItem.name.substring(0, 1));
            this.unitAbbreviation = (this.menuItem.weightable && this.menuItem.uom != null) ? getString(this.menuItem.uom.abbreviationRes) : null;
            // The store and its tenant must be non-null at this point.
            this.menuItem.currency = store.tenant.currency;
            Analytics.trackMenuItem(menuItem);

            // The price text auto-sizes between the text_10 and text_22 dimensions.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceView,
                    requireContext().getResources().getDimensionPixelSize(R.dimen.text_10),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.text_22),
                    requireContext().getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity),
                    TypedValue.COMPLEX_UNIT_PX);

            if (menuItem.pointsQuota != null && menuItem.pointsQuota.compareTo(BigDecimal.ZERO) > 0 && !FeatureFlags.isLoyaltyDisabled()) {
                pointsLabel.setVisibility(View.VISIBLE);
            } else pointsLabel.setVisibility(View.GONE);

            // Without a manager there are no modifier adjustments, so both adjustments are zero.
            PriceAdjustment adjustment = (this.modifierManager != null) ? ModifierManager.calculatePriceAdjustment(this.modifierItems, this.menuItem.awardsInfo) :
                    new PriceAdjustment(BigDecimal.ZERO, BigDecimal.ZERO);
            // doScroll true makes a weightable new item start at a weight of 1, ignoring any typed
            // value.
            updatePrices(this.menuItem, adjustment, true);
            description.setVisibility((!TextUtils.isEmpty(this.menuItem.description)) ? View.VISIBLE : View.GONE);
            description.setText(this.menuItem.description);
            // The description starts collapsed at 2 lines with a down arrow; the layout listener
            // then removes or swaps the arrow as the line count and maximum change.
            description.setMaxLines(2);
            Drawable arrow = DrawableHelper.getTintedDrawable(R.drawable.ic_arrow_down, R.color.accent);
            description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, arrow);

            description.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateExpandArrow(description, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
            updateAddButtonText();
            (new Handler()).postDelayed(this::reportItemViewed, 200L);
        }

        if (menuItem != null && menuItem.hasTags()) {
            for (TagsDto tag : menuItem.tags) {
                addTagView(tag, tagsLayout);
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }

        // Shows the item's stock when the tenant uses stop lists; a stock of 0 disables the add
        // button and shows the out-of-stock text.
        if (store != null && store.tenant != null && store.tenant.isStopListEnabled() && menuItem.hasStopListQuantity()) {
            quantityByStopList.setVisibility(View.VISIBLE);
            if (menuItem.hasStopListQuantity() && menuItem.getStopListQuantity() == 0) {
                addButton.setEnabled(false);
                quantityByStopList.setText(getString(R.string.out_of_stock));

            } else
                quantityByStopList.setText(getString(R.string.stop_list_quantity, menuItem.getStopListQuantity(), getString(menuItem.getStopListUnitRes())));
        } else {
            quantityByStopList.setVisibility(View.GONE);
        }
    }

    /**
     * The label depends on whether an existing order line is being edited.
     */
    private void updateAddButtonText() {
        this.addButton.setText((this.orderItem == null) ? R.string.add_item : R.string.done);
    }

    /**
     * Hooks the show event so the sheet behavior can be configured once the dialog's views exist.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this::onDialogShow);

        return dialog;
    }

    /**
     * The screen position is captured now and the scroll is posted, so scrollToPosition runs after
     * pending layout.
     */
    private void scrollIntoView(View view) {
        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);
        view.post(() -> scrollToPosition(coordinates, view));
    }

    private void onAddClicked(View view) {
        if (checkStockAvailable()) {
            submitItem();
        }
    }

    /**
     * Removal goes through the presenter and does nothing when the parent supplies none.
     */
    private void onRemoveClicked(View view) {
        MenuPresenter presenter = getPresenter();
        if (presenter != null)
            presenter.removeMenuItem(this.menuItem);
    }

    private void onSubmitClicked(View view) {
        submitItem();
    }

    /**
     * Reversed comparison, giving a descending order: view numbers 1, 3, 2 sort to 3, 2, 1.
     * viewNumber must be non-null.
     */
    private static int compareByViewNumber(MenuRelatedModifierResponseDto o1, MenuRelatedModifierResponseDto o2) {
        return o2.viewNumber.compareTo(o1.viewNumber);
    }

    private void addRelatedModifiers(LinearLayout modifiersBlock, LayoutInflater inflater, List<ModifierItem> modifiers) {
        addModifierSection(modifiersBlock, inflater, modifiers);
    }

    private void addCommonModifiers(LinearLayout modifiersBlock, LayoutInflater inflater, List<ModifierItem> modifiers) {
        addModifierSection(modifiersBlock, inflater, modifiers);
    }

    /**
     * Switches the description between its 2-line limit and its expanded state.
     */
    private static void expandText(TextView textView, View view) {
        ViewClickHelper.toggleExpand(textView, 2);
    }

    /**
     * Turns the captured screen y into a scroll target that puts the view's bottom at the bottom
     * of the scroll area. Example: y 900 gives top 839; with a scroll of 200 that is 1039; less a
     * scroll height of 800 plus a view height of 40 gives a target of 279.
     */
    private void scrollToPosition(int[] coordinates, View view) {
        int top = coordinates[1] - (1 + (2 * 30));
        int y = top + this.scrollBlock.getScrollY();
        int scrollTarget = y - this.scrollHeight + view.getHeight();
        this.scrollBlock.scrollTo(0, scrollTarget);
    }

    /**
     * Opens a dialog for the modifier's name and its formatted nutrition details; setupInfoIcon
     * attaches it only when the modifier has details to show.
     */
    private void showDetailsDialog(ModifierItem item, View view) {
        (new MaterialAlertDialogBuilder(requireActivity(), R.style.ThemeOverlay_MyMaterialAlertDialogStyle))
                .setTitle(item.getName())
                .setBackground(DrawableHelper.getDrawable(R.drawable.dialog_background, null))
                .setMessage(NutritionInfoFormatter.formatModifier(requireContext(), item))
                .show();
    }

    /**
     * The listener is stored statically before the instance exists, so it applies to the next
     * sheet shown. A null order item is serialized as the JSON text null.
     */
    public static MenuItemFragment newInstance(String menuItemJson, StoreFullDto store, OrderItem orderItem, MenuItemListener opListener) {
        MenuItemFragment.setListener(opListener);
        MenuItemFragment instance = new MenuItemFragment();
        Bundle args = new Bundle();

        args.putString(KEY_MENU_ITEM, menuItemJson);
        args.putString(KEY_STORE, JsonUtils.getGson().toJson(store));
        args.putString(KEY_ITEM, JsonUtils.getGson().toJson(orderItem));
        instance.setArguments(args);

        return instance;
    }

    private void showNutritionInfo(View view) {
        (new MaterialAlertDialogBuilder(view.getContext(), R.style.ThemeOverlay_MyMaterialAlertDialogStyle))
                .setTitle(R.string.nutrition_title_info)
                .setBackground(DrawableHelper.getDrawable(R.drawable.dialog_background, null))
                .setMessage(NutritionInfoFormatter.formatMenuItem(view.getContext(), menuItem))
                .show();
    }

    public static void setListener(MenuItemListener listener) {
        MenuItemFragment.listener = listener;
    }

    /**
     * The icon is shown only when the modifier has a description, weight, energy value or
     * allergens; otherwise it is removed from the layout.
     */
    private void setupInfoIcon(ModifierItem item, ImageView infoIcon) {
        if (item.hasDescription() || item.hasWeight() || item.hasEnergy() || item.hasAllergens()) {
            infoIcon.setOnClickListener(v -> showDetailsDialog(item, v));
        } else {
            infoIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Every path ends by running the option's change callback, so buildModifierViews must have
     * assigned it first.
     */
    private void changeModifierQuantity(ModifierItem item, boolean isIncrement) {
        if (isIncrement) {
            // In a group that allows one selection, every option of that group is reset first, so
            // the increment works like a radio choice.
            if (item.getGroupMaxSelections() == 1) {
                resetDependentModifiers(item, this.modifierItems);
            }
            if (!item.hasStopList()) {
                item.increment(this.modifierManager);
            } else {
                // Stop-listed modifiers may only be added while stock remains.
                OrderDto orderDto = Application.getInstance().getOrderManager().getCurrentOrder(store.id, true);
                // The limit counts what the order already holds plus this sheet's contribution
                // from countInOrder. Example: 2 ordered plus 2 on screen under a menu host is 4,
                // which is below a stock of 5, so the increment goes ahead; at 5 the message is
                // shown instead.
                int quantityInOrder = 0;
                if (orderDto != null && orderDto.orderItems != null) {
                    Map<String, Integer> itemsInOrder = orderDto.countQuantities(orderDto.orderItems);
                    if (itemsInOrder.containsKey(item.getModifierId()))
                        quantityInOrder = itemsInOrder.get(item.getModifierId()).intValue();
                }

                quantityInOrder = countInOrder(orderDto, item, quantityInOrder);

                if (quantityInOrder < item.getStopListQuantity()) {
                    item.increment(this.modifierManager);
                } else {
                    AnalyticsTracker.showMessage(getContext(), (getString(R.string.item_quantity_available, item.getName(), item.getStopListQuantity())));
                }
            }
        } else {
            // Decrements are never limited here; any floor at zero is left to ModifierItem.
            item.decrement(this.modifierManager);
        }
        item.changeCallback.call();
    }

    /**
     * Keys combine the id and viewNumber, so the same id at two view numbers is tracked
     * separately; children are seeded recursively.
     */
    private void registerRelatedModifiers(List<MenuRelatedModifierResponseDto> modifiers) {
        for (MenuRelatedModifierResponseDto relatedModifier : modifiers) {
            ModifierKey key = new ModifierKey(relatedModifier.relatedModifierId, relatedModifier.viewNumber);
            this.modifierManager.setQuantity(key, relatedModifier.quantity);

            if (!CollectionUtils.isEmpty(relatedModifier.children)) {
                registerRelatedModifiers(relatedModifier.children);
            }
        }
    }

    /**
     * Leaves the views unchanged when the base or promo price is null. Weightable items multiply
     * both prices by the weight, then add the modifier adjustments. Example: 10 regular and 8
     * promo per unit at weight 0.5, with adjustments of 2 and 1, give 7 and 5; since 7 > 5 the
     * regular price is struck through and the promo price is shown.
     */
    private void updatePrices(MenuItemVo item, PriceAdjustment priceAdjustment, boolean doScroll) {
        BigDecimal price = item.price;
        BigDecimal promoPrice = item.getPromoPrice();
        if (promoPrice == null || price == null) return;

        if (item.weightable) {
            if (orderItem == null) {
                // A new item uses the typed amount only outside the first render and only when the
                // input is usable, otherwise 1; hasMeasureInput also updates the warning here.
                weight = (!doScroll && hasMeasureInput()) ? new BigDecimal(measureAmount.getText().toString()) : BigDecimal.ONE;
            } else {
                weight = orderItem.weight;
            }

            promoPrice = promoPrice.multiply(weight);
            price = price.multiply(weight);
        }

        BigDecimal modifierRegularAdjustment = priceAdjustment.regularAdjustment;
        BigDecimal adjustedPrice = price.add(modifierRegularAdjustment);
        BigDecimal promoAdjustment = priceAdjustment.promoAdjustment;
        BigDecimal adjustedPromoPrice = promoPrice.add(promoAdjustment);
        priceView.setPaintFlags((adjustedPrice.compareTo(adjustedPromoPrice) > 0) ?
                (priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG) : (priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
        promoPriceView.setVisibility((adjustedPrice.compareTo(adjustedPromoPrice) > 0) ? View.VISIBLE : View.GONE);

        // A total that is zero or below is replaced by a from-price label built on the item's
        // minimum price.
        if (adjustedPrice.compareTo(BigDecimal.ZERO) > 0) {
            String priceWithPrefix = DateFormatter.formatPrice(adjustedPrice, this.currency, true);
            priceView.setText(priceWithPrefix);
        } else {
            String fromPrefixPrice = getString(R.string.from_price_item, DateFormatter.formatPrice(item.getMinPrice(), this.currency, true));
            priceView.setText(fromPrefixPrice);
        }
        if (adjustedPromoPrice.compareTo(BigDecimal.ZERO) > 0) {
            String promoPriceWithPrefix = DateFormatter.formatPrice(adjustedPromoPrice, this.currency, true);
            promoPriceView.setText(promoPriceWithPrefix);
        } else {
            promoPriceView.setText(getString(R.string.from_price_item,
                    DateFormatter.formatPrice(item.getMinPromoPrice(), this.currency, true)));
        }
    }

    /**
     * Static entry point used by the plural-option update callback to reach this fragment's button
     * logic.
     */
    public static void refreshButtons(MenuItemFragment fragment, Button btnDown, ModifierItem item, Button btnUp, TextView tvCount) {
        fragment.updateQuantityButtons(btnDown, item, btnUp, tvCount);
    }

    /**
     * A tag with an image shows only the image, with the name as tooltip; otherwise it shows the
     * name on its color. A color of 0 selects the default tag background.
     */
    private void addTagView(TagsDto tag, FlexboxLayout tagsContainer) {
        MaterialCardView tagLayout = (MaterialCardView)
                LayoutInflater.from(tagsContainer.getContext()).inflate(R.layout.tag_view, tagsContainer, false);
        ImageView tagImage = tagLayout.findViewById(R.id.tag_image);
        TextView tagText = tagLayout.findViewById(R.id.tag_text);

        if (tag.image != null && tag.image.imageId != null) {
            tagText.setVisibility(View.GONE);
            ImageLoader.load(tag.image.imageId, 21, true).placeholder(R.color.transparent)
                    .error(R.color.transparent).into(tagImage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tagImage.setTooltipText(tag.name);
            }
        } else {
            tagImage.setVisibility(View.GONE);

            tagText.setText(tag.name);
            if (tag.color == 0) {
                tagLayout.setCardBackgroundColor(tagsContainer.getContext().getResources().getColor(R.color.tag_background));
            } else {
                tagLayout.setCardBackgroundColor(tag.color);
            }
        }

        FlexboxLayoutManager.LayoutParams margins = new FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, StringResources.dpToPx(21));
        margins.setMargins(12, 12, 12, 12);
        tagLayout.setLayoutParams(margins);
        tagsContainer.addView(tagLayout);
    }

    /**
     * diff starts as the full on-screen quantity, for a modifier the order line does not contain.
     * If the line does contain it, diff is on-screen minus saved: 3 selected with 1 saved adds 2.
     * A null or empty list holds no modifier, so it adds the full on-screen quantity.
     */
    private int countModifierQuantity(List<OrderingModifierRequestDto> modifiersInOrder, ModifierItem menuModifier, int quantityInOrder) {
        if (CollectionUtils.isEmpty(modifiersInOrder)) {
            return quantityInOrder + menuModifier.getQuantity();
        }
        int diff = menuModifier.getQuantity();
        for (OrderingModifierRequestDto modifierInOrder : modifiersInOrder) {
            if (modifierInOrder.modifierId.equals(menuModifier.getModifierId())) {
                // More saved than selected gives a negative value: 1 on screen with 3 saved lowers
                // the total by 2.
                diff = menuModifier.getQuantity() - modifierInOrder.quantity.intValue();
                break;
            }
        }
        return quantityInOrder + diff;
    }

    /**
     * Related options depend on the manager's canIncrease check for their key and maximum, and on
     * availability. Common options need a quantity under their own maximum, where 0 means no
     * limit, and room left in their group. Example: a maximum of 2 with 2 selected gives false.
     */
    private boolean canIncrementModifier(ModifierItem item) {
        if (item.relatedModifier != null) {
            return this.modifierManager.canIncrease(new ModifierKey(item.relatedModifier.relatedModifierId, item.relatedModifier.viewNumber), item.relatedModifier.getMaxQuantity()) && item.relatedModifier.isAvailable();
        }

        if (item.commonModifier != null) {
            return (item.commonModifier.quantity < item.commonModifier.maxNumberSelections || item.commonModifier.maxNumberSelections == 0)
                    && item.group.canSelectMore();
        }

        return true;
    }

    /**
     * Does nothing until the option's child level has been built and has set the callback.
     */
    private void notifySelection(ModifierItem item, boolean isChecked) {
        if (item.selectionCallback != null) {
            item.selectionCallback.call(isChecked);
        }
    }

    /**
     * Editing an existing line always counts as having input and leaves the warning alone. For a
     * new item, an empty field or a lone "." is no input and shows the warning.
     */
    private boolean hasMeasureInput() {
        if (this.orderItem == null) {
            String amount = measureAmount.getText().toString();
            boolean hasAmount = !TextUtils.isEmpty(amount) && !amount.equals(".");
            measureWarningView.setVisibility((hasAmount) ? View.GONE : View.VISIBLE);
            return hasAmount;
        }

        return true;
    }

    /**
     * Stops at the first invalid option. With doScroll true, as on submit, the children of
     * selected options are checked first, and a failing child ends the check. Related options read
     * their quantity from the manager's map by key, while common options use their selected count;
     * a missing entry counts as 0. The validation callback shows or hides the level's hint as a
     * side effect.
     */
    private boolean validateModifiers(List<ModifierItem> options, boolean doScroll) {
        boolean isValid = true;
        for (ModifierItem option : options) {
            if (doScroll && option.getQuantity() > 0 && !CollectionUtils.isEmpty(option.children)) {
                isValid = validateModifiers(option.children, true);
                if (!isValid) break;
            }
            Integer modQuantity = (option.isRelated()) ? modifierManager.quantities.get(option.getKey(this.modifierManager)) : option.getSelectedCount();

            if (modQuantity == null) {
                modQuantity = 0;
            }

            if (option.validationCallback != null) {
                option.validationCallback.call(option.isInvalid(modQuantity));
            }

            if (option.isInvalid(modQuantity)) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    /**
     * Resets every option whose group id matches, including the one about to be incremented, and
     * descends only into children of selected options, so nested copies of the group are reset
     * too.
     */
    private void resetDependentModifiers(ModifierItem item, List<ModifierItem> itemsInGroup) {
        for (ModifierItem itemInGroup : itemsInGroup) {
            if (itemInGroup.getGroupId().equalsIgnoreCase(item.getGroupId())) {
                itemInGroup.reset(modifierManager);
            }
            if (!CollectionUtils.isEmpty(itemInGroup.children)) {
                if (itemInGroup.getQuantity() > 0) {
                    resetDependentModifiers(item, itemInGroup.children);
                }
            }
        }
    }

    /**
     * Runs the checks in order: measurement warning, then modifier validation, then the weightable
     * shortcut, then adding with or without modifiers. Each failed check returns without
     * dismissing the sheet.
     */
    void submitItem() {
        MenuPresenter presenter = getPresenter();
        if (menuItem.weightable) {
            // Called for its side effect: it sets the warning visibility that the next check
            // reads.
            hasMeasureInput();
        }
        // A visible warning blocks submission under ordering or with a listener and scrolls the
        // warning into view.
        if ((FeatureFlags.isOrderingEnabled() && measureWarningView.getVisibility() != View.GONE)
                || (listener != null && measureWarningView.getVisibility() != View.GONE)) {
            scrollIntoView(measureWarningView);
            return;
        }

        // Full validation, descending into selected children and scrolling hints into view.
        if ((FeatureFlags.isOrderingEnabled() && !menuItem.isModifiersHidden() && !validateModifiers(modifierItems, true)) ||
                ((listener != null) && !menuItem.isModifiersHidden() && !validateModifiers(modifierItems, true))) {
            return;
        }

        // A weightable item without a positive amount, with ordering off and no listener, goes
        // through addWeightableItem and then dismisses.
        if (menuItem.weightable && (menuItem.amount == null || menuItem.amount.compareTo(BigDecimal.ZERO) <= 0)
                && !FeatureFlags.isOrderingEnabled() && listener == null) {
            if (!FeatureFlags.isOrderingEnabled()) {
                if (presenter != null) presenter.addWeightableItem(this.menuItem, menuItem.amount);
                dismiss();
            }
            return;
        }

        String spareWeightString = null;
        // Items without modifiers use the weight from the last updatePrices call. This branch
        // neither calls the listener nor dismisses the sheet.
        if (hasNoModifiers() && (presenter != null)) {
            presenter.addMenuItem(menuItem,
                    (menuItem.weightable) ? weight : null,
                    null, (menuItem.weightable) ?
                            DateFormatter.formatWeight(getContext(), weight, menuItem.uom) : null);
        } else {
            // With ordering off, a DTO copy of the item goes to the presenter with the amount.
            if (!FeatureFlags.isOrderingEnabled()) {
                if ((presenter != null)) presenter.addItem(new MenuItemDto(menuItem), menuItem.amount);
            } else {
                // The selection gathers the common and related modifiers from the manager along
                // with the awards from the price adjustment. The weight is the saved line's weight
                // when editing, otherwise the typed amount. If the parent is not a
                // ModifiersFragment.Listener nothing is ordered, yet the sheet still closes.
                PriceAdjustment priceAdjustment = ModifierManager.calculatePriceAdjustment(modifierItems, menuItem.awardsInfo);
                ModifierSelection modifierSelection = new ModifierSelection(modifierManager.collectCommonModifiers(modifierItems),
                        priceAdjustment.getAwards(), modifierManager.collectRelatedModifiers(modifierItems));
                Fragment parent = this.getParentFragment();
                BigDecimal weightForAdd = null;
                if (parent instanceof ModifiersFragment.Listener) {
                    ((ModifiersFragment.Listener) parent).onItemOrdered(menuItem, (menuItem.weightable ?
                                orderItem != null ? orderItem.weight : new BigDecimal(measureAmount.getText().toString() != null ?
                                        measureAmount.getText().toString() : "0") : weightForAdd), modifierSelection, spareWeightString,
                            (orderItem != null) ? orderItem.orderItemId : null);
                }
            }
            // The static listener is told about the item before the sheet closes.
            if (listener != null) listener.onItemAdded(menuItem);
            dismiss();
        }
    }

    /**
     * Called by the host with the item's current quantity, where null counts as 0. With stop lists
     * and the counter visible, the quantity is capped at the stock: 5 against a stock of 4 shows
     * 4, disables add to cart and shows the stock message.
     */
    @SuppressLint({"StringFormatMatches"})
    public void onQuantityChanged(Integer newQuantity) {
        int quantity = (newQuantity == null) ? 0 : newQuantity;

        if (store.tenant.isStopListEnabled() && menuItem.hasStopListQuantity()) {
            if (quantityView.getVisibility() == View.VISIBLE) {
                if (quantity >= menuItem.getStopListQuantity()) {
                    quantity = menuItem.getStopListQuantity();
                    addToCartButton.setEnabled(false);
                    AnalyticsTracker.showMessage(requireContext(), (getString(R.string.stop_list_quantity, menuItem.getStopListQuantity(), getString(menuItem.getStopListUnitRes()))));
                } else {
                    addToCartButton.setEnabled(true);
                }
            }
        }

        // Without modifiers, the add button shows only at 0 and the quantity block only above 0.
        // With modifiers and ordering on, the block is always hidden and the add button shows only
        // without a listener. With ordering off, both follow the quantity as in the no-modifier
        // case.
        boolean showAddButton = (hasNoModifiers() ? (quantity == 0) : ((FeatureFlags.isOrderingEnabled() && listener == null) ||
                (!FeatureFlags.isOrderingEnabled() && (quantity == 0))));
        addButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);

        boolean hideQuantityBlock = (hasNoModifiers() ? (quantity == 0) : (FeatureFlags.isOrderingEnabled() ||
                (!FeatureFlags.isOrderingEnabled() && quantity == 0)));
        quantityBlock.setVisibility(hideQuantityBlock ? View.GONE : View.VISIBLE);

        quantityView.setText(String.valueOf(quantity));
    }

    /**
     * Receives the item after a submission through the modifier path of submitItem.
     */
    public interface MenuItemListener {
        void onItemAdded(MenuItemVo menuItem);
    }
}
