/*
 * Static logging helper that prefixes each message with the RecyclerLog tag and the caller's
 * method and line, taken from the current thread's stack trace.
 */
package app.recycler2;

import android.util.Log;

public final class DebugLog {
    private static String tag = "RecyclerLog";
    /**
     * Private and not reassigned in this class, so logging is always on.
     */
    private static boolean enabled = true;

    public static void debug(final String message) {
        if (enabled) {
            Log.d(tag, formatWithMethod(callerElement()) + ">" + message);
        }
    }

    public static void error(Exception error, final String info) {
        if (enabled) {
            Log.e(tag, formatWithClass(callerElement()) + "\n>"
                    + error.getMessage() + "\n>"
                    + error.getStackTrace() + "   " + info);
            error.printStackTrace();
        }
    }

    /**
     * Produces tag:Class.method:line, for example RecyclerLog:app.Foo.run:42; formatWithMethod
     * leaves out the class part.
     */
    private static String formatWithClass(StackTraceElement element) {
        return String.format("%s:%s.%s:%d", tag, element.getClassName(), element.getMethodName(), element.getLineNumber());
    }

    private static String formatWithMethod(StackTraceElement element) {
        return String.format("%s:%s:%d", tag, element.getMethodName(), element.getLineNumber());
    }


    // Skips the frames of the stack trace call and of this class to reach the logging caller.
    private static StackTraceElement callerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }
}
