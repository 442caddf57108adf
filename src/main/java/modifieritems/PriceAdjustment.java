/*
 * Value object pairing what the chosen modifiers add at regular and at promo price with the award
 * strings that come with them; the two-argument constructor gives a fresh empty award list, so
 * getAwards never returns null for it.
 */
package modifieritems;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** What the chosen modifiers add to the item's regular and promo price, and the awards that apply. */
public class PriceAdjustment {
    public final BigDecimal regularAdjustment;
    public final BigDecimal promoAdjustment;
    private final List<String> awards;

    public PriceAdjustment(BigDecimal regularAdjustment, BigDecimal promoAdjustment) {
        this(regularAdjustment, promoAdjustment, new ArrayList<>());
    }

    public PriceAdjustment(BigDecimal regularAdjustment, BigDecimal promoAdjustment, List<String> awards) {
        this.regularAdjustment = regularAdjustment;
        this.promoAdjustment = promoAdjustment;
        // The list is kept as passed, not copied, so the caller and this object share it.
        this.awards = awards;
    }

    public List<String> getAwards() {
        return awards;
    }
}
