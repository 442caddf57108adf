/*
 * An immutable snapshot: all fields are final and are set once in the constructor.
 */
package cart;

/** The store's cart as the menu shows it: whether its button shows, and how many items it holds. */
public class CartState {
    public final boolean visible;
    public final boolean hasItems;
    public final int itemCount;

    public CartState(boolean visible, int itemCount) {
        this.visible = visible;
        // Derived from the count: a count of 3 gives true, and 0 or a negative count gives false.
        this.hasItems = itemCount > 0;
        this.itemCount = itemCount;
    }
}
