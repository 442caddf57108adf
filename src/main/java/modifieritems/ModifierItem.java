/*
 * Wraps a related modifier or a common group option behind one interface for the item sheet's
 * rows, and picks a row layout from its limits and image. Exactly one of relatedModifier and
 * commonModifier is set, and isRelated decides which one every getter reads. Quantity changes are
 * written back into the DTO: a related modifier also reports its new count to the ModifierManager
 * under a ModifierKey, while a group option updates its group's running total.
 */
package modifieritems;

import com.mirotra.customer.core.store.network.dtos.ImageDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierGroupResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuRelatedModifierResponseDto;
import com.mirotra.customer.core.common.utils.StringResources;

import java.math.BigDecimal;
import java.util.List;

import callbacks.UpdateCallback;
import modifiers.ModifierManager;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.functions.Action1;

/**
 * One modifier option on the item sheet: a related modifier (with the options it opens, children)
 * or an option of a common modifier group. Its quantity lives in the modifier DTO.
 */
public class ModifierItem {

    /** The row of the option: a chip, a counter, or a tick. */
    public enum ViewType {
        ITEM_MODIFIER_SIMPLE(R.layout.store_li_modifier_chip),
        ITEM_MODIFIER_PLURAL(R.layout.store_li_modifier_plural),
        ITEM_MODIFIER_NON_PLURAL(R.layout.store_li_modifier_single);

        public final int layoutId;

        ViewType(int layoutId) {
            this.layoutId = layoutId;
        }
    }

    public ViewType viewType;
    public UpdateCallback changeCallback;
    public UpdateCallback updateCallback;
    @SuppressWarnings("rawtypes")
    public Action1 validationCallback;
    @SuppressWarnings("rawtypes")
    public Action1 selectionCallback;
    public boolean showImage;
    public List<ModifierItem> children;
    public MenuRelatedModifierResponseDto relatedModifier;
    public MenuCommonModifierResponseDto commonModifier;
    public MenuCommonModifierGroupResponseDto group;
    /** The name of the modifier whose options these are, for related ones. */
    public String parentName;

    public ModifierItem(MenuRelatedModifierResponseDto relatedModifier, String parentName) {
        this.relatedModifier = relatedModifier;
        this.parentName = parentName;
        init(relatedModifier.maxQuantity, relatedModifier.image);
    }

    public ModifierItem(MenuCommonModifierResponseDto commonModifier, MenuCommonModifierGroupResponseDto group) {
        this.commonModifier = commonModifier;
        this.group = group;
        // A common option gets max 1 only when its own maxNumberSelections is 1; any other value
        // becomes 0, which init treats as a counter.
        init(commonModifier.maxNumberSelections == 1 ? 1 : 0, commonModifier.image);
    }

    /** A counter where one item may take several of it (0: no limit), else a tick with an image or a chip. */
    private void init(int max, ImageDto image) {
        // An image counts only when it has an id; an image object with a null id shows no picture.
        showImage = image != null && image.imageId != null;
        // Example: max 1 with an image gives the tick row, max 1 without an image gives a chip,
        // and max 0 or 3 gives a counter.
        viewType = max != 1 ? ViewType.ITEM_MODIFIER_PLURAL : showImage ? ViewType.ITEM_MODIFIER_NON_PLURAL : ViewType.ITEM_MODIFIER_SIMPLE;
    }

    public boolean isRelated() {
        return relatedModifier != null;
    }

    public int getQuantity() {
        return isRelated() ? relatedModifier.quantity : commonModifier.quantity;
    }

    public String getQuantityText() {
        return String.valueOf(getQuantity());
    }

    public String getName() {
        return isRelated() ? relatedModifier.name : commonModifier.name;
    }

    public String getGroupTitle() {
        // Common options take their group's name; related ones take the parent name passed at
        // construction, which may be null.
        return group != null ? group.name : parentName;
    }

    public BigDecimal getPrice() {
        BigDecimal price = isRelated() ? relatedModifier.price : commonModifier.price;
        // A null price counts as zero, so the price is hidden and comparisons still work.
        return price == null ? BigDecimal.ZERO : price;
    }

    public BigDecimal getPromoPrice() {
        BigDecimal promo = isRelated() ? relatedModifier.promoPrice : commonModifier.promoPrice;
        return promo == null ? getPrice() : promo;
    }

    public String getImageId() {
        ImageDto image = isRelated() ? relatedModifier.image : commonModifier.image;
        return image == null ? null : image.imageId;
    }

