/*
 * Finds the last position of a character or substring in a String, at or before an optional index,
 * and stores it as a long at the target path. Parameters after the target are resolved in place.
 * The search value may be a Number, read as a character code, or a String.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class LastIndexOfCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];

        for (int i = 1; i < parameters.length; i++) {
            if (parameters[i] instanceof PathExpression) {
                parameters[i] = context.lookupExpression((PathExpression) parameters[i]);
            }
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.lastIndexOf parameter sourceString is not from type String!");
        }

        String sourceString = (String) parameters[1];
        Object find = parameters[2];

        // Defaults to the string length, so the whole string is searched backwards.
        int startIdx = sourceString.length();

        if (parameters.length >= 4) {
            if (!(parameters[3] instanceof Number)) {
                throw new IllegalArgumentException("command: string.lastIndexOf parameter length is not from type Number!");
            }

             startIdx = ((Number) parameters[3]).intValue();

            // Only the upper bound is checked; String.lastIndexOf simply returns -1 for a negative
            // start.
            if (startIdx > sourceString.length()) {
                throw new IllegalArgumentException("command: string.lastIndexOf parameter startIdx > sourceString_length!");
            }
        }

        int result;

        if (find instanceof Number) {
            result = sourceString.lastIndexOf(((Number) find).intValue(), startIdx);
        } else if (find instanceof String) {
            result = sourceString.lastIndexOf((String) find, startIdx);
        } else {
            throw new IllegalArgumentException("command: string.lastIndexOf parameter find is not a String or a Number (Char)!");
        }

        // Example: "banana" searched for "an" with no start gives 3L, with start 2 gives 1L, and
        // no match gives -1.
        context.assignExpression(target, (long) result);
    }

    @Override
    public String getName() {
        return "string.lastIndexOf";
    }
}
