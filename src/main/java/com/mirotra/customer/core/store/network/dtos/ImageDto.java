/*
 * ImageDto holds the id of one image as it appears in store data.
 */
package com.mirotra.customer.core.store.network.dtos;

/** An image on the image server. */
public class ImageDto {
    public String imageId;

    public ImageDto(String imageId) {
        this.imageId = imageId;
    }
}