    public boolean hasPromo() {
        // True only when the promo price is strictly below the price; a promo price that is equal
        // or higher is not shown.
        return getPromoPrice().compareTo(getPrice()) < 0;
    }

    public boolean isPriceHidden() {
        return getPrice().signum() == 0;
    }

    public boolean hasStopList() {
        return isRelated() ? relatedModifier.hasStopList() : commonModifier.hasStopList();
    }

    public int getStopListQuantity() {
        return isRelated() ? relatedModifier.getStopListQuantity() : commonModifier.getStopListQuantity();
    }

    public int getStopListUnitRes() {
        return R.string.pieces;
    }

    /** "Choose 1", "Choose 1 to 3", "Choose at least 1", "Choose up to 3", or "" without limits. */
    public String getSelectionHint(ModifierManager manager) {
        // Example: min 1 and max 1 give the exact hint, min 1 and max 3 the range, min 1 and max 0
        // the minimum, min 0 and max 3 the maximum, and both 0 the empty string.
        int min = getMinSelections();
        int max = getMaxSelections();
        if (min > 0 && max == min) {
            return StringResources.format(R.string.modifier_hint_exact, min);
        } else if (min > 0 && max > 0) {
            return StringResources.format(R.string.modifier_hint_range, min, max);
        } else if (min > 0) {
            return StringResources.format(R.string.modifier_hint_min, min);
        } else if (max > 0) {
            return StringResources.format(R.string.modifier_hint_max, max);
        }
        return "";
    }

    /** The group's limits for a group option, the modifier's own for a related one. */
    public Integer getMinSelections() {
        // Group options use the group's limits so that all options of a group share one hint and
        // one check; related modifiers use their own per-modifier quantities.
        return group != null ? group.minNumberSelections : relatedModifier.minQuantity;
    }

    public Integer getMaxSelections() {
        return group != null ? group.maxNumberSelections : relatedModifier.maxQuantity;
    }

    public int getGroupMaxSelections() {
        return getMaxSelections();
    }

    public boolean isMandatory() {
        return getMinSelections() > 0;
    }

    public void increment(ModifierManager manager) {
        setQuantity(manager, getQuantity() + 1);
    }

    public void decrement(ModifierManager manager) {
        // Stops at zero, so the count never goes negative here.
        if (getQuantity() > 0) {
            setQuantity(manager, getQuantity() - 1);
        }
    }

    public void reset(ModifierManager manager) {
        setQuantity(manager, 0);
    }

    private void setQuantity(ModifierManager manager, int quantity) {
        if (isRelated()) {
            relatedModifier.quantity = quantity;
            // The key includes the view number, so the same modifier in two places keeps separate
            // counts in the manager.
            manager.setQuantity(getKey(manager), quantity);
        } else {
            // Adds the difference to the group's total before overwriting the option's count,
            // which keeps the total equal to the sum of its options. Example: a total of 2 with
            // this option going from 1 to 3 becomes 4. In the other order the difference would
            // always be zero.
            group.quantity += quantity - commonModifier.quantity;
            commonModifier.quantity = quantity;
        }
    }

    public String getModifierId() {
        return isRelated() ? relatedModifier.relatedModifierId : commonModifier.modifierId;
    }

    public String getGroupId() {
        return group != null ? group.id : relatedModifier.relatedModifierId;
    }

    public ModifierKey getKey(ModifierManager manager) {
        // Common options get their key from the manager's createKey, built from the modifier id.
        return isRelated() ? new ModifierKey(relatedModifier.relatedModifierId, relatedModifier.viewNumber) : manager.createKey(getModifierId());
    }

    /** How many of the group are chosen; for a related modifier, how many of it. */
    public int getSelectedCount() {
        // Group options report the group's running total kept by setQuantity, which isInvalid
        // checks against the limits.
        return group != null ? group.quantity : getQuantity();
    }

    /** Whether that many chosen breaks the limits. */
    public boolean isInvalid(Integer count) {
        // A max of 0 means no upper limit; for example, min 1 and max 0 reject 0 and accept any
        // count from 1 up.
        return count < getMinSelections() || (getMaxSelections() > 0 && count > getMaxSelections());
    }

    public boolean hasDescription() {
        String description = isRelated() ? relatedModifier.description : commonModifier.description;
        return description != null && !description.isEmpty();
    }

    /** The API sends no weight, energy or allergens for modifiers. */
    public boolean hasWeight() {
        return false;
    }

    public boolean hasEnergy() {
        return false;
    }

    public boolean hasAllergens() {
        return false;
    }

    public String getDescription() {
        return isRelated() ? relatedModifier.description : commonModifier.description;
    }
}
