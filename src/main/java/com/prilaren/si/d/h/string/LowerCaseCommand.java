/*
 * Lower-cases a String, literal or looked up, and stores it at the target path; any other value
 * type throws IllegalArgumentException.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class LowerCaseCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];

        Object sourceObj = parameters[1];
        if (sourceObj instanceof PathExpression) {
            sourceObj = context.lookupExpression((PathExpression) sourceObj);
        }

        if (!(sourceObj instanceof String)) {
            throw new IllegalArgumentException("command: string.lowerCase parameter sourceString is not from type String!");
        }

        String sourceString = (String) sourceObj;
        context.assignExpression(target, sourceString.toLowerCase());
    }

    @Override
    public String getName() {
        return "string.lowerCase";
    }
}
