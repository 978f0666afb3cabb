package com.prilaren.si.path.ops.hash;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Writes the SHA-1 digest of a String or byte[] as a list of 20 Longs between 0 and 255.
 */
public class Sha1Op implements Command{

	@Override
	public void execute(PathContext context, Object[] params) throws NoSuchAlgorithmException {
		PathExpression path = (PathExpression)params[0];
		Object hashMsgObject = params[1];
		
		//inflate the value only if it is a PathExpression
		if(hashMsgObject instanceof PathExpression) {
			hashMsgObject = context.lookupExpression((PathExpression)hashMsgObject);
		}
		
		byte[] message;
		
		if(hashMsgObject instanceof String) {
			String hashMsg = (String) hashMsgObject;
			
			// Uses the platform default charset, so non-ASCII strings may give results that depend
			// on the machine.
			message = hashMsg.getBytes();
		} else if(hashMsgObject instanceof byte[]) {
			message = (byte[])hashMsgObject;
		} else {
			throw new IllegalArgumentException("command: hash.sha1 parameter message must be a String or byte[]!");
		}
		

		MessageDigest md = MessageDigest.getInstance("SHA-1");        
        byte[] digestBytes = md.digest(message);

        ArrayList<Object> digestList = new ArrayList<Object>();
        for (int i = 0; i < digestBytes.length; i++) {
        	//Java doesn't support unsigned bytes, so we convert it into a signed long. 
        	digestList.add(Long.valueOf(digestBytes[i] & 0xff));
        }
		
		//we assign the new object to the path after the object graph has been resolved
		context.assignExpression(path, digestList);
	}

	@Override
	public String getName() {
		return "hash.sha1";
	}

}
