/*
 * Command array.dataToArray reads a byte array through the second argument's path and assigns a
 * list of Long values, one per byte, to the first argument's path.
 */
package com.prilaren.si.d.h.array;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.ArrayList;

/**
 * Implements the data to array conversation functionality.
 */
public class DataToArrayCommand implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "array.dataToArray";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) {
        PathExpression targetPathExpression = (PathExpression)objects[0];
        Object sourceArrayObject = context.lookupExpression((PathExpression) objects[1]);

        // Only a raw byte[] passes this check; a list of numbers is rejected here.
        if (!(sourceArrayObject instanceof byte[])) {
            throw new IllegalArgumentException("command: array.dataToArray parameter sourceArray is not from type List!");
        }

        byte[] sourceArray = (byte[]) sourceArrayObject;
        ArrayList<Long> output = new ArrayList<Long>();

        for (int i = 0; i < sourceArray.length; i++) {
            // Masking with 0xFF reads each byte as unsigned, so byte -1 becomes 255. Every value
            // in the list lies in 0..255.
            output.add((long)(sourceArray[i] & 0xFF));
        }

        context.assignExpression(targetPathExpression, output);
    }
}
