/*
 * Turns menu modifier DTOs into ModifierItem trees for the item screens, prices a chosen tree, and
 * turns it back into request DTOs for the order. Related modifiers nest: relatedItems builds the
 * tree, and addPrices and collect walk it, counting a child only when its parent has a positive
 * quantity. Common modifiers are flat per group, and buildCommonModifiers copies an edited line's
 * quantities onto the menu DTOs before wrapping them. The instance holds the quantities map that
 * canIncrease reads and the related list that restoreSelection searches.
 */
package modifiers;

import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.OrderingModifierRequestDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierGroupResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuRelatedModifierResponseDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modifieritems.ModifierItem;
import modifieritems.ModifierKey;
import modifieritems.PriceAdjustment;
import rx.functions.Action1;

/** The chosen quantities of an item's related modifiers, and the sums over the chosen options. */
public class ModifierManager {

    /**
     * setQuantity overwrites the value for a key, and a key that was never set counts as 0 in
     * canIncrease.
     */
    public final Map<ModifierKey, Integer> quantities = new HashMap<>();
    private final List<MenuRelatedModifierResponseDto> relatedModifiers;

    /**
     * Keeps the related list so that restoreSelection can search it by id.
     */
    public ModifierManager(List<MenuRelatedModifierResponseDto> relatedModifiers, List<MenuCommonModifierGroupResponseDto> groups, List<String> awards) {
        this.relatedModifiers = relatedModifiers;
    }

