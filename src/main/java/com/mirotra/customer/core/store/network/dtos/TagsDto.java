/*
 * Holds the name, the optional image and the colour of one label on a menu item.
 */
package com.mirotra.customer.core.store.network.dtos;

/** A label of a menu item: an image, or a text on a colour (0 for the default one). */
public class TagsDto {
    public String name;
    public ImageDto image;
    public int color;
}
