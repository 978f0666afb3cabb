/*
 * Takes a substring by start index and length and stores it at the target path. Parameters after
 * the target are resolved in place. The source must be a String and the start a Number, and the
 * optional length defaults to everything from the start to the end.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class SubstrCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];

        for (int i = 1; i < parameters.length; i++) {
            if (parameters[i] instanceof PathExpression) {
                parameters[i] = context.lookupExpression((PathExpression) parameters[i]);
            }
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.substr parameter sourceString is not from type String!");
        }

        if (!(parameters[2] instanceof Number)) {
            throw new IllegalArgumentException("command: string.substr parameter startIdx is not from type Number!");
        }

        String sourceString = (String) parameters[1];
        int startIdx = ((Number) parameters[2]).intValue();

        // The default length is whatever remains after the start, e.g. "hello" from 1 gives a
        // length of 4 and the result "ello".
        int length = sourceString.length() - startIdx;
        if (parameters.length >= 4) {
            if (!(parameters[3] instanceof Number)) {
                throw new IllegalArgumentException("command: string.substr parameter length is not from type Number!");
            }

            length = ((Number) parameters[3]).intValue();
            // Only an end past the string is rejected here; negative values reach substring, which
            // throws StringIndexOutOfBoundsException.
            if (length + startIdx > sourceString.length()) {
                throw new IllegalArgumentException("command: string.substr parameter length > sourceString_length!");
            }
        }

        // The end is start plus length, e.g. "hello" with start 1 and length 3 ends at 4 and gives
        // "ell".
        context.assignExpression(target, sourceString.substring(startIdx, startIdx + length));
    }

    @Override
    public String getName() {
        return "string.substr";
    }
}
