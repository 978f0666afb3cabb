/*
 * Finds the first position of a character or substring in a String, starting from an optional
 * index, and stores it as a long at the target path. Parameters after the target are resolved in
 * place. The search value, parameter 2, may be a Number, taken as a character code, or a String.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class IndexOfCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];

        for (int i = 1; i < parameters.length; i++) {
            if (parameters[i] instanceof PathExpression) {
                parameters[i] = context.lookupExpression((PathExpression) parameters[i]);
            }
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.indexOf parameter sourceString is not from type String!");
        }

        String sourceString = (String) parameters[1];
        Object find = (parameters[2]);

        // Without parameter 3 the search starts at 0; a start equal to the length passes the check
        // and finds only the empty string.
        int startIdx = 0;
        if (parameters.length >= 4) {
            if (!(parameters[3] instanceof Number)) {
                throw new IllegalArgumentException("command: string.indexOf parameter length is not from type Number!");
            }

            startIdx = ((Number) parameters[3]).intValue();

            if (startIdx > sourceString.length()) {
                throw new IllegalArgumentException("command: string.indexOf parameter startIdx > sourceString_length!");
            }
        }

        int result;
        if (find instanceof Number) {
            // A Number is searched for as a character code, e.g. 97 finds 'a'.
            result = sourceString.indexOf(((Number) find).intValue(), startIdx);
        } else if (find instanceof String) {
            result = sourceString.indexOf((String) find, startIdx);
        } else {
            throw new IllegalArgumentException("command: string.indexOf parameter find is not a String or a Number (Char)!");
        }

        // No match gives -1. Example: "banana" searched for "an" from 2 gives 3L, because the
        // match at 1 lies before the start.
        context.assignExpression(target, (long) result);
    }

    @Override
    public String getName() {
        return "string.indexOf";
    }
}
