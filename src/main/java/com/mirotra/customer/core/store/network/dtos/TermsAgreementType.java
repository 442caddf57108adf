/*
 * Two values; TenantFullDto holds the choice made for the chain.
 */
package com.mirotra.customer.core.store.network.dtos;

/** Whether the order screen reminds the customer that ordering accepts the chain's terms. */
public enum TermsAgreementType {
    NONE, NOTICE
}
