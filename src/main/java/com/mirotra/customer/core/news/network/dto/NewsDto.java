/*
 * Data holder for one news-list entry; getId returns newsId.
 */
package com.mirotra.customer.core.news.network.dto;

import java.util.Date;

/** A news item of the news list. */
public class NewsDto {
    public String newsId;
    public String title;
    /** The image id on the image server. */
    public String image;
    public Date publishDate;

    public String getId() {
        return newsId;
    }
}
