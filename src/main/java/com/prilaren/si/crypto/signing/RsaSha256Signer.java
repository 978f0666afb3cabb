/*
 * Signs bytes with an RSA private key using SHA-256, as a path command called by the name getName
 * returns. execute reads the data bytes and the encoded key bytes from the context through two
 * path expressions. It then builds the key, signs the data, and writes the signature bytes back to
 * the context at the path given first.
 */
package com.prilaren.si.crypto.signing;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSha256Signer implements Command {

    @Override
    public String getName() {
        return "crypt.rsa.sha256";
    }

    @Override
    public void execute(PathContext context, Object[] args) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // args[0] is the target path. args[1] and args[2] must resolve to byte arrays; anything
        // else makes the casts below throw ClassCastException.
        PathExpression pathExpression = (PathExpression) args[0];

        PathExpression data = (PathExpression) args[1];
        PathExpression privateKey = (PathExpression) args[2];

        byte[] dataBytes = (byte[]) context.lookupExpression(data);
        byte[] privateKeyBytes = (byte[]) context.lookupExpression(privateKey);

        // The key bytes must be PKCS#8 encoded. Any other encoding makes generatePrivate throw
        // InvalidKeySpecException, which reaches the caller unchanged.
        PrivateKey actualPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(actualPrivateKey);
        signature.update(dataBytes);
        byte[] signed = signature.sign();

        context.assignExpression(pathExpression, signed);
    }
}
