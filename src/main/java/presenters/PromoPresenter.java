/*
 * Presenter for one promo: loadPromo shows loading, then fetches the promo by its injected id,
 * which may be null, and passes the result or the error to the view.
 */
package presenters;

import androidx.annotation.Nullable;

import com.mirotra.customer.core.common.application.Application;

import javax.inject.Inject;
import javax.inject.Named;

import views.PromoView;

/** Loads one promo for its screen; the tenant row asks for help with it. */
public class PromoPresenter {

    private final PromoView view;
    private final String promoId;

    @Inject
    public PromoPresenter(PromoView view, @Nullable @Named("promoId") String promoId) {
        this.view = view;
        this.promoId = promoId;
    }

    public void loadPromo() {
        view.showLoading();
        Application.getInstance().getApi().getPromo(promoId).subscribe(view::showPromo, view::showError);
    }

    /**
     * The tap is handled only by asking the view to show its help screen; no request is made.
     */
    public void onTenantRowClicked() {
        view.showHelp();
    }
}
