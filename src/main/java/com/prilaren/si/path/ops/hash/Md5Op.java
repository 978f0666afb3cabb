package com.prilaren.si.path.ops.hash;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Writes the MD5 digest of a String as a list of 16 Longs between 0 and 255.
 */
public class Md5Op implements Command{

	@Override
	public void execute(PathContext context, Object[] params) throws NoSuchAlgorithmException {
		PathExpression path = (PathExpression)params[0];
		Object hashMsgObject = params[1];
		
		//inflate the value only if it is a PathExpression
		if(hashMsgObject instanceof PathExpression) {
			hashMsgObject = context.lookupExpression((PathExpression)hashMsgObject);
		}
		
		// A byte[] input is rejected here, and null fails this check as well.
		if(!(hashMsgObject instanceof String)) {
			throw new IllegalArgumentException("command: hash.md5 parameter input is not from type String!");
		}
		
		String hashmsg = (String) hashMsgObject;

		MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        // Uses the platform default charset, so non-ASCII text can hash differently from one
        // machine to another.
        md.update(hashmsg.getBytes());
        byte[] digestBytes = md.digest();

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
		return "hash.md5";
	}

}
