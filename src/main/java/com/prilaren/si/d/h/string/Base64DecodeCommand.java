/*
 * Decodes a Base64 String into raw bytes with Android's Base64 and stores the byte array at the
 * target path. The source may be a literal or a PathExpression, and it must resolve to a String.
 */
package com.prilaren.si.d.h.string;

import android.util.Base64;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class Base64DecodeCommand implements Command {
    @Override
    public void execute(PathContext pathContext, Object[] objects) {
        PathExpression path = (PathExpression) objects[0];
        Object sourceObj = objects[1];

        if (sourceObj instanceof PathExpression) {
            sourceObj = pathContext.lookupExpression((PathExpression) sourceObj);
        }

        if (!(sourceObj instanceof String)) {
            throw new IllegalArgumentException("command: string.base64decode parameter sourceString is not from type String!");
        }

        String sourceString = (String) sourceObj;


        // DEFAULT also accepts input that contains line breaks; malformed padding makes
        // Base64.decode throw IllegalArgumentException.
        byte[] result = Base64.decode(sourceString, Base64.DEFAULT);

        pathContext.assignExpression(path, result);
    }

    @Override
    public String getName() {
        return "string.base64decode";
    }
}
