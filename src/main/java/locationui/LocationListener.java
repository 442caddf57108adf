/*
 * Called when the search location changes and when it is cleared.
 */
package locationui;

import com.mirotra.customer.core.common.misc.PosLocation;

/** Shows the location the stores are searched around. */
public interface LocationListener {
    void updateLocation(PosLocation location);

    void onLocationCleared(PosLocation location);
}
