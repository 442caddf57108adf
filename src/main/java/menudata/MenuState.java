/*
 * Holds the mutable path of opened categories; the list starts empty and is shared by reference
 * with every reader.
 */
package menudata;

import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;

import java.util.ArrayList;
import java.util.List;

/** Where the customer is in the menu: the categories opened, the innermost last. */
public class MenuState {
    public List<MenuCategoryDto> categories = new ArrayList<>();
}
