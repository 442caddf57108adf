/*
 * Identifies a related modifier by its id and view number together, with equals and hashCode over
 * both so it works as a map key; a null part equals only another null.
 */
package modifieritems;

import java.util.Objects;

/** A related modifier at one place of an item: its id and view number. */
public class ModifierKey {
    public final String id;
    public final Integer viewNumber;

    public ModifierKey(String id, Integer viewNumber) {
        this.id = id;
        this.viewNumber = viewNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModifierKey && Objects.equals(id, ((ModifierKey) o).id) && Objects.equals(viewNumber, ((ModifierKey) o).viewNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, viewNumber);
    }
}
