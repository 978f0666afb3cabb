/*
 * Joins any number of String or Number values, literal or looked up, into one String and stores it
 * at the target path. Resolved values replace the entries of the caller's parameters array.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class ConcatCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];
        StringBuilder builder = new StringBuilder();

        for (int i = 1; i < parameters.length; i++) {
            if (parameters[i] instanceof PathExpression) {
                parameters[i] = context.lookupExpression((PathExpression) parameters[i]);
            }

            // Strings are appended as they are, and anything else is cast to Number and its
            // toString is used, e.g. 7L gives "7" and 2.5 gives "2.5"; any other type throws
            // ClassCastException.
            builder.append(parameters[i] instanceof String ? (String) parameters[i] : ((Number) parameters[i]).toString());
        }
        context.assignExpression(target, builder.toString());
    }

    @Override
    public String getName() {
        return "string.concat";
    }
}
