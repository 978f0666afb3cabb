/*
 * Builds a LimitedInputStream over a source stream and stores it at the target path given as
 * parameter 0. The source (parameter 1) and the length (parameter 2) may each be a literal or a
 * PathExpression; the length may be any Number and is taken as a long.
 */
package com.prilaren.si.d.h.stream;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.InputStream;

public class MakeLimitedStreamCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression pathTarget = (PathExpression) parameters[0];
        InputStream stream = (InputStream) ((parameters[1] instanceof PathExpression ? context.lookupExpression((PathExpression) parameters[1]) : parameters[1]));
        long length = ((Number) (parameters[2] instanceof PathExpression ? context.lookupExpression((PathExpression) parameters[2]) : parameters[2])).longValue();

        // The wrapper holds the same source stream, so reading through it advances the source as
        // well.
        context.assignExpression(pathTarget, new LimitedInputStream(this, stream, length));
    }

    @Override
    public String getName() {
        return "stream.makeLimitedStream";
    }
}
