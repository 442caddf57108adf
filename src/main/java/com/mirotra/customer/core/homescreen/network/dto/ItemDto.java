/*
 * Data holder for a featured menu item: its id, name and image.
 */
package com.mirotra.customer.core.homescreen.network.dto;

import com.mirotra.customer.core.store.network.dtos.ImageDto;

/** A menu item the home screen features. */
public class ItemDto {
    public String itemId;
    public String name;
    public ImageDto image;
}
