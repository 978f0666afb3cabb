/*
 * Wraps a byte array held in the context as an InputStream and stores it at the target path; both
 * parameters must be PathExpressions.
 */
package com.prilaren.si.d.h.stream;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.ByteArrayInputStream;

public class DataToStreamCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression pathTarget = (PathExpression) parameters[0];
        PathExpression pathData = (PathExpression) parameters[1];

        // A value that is not a byte[] fails with ClassCastException.
        byte[] data = (byte[]) context.lookupExpression(pathData);

        context.assignExpression(pathTarget, new ByteArrayInputStream(data));
    }

    @Override
    public String getName() {
        return "stream.dataToStream";
    }
}
