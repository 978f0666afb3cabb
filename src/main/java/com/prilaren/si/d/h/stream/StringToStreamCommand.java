/*
 * Turns a String, literal or looked up, into a ByteArrayInputStream stored at the target path, the
 * reverse of stream.streamToString.
 */
package com.prilaren.si.d.h.stream;

import com.prilaren.si.path.Command;
import com.prilaren.si.path.PathContext;
import com.prilaren.si.path.PathExpression;

import java.io.ByteArrayInputStream;

public class StringToStreamCommand implements Command {

	@Override
	public void execute(PathContext context, Object[] parameters)
	{
		PathExpression target = (PathExpression) parameters[0];
		String sourceString = (String) (parameters[1] instanceof PathExpression ? context.lookupExpression((PathExpression) parameters[1]) : parameters[1]);
		// getBytes uses the platform default charset, so the bytes produced for non-ASCII text
		// depend on it.
		context.assignExpression(target, new ByteArrayInputStream(sourceString.getBytes()));
	}

	@Override
	public String getName()
	{
		return "stream.stringToStream";
	}
}
