/*
 * Holds final references to three lists built elsewhere: the request entries for common and
 * related modifiers and the award ids they earn. The lists are not copied, so later changes to
 * them show through.
 */
package modifieritems;

import com.mirotra.customer.core.order.network.dtos.OrderingModifierRequestDto;

import java.util.List;

/** The modifiers chosen for an order line and the promo awards they earn. */
public class ModifierSelection {
    public final List<OrderingModifierRequestDto> common;
    public final List<String> awards;
    public final List<OrderingModifierRequestDto> related;

    public ModifierSelection(List<OrderingModifierRequestDto> common, List<String> awards, List<OrderingModifierRequestDto> related) {
        this.common = common;
        this.awards = awards;
        this.related = related;
    }
}
