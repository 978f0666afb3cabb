/*
 * Records one key/value pair in the shared StatsCollector singleton. Each of the two parameters
 * may be a literal or a PathExpression that is resolved against the context first. Both must end
 * up as Strings, otherwise an IllegalArgumentException with the same message is thrown for either
 * one.
 */
package com.prilaren.si.d.h.stats;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;
import com.prilaren.si.stats.StatsCollector;

public class StatsAddCommand implements Command {

	@Override
	public void execute(PathContext pathContext, Object[] parameters) {
		// Both parameters are read up front, so a call with fewer than two throws
		// ArrayIndexOutOfBoundsException before any lookup.
		Object objKey = parameters[0];
		Object objValue = parameters[1];

		if (objKey instanceof PathExpression) {
			PathExpression p = (PathExpression) objKey;
			objKey = pathContext.lookupExpression(p);
		}

		if (!(objKey instanceof String)) {
			throw new IllegalArgumentException(
					"command: stats.add parameter message must be a String!");
		}

		String key = (String) objKey;

		if (objValue instanceof PathExpression) {
			PathExpression p = (PathExpression) objValue;
			objValue = pathContext.lookupExpression(p);
		}

		if (!(objValue instanceof String)) {
			throw new IllegalArgumentException(
					"command: stats.add parameter message must be a String!");
		}

		String value = (String) objValue;

		StatsCollector.getInstance().put(key, value);
	}

	@Override
	public String getName() {
		return "stats.add";
	}
}
