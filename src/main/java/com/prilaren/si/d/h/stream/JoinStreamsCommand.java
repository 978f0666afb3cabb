/*
 * Concatenates any number of InputStreams into one stream that yields them in parameter order, and
 * stores it at the target path given as parameter 0. execute pushes the sources from last to first
 * onto a Stack so the first source ends up on top, and joinStreams then pops them recursively into
 * nested SequenceInputStreams.
 */
package com.prilaren.si.d.h.stream;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Stack;

public class JoinStreamsCommand implements Command {

    /**
     * Pops the top stream and pairs it with the join of the rest; when one is left, that stream
     * itself is returned. An empty stack, when only the target is given, throws
     * EmptyStackException. Example: a stack [c, b, a] with a on top gives Seq(a, Seq(b, c)).
     */
    private InputStream joinStreams(Stack streams) {
        if (streams.size() > 1) {
            return new SequenceInputStream((InputStream) streams.pop(), joinStreams(streams));
        } else {
            return (InputStream) streams.pop();
        }
    }

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression pathTarget = (PathExpression) parameters[0];
        Stack streams = new Stack();

        /*
        set all streams in a stack, but don't add target
         */
        for (int i = parameters.length - 1; i > 0; i--) {
            InputStream stream = (InputStream) ((parameters[i] instanceof PathExpression ? context.lookupExpression((PathExpression) parameters[i]) : parameters[i]));
            streams.push(stream);
        }

        context.assignExpression(pathTarget, joinStreams(streams));
    }

    @Override
    public String getName() {
        return "stream.makeJoinedStream";
    }
}
