/*
 * MenuCommonModifierGroupResponseDto is one modifier group of a menu item, with its options and
 * selection limits, and can tell whether another option may still be picked.
 */
package com.mirotra.customer.core.store.network.dtos;

import java.util.List;

/** A group of modifiers with how many of its options one item takes; quantity is how many are chosen. */
public class MenuCommonModifierGroupResponseDto {
    public String id;
    public String name;
    /**
     * Not checked in canSelectMore; only the upper limit is enforced there.
     */
    public int minNumberSelections;
    /** 0 for no limit. */
    public int maxNumberSelections;
    public int quantity;
    public List<MenuCommonModifierResponseDto> children;

    public boolean canSelectMore() {
        // With max 2, quantity 1 gives true and quantity 2 gives false; with max 0 the result is
        // always true.
        return maxNumberSelections == 0 || quantity < maxNumberSelections;
    }
}
