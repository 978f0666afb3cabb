/*
 * Builds an error value and hands it to the context as the return value, not to any path. With no
 * parameters a fresh ErrorResponse is used; otherwise the first parameter is used, looked up first
 * when it is a PathExpression.
 */
package com.prilaren.si.path.ops;

import com.prilaren.si.types.ErrorResponse;
import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

public class ThrowOp implements Command {

	@Override
	public void execute(PathContext context, Object[] params) {
		// Default used only when the call has no parameters at all.
		Object errorResponse = new ErrorResponse();
		
		if(params.length > 0) {
			errorResponse = params[0];
			
			//inflate the value only if it is a PathExpression
			if(errorResponse instanceof PathExpression) {
				errorResponse = context.lookupExpression((PathExpression)errorResponse);
			}
		}
		
		context.setReturnValue(errorResponse);
	}

	@Override
	public String getName() {
		return "throwError";
	}

}
