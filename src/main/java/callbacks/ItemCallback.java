/*
 * Has a single method, so a lambda can implement it.
 */
package callbacks;

/** Hears that an item went into the cart. */
public interface ItemCallback {
    void onItemAdded();
}
