/*
 * Takes a substring between a start index and an optional exclusive end index and stores it at the
 * target path. Unlike string.substr, parameter 3 is an end position, not a length, and without it
 * the substring runs to the end. Parameters after the target are resolved in place.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class SubstringCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];

        for (int i = 1; i < parameters.length; i++) {
            if (parameters[i] instanceof PathExpression) {
                parameters[i] = context.lookupExpression((PathExpression) parameters[i]);
            }
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.substring parameter sourceString is not from type String!");
        }

        if (!(parameters[2] instanceof Number)) {
            throw new IllegalArgumentException("command: string.substring parameter startIdx is not from type Number!");
        }

        String sourceString = (String) parameters[1];
        int startIdx = ((Number) parameters[2]).intValue();

        // Example: "hello" from 1 with no end gives "ello", and with end 3 gives "el".
        int endIdx = sourceString.length();
        if (parameters.length >= 4) {
            if (!(parameters[3] instanceof Number)) {
                throw new IllegalArgumentException("command: string.substring parameter length is not from type Number!");
            }

            endIdx = ((Number) parameters[3]).intValue();
            // Only an end past the length is rejected here; a start after the end, or a negative
            // index, makes substring throw StringIndexOutOfBoundsException.
            if (endIdx > sourceString.length()) {
                throw new IllegalArgumentException("command: string.substring parameter endIdx > sourceString_length!");
            }
        }

        context.assignExpression(target, sourceString.substring(startIdx, endIdx));
    }

    @Override
    public String getName() {
        return "string.substring";
    }
}
