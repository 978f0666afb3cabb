/*
 * Static null checks that throw a NullPointerException with a message naming the value, then strip
 * this class's own frames from the trace so it starts at the caller. checkParameterNotNull also
 * names a method taken from a fixed depth of the current thread's stack.
 */
package checks;

import java.util.Arrays;

import app.util.TextBuilder;

public class Preconditions {

    private Preconditions() {
    }

    public static void requireNotNull(final Object object, final String name) {
        if (object == null) {
            final NullPointerException exception = new NullPointerException(TextBuilder.concat(name, " must not be null"));
            trimStackTrace(exception);
            throw exception;
        }
    }
    
    public static void checkParameterNotNull(final Object object, final String name) {
        if (object == null) {
            // Index 4 is a fixed depth counted from the getStackTrace frame, so the class and
            // method reported change if calls are added or removed between the failing method and
            // this one.
            final StackTraceElement stackFrame = Thread.currentThread().getStackTrace()[4];
            final NullPointerException exception = new NullPointerException(
                    "Parameter specified as non-null is null: " +
                            "method " + stackFrame.getClassName() + "." + stackFrame.getMethodName() +
                            ", parameter " + name);
            trimStackTrace(exception);
            throw exception;
        }
    }

    // Removes the frames up to and including the last one of this class.
    private static Throwable trimStackTrace(final Throwable throwable) {
        final String name = Preconditions.class.getName();

        final StackTraceElement[] fullTrace = throwable.getStackTrace();
        final int length = fullTrace.length;
        // It stays -1 when no frame belongs to this class, and the copy from index 0 then keeps
        // the whole trace.
        int i = -1;

        // The loop does not stop at the first match, so i ends on the last frame of this class,
        // even when frames of other classes come between.
        for (int j = 0; j < length; j++) {
            if (name.equals(fullTrace[j].getClassName())) {
                i = j;
            }
        }

        final StackTraceElement[] prunedTrace = Arrays.copyOfRange(fullTrace, i + 1, length);
        throwable.setStackTrace(prunedTrace);
        return throwable;
    }
}
