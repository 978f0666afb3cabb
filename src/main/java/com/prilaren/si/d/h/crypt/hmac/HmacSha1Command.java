/*
 * Command crypt.hmac.sha1 computes an HMAC-SHA1 of a message string under a key string. It assigns
 * the 20-byte digest, as a list of Long values 0..255, to the first argument's path. The key and
 * message may be given literally or as paths, and paths are resolved first. Each must end up a
 * String, or IllegalArgumentException is thrown.
 */
package com.prilaren.si.d.h.crypt.hmac;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the hmac sha1 functionality.
 */
public class HmacSha1Command implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "crypt.hmac.sha1";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) throws InvalidKeyException, NoSuchAlgorithmException {
        PathExpression targetPathExpression = (PathExpression) objects[0];
        // Argument order is: 0 is the target path, 1 is the key, 2 is the message.
        Object key = objects[1];
        Object massage = objects[2];

        if (key instanceof PathExpression) {
            key = context.lookupExpression((PathExpression) key);
        }

        if (!(key instanceof String)) {
            throw new IllegalArgumentException("command: crypt.hmac.sha1 parameter key is not from type String!");
        }

        if (massage instanceof PathExpression) {
            massage = context.lookupExpression((PathExpression) massage);
        }

        if (!(massage instanceof String)) {
            throw new IllegalArgumentException("command: crypt.hmac.sha1 parameter massage is not from type String!");
        }

        String keyData = (String) key;
        String massageData = (String) massage;
        // getBytes() with no charset uses the platform default encoding, so the bytes for
        // non-ASCII keys and messages depend on that setting.
        SecretKeySpec signingKey = new SecretKeySpec(keyData.getBytes(), "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        byte[] result = mac.doFinal(massageData.getBytes());

        ArrayList<Long> output = new ArrayList<Long>();

        // Each signed digest byte is masked to 0..255, giving the same list format that
        // array.dataToArray produces.
        for (int i = 0; i < result.length; i++) {
            output.add((long)(result[i] &  0xFF));
        }

        context.assignExpression(targetPathExpression, output);
    }
}
