/*
 * Contract for the promo screen: a loading state, then the promo or an error, plus a help screen
 * on request.
 */
package views;

import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;

/** The promo screen as its presenter sees it. */
public interface PromoView {
    void showPromo(PromoDetailsDto promoDetailsDto);

    void showError(Throwable error);

    void showLoading();

    void showHelp();
}
