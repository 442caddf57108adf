/*
 * Fills the holder fragment's injected fields from StoreListHolderModule; the module has no
 * no-argument constructor, so its instance must be given when the component is built.
 */
package com.mirotra.customer.core.browse.injection.components;

import com.mirotra.customer.core.browse.fragments.StoreListHolderFragment;
import com.mirotra.customer.core.browse.injection.modules.StoreListHolderModule;

import dagger.Component;

@Component(modules = StoreListHolderModule.class)
public interface BrowseComponent {
    void inject(StoreListHolderFragment fragment);
}
