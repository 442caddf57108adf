/*
 * Lets the store list and map children ask their parent for a location source and the shared list
 * presenter without knowing the parent's type.
 */
package locationsource;

import com.google.android.gms.maps.LocationSource;
import com.mirotra.customer.core.browse.injection.presenters.StoreListHolderPresenter;

/** The parent of the store list and maps: it gives them the device location and the presenter. */
public interface LocationSourceProvider {
    LocationSource createLocationSource();

    StoreListHolderPresenter getPresenter();
}
