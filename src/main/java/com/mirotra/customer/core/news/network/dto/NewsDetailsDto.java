/*
 * Data holder for one news article: its id, title, image id, HTML body and publish date.
 */
package com.mirotra.customer.core.news.network.dto;

import java.util.Date;

/** A news article. */
public class NewsDetailsDto {
    public String newsId;
    public String title;
    /** The image id on the image server. */
    public String image;
    /** The article's HTML. */
    public String body;
    public Date publishDate;
}
