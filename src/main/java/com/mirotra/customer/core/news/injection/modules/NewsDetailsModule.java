/*
 * Dagger module that hands out the view and news id it was constructed with, so each screen builds
 * its own instance with its own values.
 */
package com.mirotra.customer.core.news.injection.modules;

import androidx.annotation.Nullable;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;
import views.NewsDetailsView;

/** The article screen and the id of its article. */
@Module
public class NewsDetailsModule {

    private final NewsDetailsView view;
    private final String newsId;

    public NewsDetailsModule(NewsDetailsView view, String newsId) {
        this.view = view;
        this.newsId = newsId;
    }

    @Provides
    NewsDetailsView provideView() {
        return view;
    }

    @Provides
    @Nullable
    @Named("newsId")
    String provideNewsId() {
        return newsId;
    }
}
