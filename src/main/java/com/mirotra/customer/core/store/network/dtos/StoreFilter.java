/*
 * Holds one immutable search condition. The relation says how it joins the conditions around it,
 * and with the enums shown each condition is an equality joined by AND.
 */
package com.mirotra.customer.core.store.network.dtos;

/** One condition of a store search: the field's value compared by the method. */
public class StoreFilter {
    public final String value;
    public final String field;
    public final PosFilter.FilterMethod method;
    public final PosFilter.FilterRelation relation;

    public StoreFilter(String value, String field, PosFilter.FilterMethod method, PosFilter.FilterRelation relation) {
        this.value = value;
        this.field = field;
        this.method = method;
        this.relation = relation;
    }
}
