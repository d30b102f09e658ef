/*
 * Turns a throwable into a crash report holding its class name, message, full printed stack trace
 * and a handled flag, then posts it. The two public methods differ only in that flag.
 */
package sdk.main.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ModuleCrashes {
    private final CoreInternal core;

    ModuleCrashes(CoreInternal core) {
        this.core = core;
    }

    public void recordHandledException(Throwable throwable) {
        recordException(throwable, true);
    }

    public void recordUnhandledException(Throwable throwable) {
        recordException(throwable, false);
    }

    private void recordException(Throwable throwable, boolean handled) {
        StringWriter stacktrace = new StringWriter();
        // printStackTrace writes the trace, with any causes, into the string writer, so the report
        // holds the same text as console output.
        throwable.printStackTrace(new PrintWriter(stacktrace));
        Map<String, Object> body = new HashMap<>();
        body.put("name", throwable.getClass().getName());
        body.put("message", throwable.getMessage());
        body.put("stacktrace", stacktrace.toString());
        body.put("handled", handled);
        core.requests.post("/crashes", body);
    }
}
