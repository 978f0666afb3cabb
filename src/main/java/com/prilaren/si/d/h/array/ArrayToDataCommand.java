/*
 * Command array.arrayToData turns a list of numbers, read through the second argument's path, into
 * a byte array of the same length and assigns it to the first argument's path. A non-numeric
 * element throws IllegalArgumentException before anything is assigned, so the target is not
 * changed.
 */
package com.prilaren.si.d.h.array;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.List;

/**
 * Implements the array to data conversation functionality.
 */
public class ArrayToDataCommand implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "array.arrayToData";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) {
        PathExpression targetPathExpression = (PathExpression)objects[0];
        Object sourceArrayObject = context.lookupExpression((PathExpression) objects[1]);

        if (!(sourceArrayObject instanceof List)) {
            throw new IllegalArgumentException("command: array.arrayToData parameter sourceArray is not from type List!");
        }

        List sourceArray = (List) sourceArrayObject;
        byte[] output = new byte[sourceArray.size()];

        for (int i = 0; i < sourceArray.size(); i++) {
            Object value = sourceArray.get(i);

            if (!(value instanceof Number)) {
                throw new IllegalArgumentException("command: array.arrayToData the sourceArray contains a not in a uint8 convertible entry!");
            }
            // byteValue keeps only the low 8 bits, so 255 becomes -1 and 256 becomes 0. Values
            // outside 0..255 are not rejected.
            output[i] = ((Number)value).byteValue();
        }

        context.assignExpression(targetPathExpression, output);
    }
}
