/*
 * MenuComponent is the Dagger component for the menu screen; it takes AppComponent's bindings plus
 * MenuModule and injects MenuHolderFragment.
 */
package com.mirotra.customer.core.store.injection.component;

import com.mirotra.customer.core.common.dependencies.AppComponent;
import com.mirotra.customer.core.store.fragments.MenuHolderFragment;

import dagger.Component;
import modules.MenuModule;

/** Injects the menu screen. */
@Component(dependencies = AppComponent.class, modules = MenuModule.class)
public interface MenuComponent {
    void inject(MenuHolderFragment fragment);
}
