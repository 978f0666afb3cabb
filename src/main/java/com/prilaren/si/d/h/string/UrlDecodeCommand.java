/*
 * Decodes a URL-encoded String as UTF-8 and stores the text at the target path. Parameter 1 may be
 * a literal or a PathExpression, and it is resolved in place.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlDecodeCommand implements Command {

    @Override
    public void execute(PathContext context, Object[] parameters) throws UnsupportedEncodingException {

        PathExpression target = (PathExpression) parameters[0];
        if (parameters[1] instanceof PathExpression) {
            parameters[1] = context.lookupExpression((PathExpression) parameters[1]);
        }

        if (!(parameters[1] instanceof String)) {
            throw new IllegalArgumentException(
                    "command: string.urlDecode parameter sourceString is not from type String!");
        }

        // URLDecoder turns + into a space and %XX sequences into bytes, e.g. "a+b%26c" becomes "a
        // b&c"; a malformed escape throws IllegalArgumentException.
        context.assignExpression(target,
                URLDecoder.decode((String) parameters[1], "UTF-8"));
    }

    @Override
    public String getName() {
        return "string.urlDecode";
    }
}
