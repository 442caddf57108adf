/*
 * Holds the short form of a store in search results, with its position, an optional distance, and
 * whether the customer marked it as a favourite.
 */
package com.mirotra.customer.core.store.network.dtos;

/** A store as a search lists it. */
public class StoreLessDto {
    public String id;
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    /** Kilometres from the search's location; null when the search had none. */
    public Double distance;
    public boolean favorite;
}
