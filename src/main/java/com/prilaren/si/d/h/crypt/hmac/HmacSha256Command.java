/*
 * Command crypt.hmac.sha256 computes an HMAC-SHA256 of a message string and assigns the 32-byte
 * digest, as a list of Long values 0..255, to the first argument's path. Unlike the SHA1 command,
 * the key may be a String, a list of numbers or a byte array. This lets a digest list from an
 * earlier step be used as the key, while the message must still be a String.
 */
package com.prilaren.si.d.h.crypt.hmac;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the hmac sha256 functionality.
 */
public class HmacSha256Command implements Command {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "crypt.hmac.sha256";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(PathContext context, Object[] objects) throws InvalidKeyException, NoSuchAlgorithmException {

        PathExpression targetPathExpression = (PathExpression) objects[0];
        Object key = objects[1];
        Object massage = objects[2];

        if (key instanceof PathExpression) {
            key = context.lookupExpression((PathExpression) key);
        }


        // A String key is encoded with the platform default charset, a list is packed byte by
        // byte, and a byte[] is used as is.
        byte[] keyArray;
        if (key instanceof String) {
            keyArray = ((String) key).getBytes();
        }
        else if (key instanceof List) {
            List keyList = (List) key;
            keyArray = new byte[keyList.size()];

            for (int i = 0; i < keyList.size(); i++) {
                // Each list element must be a Number, or a ClassCastException is thrown. byteValue
                // keeps only the low 8 bits, so 256 becomes 0.
                keyArray[i] = ((Number)keyList.get(i)).byteValue();
            }
        }
        else if (key instanceof byte[])
        {
            keyArray = (byte[]) key;
        }
        else {
            throw new IllegalArgumentException("command: crypt.hmac.sha256 parameter key is not from type String!");
        }

        if (massage instanceof PathExpression) {
            massage = context.lookupExpression((PathExpression) massage);
        }

        if (!(massage instanceof String)) {
            throw new IllegalArgumentException("command: crypt.hmac.sha256 parameter massage is not from type String!");
        }

        String massageData = (String) massage;
        SecretKeySpec signingKey = new SecretKeySpec(keyArray, "HmacSHA256");

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);

        // The message is also encoded with the platform default charset before signing.
        byte[] result = mac.doFinal(massageData.getBytes());

        ArrayList<Long> output = new ArrayList<Long>();

        for (int i=0; i<result.length; i++) {
            output.add((long)(result[i] &  0xFF));
        }

        context.assignExpression(targetPathExpression, output);
    }
}
