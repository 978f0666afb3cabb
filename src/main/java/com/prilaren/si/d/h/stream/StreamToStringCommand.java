/*
 * Reads a whole InputStream into one String, stores it at the target path and closes the stream;
 * the source may be a literal stream or a PathExpression.
 */
package com.prilaren.si.d.h.stream;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class StreamToStringCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) throws IOException {
        PathExpression target = (PathExpression) parameters[0];
        InputStream inputStream = (InputStream) ((parameters[1] instanceof PathExpression ? context.lookupExpression((PathExpression) parameters[1]) : parameters[1]));

        Scanner s = new Scanner(inputStream);
        // The \A delimiter matches only at the start of input, so next() returns all remaining
        // input as one token; an empty stream has no token, hence the empty-string fallback.
        s.useDelimiter("\\A");
        String result = s.hasNext() ? s.next() : "";
        s.close();
        inputStream.close();

        context.assignExpression(target, result);
    }

    @Override
    public String getName() {
        return "stream.streamToString";
    }
}
