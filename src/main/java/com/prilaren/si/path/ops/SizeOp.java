/*
 * Measures the value found at the second parameter and stores the count, as a long, at the path
 * given by the first parameter. The target path is resolved into a container first, then the count
 * is assigned to it through the context.
 */
package com.prilaren.si.path.ops;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.List;
import java.util.Map;

public class SizeOp implements Command{

	@Override
	public void execute(PathContext context, Object[] params) {
		PathExpression path = (PathExpression)params[0];
		Object item = context.lookupExpression((PathExpression)params[1]);
		// The value stays -1 when the item is none of the four handled types, so an Integer or
		// null item stores -1.
		long size = -1;
		List<Object> container = (List<Object>)context.expressionToPath(path);
		
		if(item instanceof List) {
			size = ((List<?>) item).size();
		} else if(item instanceof Map) {
			size = ((Map<?,?>)item).size();
		} else if(item instanceof String) {
			// For a String this is the count of UTF-16 chars, so "héllo" gives 5, not its encoded
			// byte count.
			size = ((String)item).length();
		} else if(item instanceof byte[]) {
			size = ((byte[])item).length;
		}
		
		//we assign the new object to the path after the object graph has been resolved
		context.assignPath(container, size);
	}

	@Override
	public String getName() {
		return "size";
	}

}
