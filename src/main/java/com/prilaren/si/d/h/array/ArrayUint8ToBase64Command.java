/*
 * Command array.uint8ToBase64 packs a list of numbers into bytes and maps each byte to one Latin-1
 * character. It then Base64-encodes those characters into a string assigned to the first
 * argument's path. An optional third argument, given literally or as a path, selects the URL-safe
 * alphabet when it resolves to a non-zero Number. Input is padded with NUL characters to a
 * multiple of three and encoded three characters at a time. The trailing output characters that
 * come from the padding are then replaced with '='.
 */
package com.prilaren.si.d.h.array;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import app.util.TextBuilder;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Implements the array to base64 conversation functionality.
 */
public class ArrayUint8ToBase64Command implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "array.uint8ToBase64";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) throws UnsupportedEncodingException {
        PathExpression targetPathExpression = (PathExpression) objects[0];
        Object sourceArrayObject = context.lookupExpression((PathExpression) objects[1]);

        // A missing third argument leaves isUrl null, which the next steps turn into false.
        Object isUrl = null;
        if (objects.length > 2) {
            isUrl = objects[2];
        }

        if (isUrl instanceof PathExpression) {
            isUrl = context.lookupExpression((PathExpression) isUrl);
        }

        // Anything other than a non-zero Number selects the standard alphabet, including a missing
        // argument, Boolean true or a string.
        isUrl = (isUrl instanceof Number && ((Number) isUrl).intValue() != 0) ? true : false;

        if (!(sourceArrayObject instanceof List)) {
            throw new IllegalArgumentException("command: array.uint8ToBase64 parameter sourceArray is not from type List!");
        }

        List sourceArray = (List) sourceArrayObject;

        byte[] data = new byte[sourceArray.size()];

        for (int i = 0; i < sourceArray.size(); i++) {
            Object value = sourceArray.get(i);
            if (!(value instanceof Number)) {
                throw new IllegalArgumentException("command: array.uint8ToBase64 the sourceArray contains a not in a uint8 convertible entry!");
            }
            data[i] = ((Number) value).byteValue();
        }

        // Latin-1 decoding maps each byte to the char with its unsigned value 0..255, so charAt
        // below returns byte values, not sign-extended negatives.
        String output = new String(data, "ISO_8859_1");

        String base64Alphabet;

        if ((boolean)isUrl) {
            base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        } else {
            base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        }

        String temp = "";

        // extra is the number of leftover bytes. For 4 bytes, extra is 1, so two '=' and two NULs
        // are added, making 6 characters.
        int extra = output.length() % 3;

        if (extra > 0) {
            for (; extra<3; extra++) {
                temp = TextBuilder.concat(temp,  "=");
                output = TextBuilder.concat(output, "\0");
            }
        }

        String out = "";

        for (int i=0; i<output.length(); i+=3)
        {
            // Three 8-bit chars form a 24-bit value that is split into four 6-bit alphabet
            // indexes. For example, 77 97 110 gives 5071214, which yields indexes 19 22 5 46 and
            // the text 'TWFu'.
            int both = (output.charAt(i) << 16) + (output.charAt(i+1) << 8) +  output.charAt(i+2);
            out = TextBuilder.builderWithPair(out,"")
                    .append(base64Alphabet.charAt((both >> 18) & 63))
                    .append(base64Alphabet.charAt((both >> 12) & 63))
                    .append(base64Alphabet.charAt((both >> 6) & 63))
                    .append(base64Alphabet.charAt(both & 63))
                    .toString();
        }

        // The last temp.length() characters encode only NUL padding, so they are cut and replaced
        // by the same number of '='. For 4 bytes the 8-character result ends in '=='.
        output = out.substring(0, out.length() - temp.length()) + temp;

        context.assignExpression(targetPathExpression, output);
    }
}
