/*
 * Prints all arguments to standard output as one line, joined with no separator. Any argument that
 * is a path expression is first resolved against the context.
 */
package com.prilaren.si.debug;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class DebugPrinter implements Command {
    @Override
    public String getName() {
        return "debug.out";
    }

    @Override
    public void execute(PathContext context, Object[] arguments){
        StringBuilder builder = new StringBuilder();

        for(int i=0; i<arguments.length; i++){
            if(arguments[i] instanceof  PathExpression){
                // Resolved values replace the caller's array slots, so after the call the array
                // holds values, not paths.
                arguments[i] = context.lookupExpression((PathExpression)arguments[i]);
            }
            // A null argument, or a path that resolves to null, is printed as "null".
            builder.append(arguments[i]);
        }

        System.out.println(builder.toString());
    }
}
