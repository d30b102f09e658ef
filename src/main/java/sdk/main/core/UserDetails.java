/*
 * Collects a user's id, named profile fields and custom attributes through chainable setters, and
 * flattens them into the field map that login and profile requests post.
 */
package sdk.main.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's details, for recordLogin and updateProfile.
 */
public class UserDetails {
    final String userId;
    private final Map<String, Object> details = new HashMap<>();
    private final Map<String, Object> customAttributes = new HashMap<>();

    public UserDetails(String userId) {
        this.userId = userId;
    }

    public UserDetails setFirstName(String firstName) {
        details.put("firstName", firstName);
        return this;
    }

    public UserDetails setLastName(String lastName) {
        details.put("lastName", lastName);
        return this;
    }

    public UserDetails setEmail(String email) {
        details.put("email", email);
        return this;
    }

    public UserDetails setPhone(String phone) {
        details.put("phone", phone);
        return this;
    }

    public UserDetails setCustomAttribute(String key, Object value) {
        customAttributes.put(key, value);
        return this;
    }

    Map<String, Object> fields() {
        // Starts from a copy of the named details, then puts userId and the nested
        // customAttributes map, which win over same-named entries, e.g.
        // {"firstName":"Ann","userId":"u1","customAttributes":{"age":30}}.
        Map<String, Object> fields = new HashMap<>(details);
        fields.put("userId", userId);
        fields.put("customAttributes", customAttributes);
        return fields;
    }
}