    /**
     * What the chosen options (and the chosen options they open) add to one item: price times
     * quantity, at the promo price where the option has one. The awards apply when the promo sum is lower.
     */
    public static PriceAdjustment calculatePriceAdjustment(List<ModifierItem> items, List<String> awards) {
        // Slot 0 collects the regular sum and slot 1 the promo sum; both start at zero, so an
        // empty list gives two zeros and no awards.
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO};
        addPrices(items, sums);
        // Awards pass only on a strict saving: regular 3.00 with promo 2.50 keeps them, while
        // equal sums or a null award list give an empty list.
        boolean promo = sums[1].compareTo(sums[0]) < 0 && awards != null;
        return new PriceAdjustment(sums[0], sums[1], promo ? awards : new ArrayList<>());
    }

    private static void addPrices(List<ModifierItem> items, BigDecimal[] sums) {
        // Walks depth first, and an option with quantity 0 adds nothing and hides its children
        // even if they carry quantities. For example, price 1.20, promo 1.00 and quantity 2 add
        // 2.40 and 2.00; its children are then added at their own quantities, not multiplied by
        // the parent's.
        for (ModifierItem item : items) {
            if (item.getQuantity() > 0) {
                BigDecimal quantity = BigDecimal.valueOf(item.getQuantity());
                sums[0] = sums[0].add(item.getPrice().multiply(quantity));
                sums[1] = sums[1].add(item.getPromoPrice().multiply(quantity));
                if (item.children != null) {
                    addPrices(item.children, sums);
                }
            }
        }
    }

    /** The item's related modifiers as one list of options, each with the options it opens. */
    public static void buildRelatedModifiers(List<MenuRelatedModifierResponseDto> modifiers, OrderItem orderItem, Action1<List<ModifierItem>> callback) {
        // The callback runs once, synchronously, with the whole tree, and top-level options get an
        // empty parent name.
        callback.call(relatedItems(modifiers, ""));
    }

    private static List<ModifierItem> relatedItems(List<MenuRelatedModifierResponseDto> modifiers, String parentName) {
        List<ModifierItem> items = new ArrayList<>();
        for (MenuRelatedModifierResponseDto modifier : modifiers) {
            ModifierItem item = new ModifierItem(modifier, parentName);
            // A null or empty children list leaves item.children as the ModifierItem constructor
            // set it; each child records its parent's name.
            if (modifier.children != null && !modifier.children.isEmpty()) {
                item.children = relatedItems(modifier.children, modifier.name);
            }
            items.add(item);
        }
        return items;
    }

    /** One list of options per group that has any, with the edited line's choices. */
    public static void buildCommonModifiers(List<MenuCommonModifierGroupResponseDto> groups, OrderItem orderItem, Action1<List<ModifierItem>> callback) {
        // The callback runs once for each group that has options, in group order, so a caller
        // receives several lists; groups with null or empty children get no call.
        for (MenuCommonModifierGroupResponseDto group : groups) {
            if (group.children != null && !group.children.isEmpty()) {
                List<ModifierItem> items = new ArrayList<>();
                for (MenuCommonModifierResponseDto modifier : group.children) {
                    // an edited line's options come ticked
                    for (OrderingModifierRequestDto chosen : orderItem == null || orderItem.commonModifiers == null
                            ? new ArrayList<OrderingModifierRequestDto>() : orderItem.commonModifiers) {
                        // Ids match ignoring case. The group total moves by the difference before
                        // the option takes the chosen quantity: a group at 1 with the option at 1
                        // and a chosen 3 ends with the group at 3 and the option at 3. Because
                        // this writes into the menu DTOs themselves, a second call with the same
                        // line changes nothing more.
                        if (chosen.modifierId.equalsIgnoreCase(modifier.modifierId)) {
                            group.quantity += chosen.quantity - modifier.quantity;
                            modifier.quantity = chosen.quantity;
                        }
                    }
                    items.add(new ModifierItem(modifier, group));
                }
                callback.call(items);
            }
        }
    }

    /** Puts the order line's related choices back on the item's modifiers; false when one is gone from the menu. */
    public boolean restoreSelection(OrderItem orderItem, ModifierKey rootKey) {
        // An order line without related choices counts as fully restored.
        if (orderItem.relatedModifiers == null) {
            return true;
        }
        // Stops at the first choice whose id is not found anywhere in the tree; quantities set for
        // earlier choices stay set. A null chosen quantity becomes 0.
        for (OrderingModifierRequestDto chosen : orderItem.relatedModifiers) {
            MenuRelatedModifierResponseDto modifier = find(relatedModifiers, chosen.modifierId);
            if (modifier == null) {
                return false;
            }
            modifier.quantity = chosen.quantity == null ? 0 : chosen.quantity;
        }
        return true;
    }

    private static MenuRelatedModifierResponseDto find(List<MenuRelatedModifierResponseDto> modifiers, String id) {
        for (MenuRelatedModifierResponseDto modifier : modifiers) {
            // Searches depth first, testing a parent before its children, and returns the first
            // match, so a repeated id resolves to the earlier one in list order. Matching here is
            // case-sensitive, unlike the common-modifier matching.
            MenuRelatedModifierResponseDto found = modifier.relatedModifierId.equals(id) ? modifier
                    : modifier.children == null ? null : find(modifier.children, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public ModifierKey createKey(String id) {
        return new ModifierKey(id, null);
    }

    public void setQuantity(ModifierKey key, int quantity) {
        quantities.put(key, quantity);
    }

    /** Below the limit; a limit of 0 is none. */
    public boolean canIncrease(ModifierKey key, int max) {
        Integer quantity = quantities.get(key);
        // A key not yet set counts as 0, so with max 2 the quantities 0 and 1 allow an increase
        // and 2 does not; max 0 always allows it.
        return max == 0 || (quantity == null ? 0 : quantity) < max;
    }

    public List<OrderingModifierRequestDto> collectCommonModifiers(List<ModifierItem> items) {
        return collect(items, false, new ArrayList<>());
    }

    public List<OrderingModifierRequestDto> collectRelatedModifiers(List<ModifierItem> items) {
        return collect(items, true, new ArrayList<>());
    }

    /** The chosen options of the kind, with the chosen options they open. */
    private static List<OrderingModifierRequestDto> collect(List<ModifierItem> items, boolean related, List<OrderingModifierRequestDto> into) {
        // The kind filter applies to each option but not to the walk, so a chosen option of the
        // other kind still has its children searched, while an unchosen option hides its whole
        // subtree. Results go into the passed list in list order, each parent before its children.
        for (ModifierItem item : items) {
            if (item.getQuantity() > 0) {
                if (item.isRelated() == related) {
                    OrderingModifierRequestDto chosen = new OrderingModifierRequestDto();
                    chosen.modifierId = item.getModifierId();
                    chosen.name = item.getName();
                    chosen.price = item.getPrice();
                    chosen.quantity = item.getQuantity();
                    into.add(chosen);
                }
                if (item.children != null) {
                    collect(item.children, related, into);
                }
            }
        }
        return into;
    }
}
