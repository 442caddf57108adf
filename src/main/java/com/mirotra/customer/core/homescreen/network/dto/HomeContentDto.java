/*
 * Response of the home content request: the featured menu items (categories holds ItemDto), the
 * news items and the personal promos.
 */
package com.mirotra.customer.core.homescreen.network.dto;

import java.util.List;

/** What the home screen shows; personalPromos is null for a signed-out customer. */
public class HomeContentDto {
    public List<ItemDto> categories;
    public List<ContentNewsDto> news;
    public List<ContentPersonalPromoDto> personalPromos;
}
