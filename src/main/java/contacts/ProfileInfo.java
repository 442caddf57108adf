/*
 * Copies a contact's type and value into an editable holder. The type is matched by constant name,
 * and valueOf throws if ProfileInfoType has no constant with that name.
 */
package contacts;

import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.utils.ProfileInfoType;

/** A contact of the profile as its details screen edits it. */
public class ProfileInfo {
    public ProfileInfoType type;
    public String value;

    public ProfileInfo(ContactDto contact) {
        type = ProfileInfoType.valueOf(contact.contactType.name());
        value = contact.contactValue;
    }
}
