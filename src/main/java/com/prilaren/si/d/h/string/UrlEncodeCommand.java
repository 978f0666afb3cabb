/*
 * Command string.urlEncode resolves the second argument if it is a path, requires a String, and
 * assigns its UTF-8 form-URL-encoded value to the first argument's path.
 */
package com.prilaren.si.d.h.string;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

/**
 * Implements the String to UrlEncoded conversation functionality.
 */
public class UrlEncodeCommand implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "string.urlEncode";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) throws UnsupportedEncodingException {
        PathExpression targetPathExpression = (PathExpression) objects[0];
        if (objects[1] instanceof PathExpression) {
            // The resolved value is written back into the caller's argument array, so afterwards
            // objects[1] holds the string rather than the path.
            objects[1] = context.lookupExpression((PathExpression) objects[1]);
        }

        if (!(objects[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.urlEncode parameter sourceString is not from type String!");
        }

        String sourceString = (String) objects[1];

        // Form encoding turns a space into '+' rather than %20 and non-ASCII characters into UTF-8
        // percent escapes; for example 'a b&c' gives 'a+b%26c'.
        context.assignExpression(targetPathExpression, URLEncoder.encode(sourceString, "UTF-8"));
    }
}
