/*
 * Base64-encodes a String or a byte array and stores the encoded text at the target path.
 * Parameters 2 and 3 are optional numeric flags, literal or looked up, for line wrapping and for
 * the URL-safe alphabet, and both are off when absent. The flags are turned into Android Base64
 * option bits before a single encode call.
 */
package com.prilaren.si.d.h.string;

import android.util.Base64;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class Base64EncodeCommand implements Command {
    @Override
    public void execute(PathContext pathContext, Object[] objects) {
        PathExpression path = (PathExpression) objects[0];
        Object sourceObj = objects[1];
        if (sourceObj instanceof PathExpression) {
            sourceObj = pathContext.lookupExpression((PathExpression) sourceObj);
        }

        // Any nonzero Number turns a flag on, e.g. 1 or -1 enables and 0 disables. A missing
        // parameter counts as off because the length check short-circuits before the index is
        // read.
        boolean lineBreak = objects.length >= 3 && ((Number) (objects[2] instanceof PathExpression ? pathContext.lookupExpression((PathExpression) objects[2]) : objects[2])).intValue() != 0;
        boolean urlSafe = objects.length >= 4 && ((Number) (objects[3] instanceof PathExpression ? pathContext.lookupExpression((PathExpression) objects[3]) : objects[3])).intValue() != 0;

        byte[] source;
        if (sourceObj instanceof String) {
            String sourceString = (String) sourceObj;
            // Text is turned into bytes with the platform default charset before encoding.
            source = sourceString.getBytes();
        } else if (sourceObj instanceof byte[]) {
            source = (byte[]) sourceObj;
        } else {
            throw new IllegalArgumentException("command string.base64encode: parameter source should either be a String or Data!");
        }

        int options = 0;
        if (urlSafe) {
            options = options | Base64.URL_SAFE;
        }
        // NO_WRAP is set unless line breaks were asked for, so by default the output is one
        // unbroken line instead of being broken every 76 characters.
        if (!lineBreak) {
            options = options | Base64.NO_WRAP;
        }
        byte[] result = Base64.encode(source, options);
        pathContext.assignExpression(path, new String(result));
    }

    @Override
    public String getName() {
        return "string.base64encode";
    }
}
