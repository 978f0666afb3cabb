/*
 * Formats values with a printf-style pattern through String.format and stores the result at the
 * target path. Parameter 1 is the pattern and the rest are its arguments; each may be a literal or
 * a PathExpression, and the resolved arguments replace entries in the parameters array.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.Arrays;
import java.util.Locale;

public class FormatCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];

        Object formatObj = parameters[1];
        if (formatObj instanceof PathExpression) {
            formatObj = context.lookupExpression((PathExpression) formatObj);
        }

        if (!(formatObj instanceof String)) {
            throw new IllegalArgumentException("command: string.format parameter format is not from type String!");
        }

        String format = (String) formatObj;
        for (int i = 2; i < parameters.length; i++) {
            if (parameters[i] instanceof PathExpression) {
                parameters[i] = context.lookupExpression((PathExpression) parameters[i]);
            }
        }

        // Locale.US fixes number output whatever the device locale is, e.g. %.2f of 3.5 gives
        // "3.50" rather than "3,50". The copy starts at index 2 so it leaves out the target and
        // the pattern, and a pattern that does not match its arguments makes String.format throw.
        context.assignExpression(target, String.format(Locale.US, format, Arrays.copyOfRange(parameters, 2, parameters.length)));
    }

    @Override
    public String getName() {
        return "string.format";
    }
}
