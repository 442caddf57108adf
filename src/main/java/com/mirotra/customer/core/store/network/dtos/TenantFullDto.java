/*
 * Carries a chain's identity and currency and the settings that change ordering, loyalty, promos,
 * stock and menu display. The getters read fields unchanged; usesWebView is derived from
 * webMenuUrl alone.
 */
package com.mirotra.customer.core.store.network.dtos;

/** The restaurant chain a store belongs to. */
public class TenantFullDto {
    public String tenantId;
    public String name;
    public String currency;
    public ImageDto image;
    /** Shown to the customer once an order is placed. */
    public String confirmationPhrase;
    /** The chain's menu as a web page, for chains that keep their menu there. */
    public String webMenuUrl;
    public TermsAgreementType termsAgreementType;
    public boolean loyaltyCard;
    public boolean personalPromosDisabled;

    /** Items and modifiers have a stock count. */
    public boolean stopListEnabled;

    public boolean isStopListEnabled() {
        return stopListEnabled;
    }

    /** The chain's menu is its web page. */
    public boolean usesWebView() {
        // Any non-null value counts; the URL's content is not checked.
        return webMenuUrl != null;
    }

    public TermsAgreementType getTermsAgreementType() {
        return termsAgreementType;
    }
}
