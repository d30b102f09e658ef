package sdk.main.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Sessions, logins and the user's profile.
 */
public class ModuleSessions {
    private final CoreInternal core;
    private int startedActivities;
    private long sessionStartMs;

    ModuleSessions(CoreInternal core) {
        this.core = core;
    }

    /**
     * Stores the user id and sends the user's details
     */
    public void recordLogin(UserDetails userDetails) {
        if (userDetails.userId == null || userDetails.userId.isEmpty()) {
            core.L.e("[ModuleSessions] user id can't be null or empty");
            return;
        }
        // Stored before posting, so this request and later ones carry the user id.
        core.config_.sharedPref.setPreference(CoreInternal.USER_ID_PREF, userDetails.userId);
        core.requests.post("/login", userDetails.fields());
    }

    public void recordLogout() {
        // Posted before the id is cleared, so the logout request still carries it.
        core.requests.post("/logout", new HashMap<>());
        core.config_.sharedPref.setPreference(CoreInternal.USER_ID_PREF, null);
    }

    public void updateProfile(UserDetails userDetails) {
        core.requests.post("/profile", userDetails.fields());
    }

    /**
     * Begins a session when the first activity starts
     */
    void onStart() {
        // Post-increment means only the start that lifts the count from zero begins a session.
        if (startedActivities++ == 0) {
            sessionStartMs = core.getCurrentTimeMs();
            core.requests.post("/session/begin", new HashMap<>());
        }
    }

    /**
     * Ends the session when the last activity stops
     *
     * @return true when the session ended
     */
    boolean onStop() {
        // A stop with no counted start is ignored, which keeps the count from going below zero.
        if (startedActivities == 0 || --startedActivities > 0) return false;
        Map<String, Object> body = new HashMap<>();
        // Whole seconds, truncated: 90500 ms gives 90.
        body.put("duration", (core.getCurrentTimeMs() - sessionStartMs) / 1000);
        core.requests.post("/session/end", body);
        return true;
    }
}
