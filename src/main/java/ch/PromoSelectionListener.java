/*
 * Has a single method, which receives the list DTO of the tapped promo.
 */
package ch;

import com.mirotra.customer.core.promo.network.dto.PromoListDto;

/** Told which promo of a list the customer tapped. */
public interface PromoSelectionListener {
    void onPromoSelected(PromoListDto promo);
}
