/*
 * Names the kind of the value found at the second parameter and stores that name at the path given
 * by the first parameter. The checks map lists, maps, strings, numbers, input streams and byte
 * arrays to fixed labels, and the label is assigned through the context.
 */
package com.prilaren.si.path.ops;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class TypeOfOp implements Command{

	@Override
	public void execute(PathContext context, Object[] params) {
		PathExpression path = (PathExpression)params[0];
		Object item = context.lookupExpression((PathExpression)params[1]);
		// Stays null for any type not matched below, so a Boolean or a null item stores null at
		// the path.
		String typeOf = null;
		
		if(item instanceof List) {
			typeOf = "Array";
		} else if(item instanceof Map) {
			typeOf = "Object";
		} else if(item instanceof String) {
			typeOf = "String";
		} else if(item instanceof Number) {
			// Number covers every boxed numeric type, so Integer, Long and Double all give
			// "Number".
			typeOf = "Number";
		} else if(item instanceof InputStream) {
			typeOf = "Stream";
		} else if(item instanceof byte[]) {
			typeOf = "Data";
		}
		
		//we assign the new object to the path after the object graph has been resolved
		context.assignExpression(path, typeOf);
	}

	@Override
	public String getName() {
		return "typeOf";
	}

}
