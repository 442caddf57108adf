/*
 * Child screens use it to get the menu's presenter and to pass back navigation up to the menu.
 */
package callbacks;

import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;

/** The menu screen as its child screens reach it. */
public interface MenuCallbacks {
    MenuPresenter getPresenter();

    boolean onBackPressed();

    void onChildBack();
}
