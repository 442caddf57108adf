/*
 * Data holder for one home-screen news item: its id, name, publish date and image.
 */
package com.mirotra.customer.core.homescreen.network.dto;

import com.mirotra.customer.core.store.network.dtos.ImageDto;

import java.util.Date;

/** A news item of the home screen. */
public class ContentNewsDto {
    public String id;
    public String name;
    public Date publishDate;
    public ImageDto image;
}
