/*
 * Splits a String around a regular expression and stores the parts as a List at the target path.
 * Parameters after the target are resolved in place. The source and the separator must be Strings,
 * and an optional fourth parameter must be a Number limit.
 */
package com.prilaren.si.d.h.string;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.util.Arrays;

public class SplitCommand implements Command {

	@Override
	public void execute(PathContext context, Object[] parameters) {
		PathExpression target = (PathExpression) parameters[0];

		for (int i = 1; i < parameters.length; i++) {
			if (parameters[i] instanceof PathExpression) {
				parameters[i] = context
						.lookupExpression((PathExpression) parameters[i]);
			}
		}

		if (!(parameters[1] instanceof String)) {
			throw new IllegalArgumentException(
					"command: string.split parameter sourceString is not from type String!");
		}

		if (!(parameters[2] instanceof String)) {
			throw new IllegalArgumentException(
					"command: string.split parameter regexSeparator is not from type String!");
		}

		String sourceString = (String) parameters[1];
		String regexSeparator = (String) parameters[2];
		// The default -1 keeps trailing empty parts, e.g. "a,b,," on "," gives [a, b, "", ""]; a
		// limit of 2 gives at most two parts with the rest left in the last one, [a, "b,,"]. The
		// separator is a regex, so a literal "." must be escaped.
		int limit = -1;
		if (parameters.length >= 4) {
			if (!(parameters[3] instanceof Number)) {
				throw new IllegalArgumentException(
						"command: string.split parameter limit is not from type Number!");
			}
			limit = ((Number) parameters[3]).intValue();
		}
		// Arrays.asList gives a fixed-size list, so later add or remove calls on it throw
		// UnsupportedOperationException.
		context.assignExpression(target, Arrays.asList(sourceString.split(
				regexSeparator, limit)));
	}

	@Override
	public String getName() {
		return "string.split";
	}
}
