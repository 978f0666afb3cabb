/*
 * Wraps the dotted path text that PathContext parses into path lists.
 */
package com.prilaren.si.path;

public class PathExpression
{
	private String text;
	
	public PathExpression(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return this.text;
	}
}
