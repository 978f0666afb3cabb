/*
 * Splits a String into consecutive pieces of a fixed length and stores them as a list at the
 * target path. All parameters after the target are resolved first and then checked: the source
 * must be a String and the chunk size a positive Number.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.ArrayList;

public class ChunkSplitCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) {
        PathExpression target = (PathExpression) parameters[0];

        // Lookups overwrite entries of the caller's parameters array, so that array holds the
        // resolved values afterwards.
        for (int i = 1; i < parameters.length; i++) {
            if (parameters[i] instanceof PathExpression) {
                parameters[i] = context.lookupExpression((PathExpression) parameters[i]);
            }
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.chunkSplit parameter sourceString is not from type String!");
        }

        if (!(parameters[2] instanceof Number)) {
            throw new IllegalArgumentException("command: string.chunkSplit parameter chunkSize is not from type Number!");
        }

        String sourceString = (String) parameters[1];
        int chunkSize = ((Number) parameters[2]).intValue();
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("command: string.chunkSplit parameter chunkSize must be greater than 0!");
        }
        ArrayList chunks = new ArrayList();

        // Each step takes chunkSize characters and the last piece is shorter if needed. Example:
        // "abcdefg" with size 3 gives ["abc", "def", "g"], and an empty string gives an empty
        // list.
        for (int i = 0; i < sourceString.length(); i += chunkSize) {
            int end = Math.min((i + chunkSize), sourceString.length());
            chunks.add(sourceString.substring(i, end));
        }

        context.assignExpression(target, chunks);
    }

    @Override
    public String getName() {
        return "string.chunkSplit";
    }
}
