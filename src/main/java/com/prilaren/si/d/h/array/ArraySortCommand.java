/*
 * Command array.sort reads a list through the path in the second argument, sorts a copy of it in
 * natural order, and assigns that copy to the path in the first argument.
 */
package com.prilaren.si.d.h.array;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the array sorting functionality.
 */
public class ArraySortCommand implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "array.sort";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) {
        PathExpression targetPathExpression = (PathExpression) objects[0];
        Object sourceArrayObject = context.lookupExpression((PathExpression) objects[1]);
        if (!(sourceArrayObject instanceof List)) {
            throw new IllegalArgumentException("command: array.sort parameter sourceArray is not from type List!");
        }
        List sourceArray = (List) sourceArrayObject;

        // Copying first leaves the looked-up list in its original order. Collections.sort throws
        // ClassCastException if the elements are not mutually comparable, for example a mix of
        // strings and numbers.
        ArrayList outputArray = new ArrayList();
        outputArray.addAll(sourceArray);
        Collections.sort(outputArray);

        context.assignExpression(targetPathExpression, outputArray);
    }

}
