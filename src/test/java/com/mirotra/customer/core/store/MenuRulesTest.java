/*
 * Checks the menu rules in plain code with no server: ModifierManager's selection limits and price
 * sums for the common modifier groups, its per-place limit for a related modifier, and
 * MenuCategoryDto's item search. Each test builds its DTOs by hand. Three steps work together:
 * buildCommonModifiers turns a group's options into ModifierItems, a ModifierManager is built over
 * the same group, and each increment or reset goes through that manager so the group's count stays
 * in step with the items. calculatePriceAdjustment and collectCommonModifiers then read the items
 * that were chosen.
 */
package com.mirotra.customer.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierGroupResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.MenuRelatedModifierResponseDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import modifieritems.ModifierItem;
import modifieritems.ModifierKey;
import modifieritems.PriceAdjustment;
import modifiers.ModifierManager;

/** The menu's rules: modifier limits and what they add to the price, and the search. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    /**
     * Builds an option whose name is its id. The price is parsed as a BigDecimal, so "1.50" keeps
     * its scale, and a null promo gives an option with no promo price.
     */
    private static MenuCommonModifierResponseDto option(String id, String price, String promo) {
        MenuCommonModifierResponseDto option = new MenuCommonModifierResponseDto();
        option.modifierId = id;
        option.name = id;
        option.price = new BigDecimal(price);
        option.promoPrice = promo == null ? null : new BigDecimal(promo);
        return option;
    }

    @Test
    public void aGroupTakesOptionsUpToItsLimitAndIsInvalidBelowItsMinimum() {
        MenuCommonModifierGroupResponseDto group = new MenuCommonModifierGroupResponseDto();
        group.id = "g";
        group.minNumberSelections = 1;
        group.maxNumberSelections = 2;
        group.children = Arrays.asList(option("a", "1", null), option("b", "2", null), option("c", "3", null));
        List<ModifierItem> items = new ArrayList<>();
        ModifierManager.buildCommonModifiers(Collections.singletonList(group), null, items::addAll);
        ModifierManager manager = new ModifierManager(new ArrayList<>(), Collections.singletonList(group), null);

        // No option has been chosen yet, so the count of 0 is below the minimum of 1 and the group
        // is invalid.
        assertTrue(items.get(0).isInvalid(items.get(0).getSelectedCount()));
        assertEquals("Choose 1 to 2", items.get(0).getSelectionHint(manager));
        items.get(0).increment(manager);
        items.get(1).increment(manager);
        // After two increments the count is 2: the minimum is met, and the maximum of 2 is
        // reached, so canSelectMore turns false.
        assertFalse(items.get(0).isInvalid(items.get(0).getSelectedCount()));
        assertFalse(group.canSelectMore());
        // Resetting one of the two chosen options brings the count back to 1, which is below the
        // maximum, so the group takes options again.
        items.get(1).reset(manager);
        assertTrue(group.canSelectMore());
    }

    @Test
    public void chosenOptionsAddTheirPricesTimesQuantityAtThePromoPriceWhereTheyHaveOne() {
        MenuCommonModifierGroupResponseDto group = new MenuCommonModifierGroupResponseDto();
        group.id = "g";
        // No limits are set here. Option a has a promo price and b does not, so b counts at its
        // regular price in both sums.
        group.children = Arrays.asList(option("a", "1.50", "1.00"), option("b", "2", null), option("c", "5", null));
        List<ModifierItem> items = new ArrayList<>();
        ModifierManager.buildCommonModifiers(Collections.singletonList(group), null, items::addAll);
        ModifierManager manager = new ModifierManager(new ArrayList<>(), Collections.singletonList(group), null);
        items.get(0).increment(manager);
        items.get(0).increment(manager);
        items.get(1).increment(manager);

        // The sums: regular is 2 × 1.50 + 2 = 5.00, and promo is 2 × 1.00 + 2 = 4.00. Option c was
        // never chosen and adds nothing. The award list is passed through unchanged.
        PriceAdjustment adjustment = ModifierManager.calculatePriceAdjustment(items, Collections.singletonList("award"));
        // compareTo is used instead of equals, because BigDecimal.equals would also compare the
        // scale, such as 5.00 against 5.0.
        assertEquals(0, new BigDecimal("5.00").compareTo(adjustment.regularAdjustment));
        assertEquals(0, new BigDecimal("4.00").compareTo(adjustment.promoAdjustment));
        assertEquals(Collections.singletonList("award"), adjustment.getAwards());
        // Only a and b were chosen. The count is 2 even though a was incremented twice, so each
        // chosen option counts once however many times it was taken.
        assertEquals(2, manager.collectCommonModifiers(items).size());
    }

    @Test
    public void aRelatedModifierIsKeptPerPlaceAndStopsAtItsMaximum() {
        MenuRelatedModifierResponseDto sauce = new MenuRelatedModifierResponseDto();
        sauce.relatedModifierId = "r";
        sauce.viewNumber = 1;
        sauce.maxQuantity = 2;
        // Neither the related modifier nor its ModifierItem belongs to a common group; the manager
        // tracks it by a ModifierKey made of its id and its place (viewNumber).
        ModifierManager manager = new ModifierManager(Collections.singletonList(sauce), new ArrayList<>(), null);
        ModifierItem item = new ModifierItem(sauce, "");
        item.increment(manager);
        assertTrue(manager.canIncrease(new ModifierKey("r", 1), sauce.maxQuantity));
        item.increment(manager);
        // Two increments reach maxQuantity 2 at place 1, while place 2 under the same id is still
        // empty, so the limit applies to each place separately.
        assertFalse(manager.canIncrease(new ModifierKey("r", 1), sauce.maxQuantity));
        assertTrue(manager.canIncrease(new ModifierKey("r", 2), sauce.maxQuantity));
        assertEquals(ModifierItem.ViewType.ITEM_MODIFIER_PLURAL, item.viewType);
    }

    @Test
    public void searchFindsItemsOfAllCategoriesAndSubCategoriesIgnoringCase() {
        MenuItemDto burger = new MenuItemDto();
        burger.name = "Classic Burger";
        MenuItemDto salad = new MenuItemDto();
        salad.name = "Burger salad";
        MenuItemDto juice = new MenuItemDto();
        juice.name = "Juice";
        MenuCategoryDto sub = new MenuCategoryDto();
        sub.menuItems = Collections.singletonList(salad);
        MenuCategoryDto top = new MenuCategoryDto();
        top.menuItems = Arrays.asList(burger, juice);
        top.menuCategories = Collections.singletonList(sub);
        // "burg" matches "Classic Burger" and "Burger salad" whatever the case, but not "Juice".
        // The top category's items come before its subcategory's, which fixes the order of the
        // expected list.
        assertEquals(Arrays.asList(burger, salad), MenuCategoryDto.filterItems(Collections.singletonList(top), "burg"));
    }
}
