/*
 * Holds one cart or order line and derives its price and its modifier summary from its own fields.
 * getTotal adds the price of both modifier lists to the unit price, then multiplies by the weight
 * if set, else by the quantity, which defaults to one. getModifiersText lists only the common
 * modifiers.
 */
package com.mirotra.customer.core.order.network.dtos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A menu item in an order, with its chosen modifiers. */
public class OrderItem {
    public String orderItemId;
    public String menuItemId;
    public String name;
    public BigDecimal price;
    public BigDecimal quantity;
    /** The weight of a weighed item; null for items sold by the piece. */
    public BigDecimal weight;
    public List<OrderingModifierRequestDto> commonModifiers;
    public List<OrderingModifierRequestDto> relatedModifiers;
    /** Filled from the store's menu for the cart. */
    public transient String categoryName;
    public transient String currency;

    /** The price of one item with its modifiers, times the quantity (or the weight). */
    public BigDecimal getTotal() {
        // A missing price counts as zero, so a line with only priced modifiers still totals their
        // sum.
        BigDecimal unit = price == null ? BigDecimal.ZERO : price;
        unit = unit.add(modifiersPrice(commonModifiers)).add(modifiersPrice(relatedModifiers));
        // Weight wins over quantity: price 5 with weight 0.4 and quantity 3 gives 2.0, not 15.
        // With neither set, the amount is one.
        BigDecimal amount = weight != null ? weight : quantity == null ? BigDecimal.ONE : quantity;
        return unit.multiply(amount);
    }

    /** "Extra cheese x2, Bacon", or null without modifiers. */
    public String getModifiersText() {
        List<String> names = new ArrayList<>();
        if (commonModifiers != null) {
            for (OrderingModifierRequestDto modifier : commonModifiers) {
                // Only counts above one are shown: quantity 2 gives "Bacon x2", while 1 or null
                // gives just the name.
                names.add(modifier.quantity != null && modifier.quantity > 1 ? modifier.name + " x" + modifier.quantity : modifier.name);
            }
        }
        return names.isEmpty() ? null : String.join(", ", names);
    }

    private static BigDecimal modifiersPrice(List<OrderingModifierRequestDto> modifiers) {
        BigDecimal sum = BigDecimal.ZERO;
        if (modifiers != null) {
            for (OrderingModifierRequestDto modifier : modifiers) {
                // A modifier lacking a price or a quantity adds nothing; price 1.50 at quantity 2
                // adds 3.00.
                if (modifier.price != null && modifier.quantity != null) {
                    sum = sum.add(modifier.price.multiply(BigDecimal.valueOf(modifier.quantity)));
                }
            }
        }
        return sum;
    }
}
