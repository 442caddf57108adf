/*
 * Dagger component that injects a NewsDetailsFragment from NewsDetailsModule, its only module,
 * which supplies the view and the news id.
 */
package com.mirotra.customer.core.news.injection.components;

import com.mirotra.customer.core.news.fragments.NewsDetailsFragment;
import com.mirotra.customer.core.news.injection.modules.NewsDetailsModule;

import dagger.Component;

@Component(modules = NewsDetailsModule.class)
public interface NewsDetailsComponent {
    void inject(NewsDetailsFragment fragment);
}
