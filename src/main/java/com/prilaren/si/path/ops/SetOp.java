package com.prilaren.si.path.ops;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.List;

/**
 * Sets the target to params[1], while params[2] onward are appended to the container list returned
 * for the path before assignment.
 */
public class SetOp implements Command{

	@Override
	public void execute(PathContext context, Object[] params) {
		PathExpression path = (PathExpression)params[0];
		Object item = params[1];
		
		//inflate the value only if it is a PathExpression
		if(item instanceof PathExpression) {
			item = context.lookupExpression((PathExpression)item);
		}
		
		List<Object> container = (List<Object>)context.expressionToPath(path);

		// Extra params start at index 2, so a two-element params array appends nothing.
		for(int i = 2; i < params.length; i++) {
			Object pathItem = params[i];
			//inflate the value if it is a PathExpression
			if(pathItem instanceof PathExpression) {
				pathItem = context.lookupExpression((PathExpression)params[i]);
			}
			
			container.add(pathItem);
		}
		
		//we assign the new object to the path after the object graph has been resolved
		context.assignPath(container, item);
		
	}

	@Override
	public String getName() {
		return "set";
	}
}
