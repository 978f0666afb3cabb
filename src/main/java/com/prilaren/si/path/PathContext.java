/*
 * Keeps a stack of scopes and reads, writes and clears values through path lists resolved against
 * it. Each pushScope adds a local frame, a parameter frame, a scope name and a position in
 * parallel, and popScope writes parameters back into the caller before removing all four together.
 * A path list starts with a scope letter (L, P or S) and a slot index, followed by keys that
 * descend through lists, maps, strings and PropertyBag getters. Reads go through resolveIn and
 * resolvePath, writes through assignAt and assignIn, and removals through unset and deleteIn.
 */
package com.prilaren.si.path;

import com.prilaren.si.model.PropertyBag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PathContext
{
	/**
	 * Maps a scope name to an Object[] whose elements are indexed by that scope's position;
	 * popScope reads the caller's element there.
	 */
	private Map blocks = null;
	/**
	 * One list of slots per pushed scope; index n in localFrames, paramFrames, names and positions
	 * all describe the same scope.
	 */
	private List localFrames = new ArrayList();
	private List paramFrames = new ArrayList();
	private List names = new ArrayList();
	private List positions = new ArrayList();
	/**
	 * Shared by every scope: an S path always resolves here whatever frame index is passed.
	 */
	private List statics = new ArrayList();
	private Object returnValue = null;
	private Map symbols;

	/**
	 * Walks path one key at a time from obj, recursing on the tail. With lookup true, an
	 * out-of-range list or string index yields null instead of reaching get or charAt, which would
	 * throw. A null intermediate result matches no branch, so the rest of the path also yields
	 * null.
	 */
	private Object resolvePath(Object obj, List path, boolean lookup)
	{
		Object res = null, idx = path.get(0);

		// Numeric strings address list elements, so the keys "2" and 2 reach the same item.
		if (obj instanceof List) {
			if (idx instanceof String) {
				String is = (String)idx;
				if (is.matches("^\\d+$"))
					idx = Integer.parseInt(is);
			}
			if (idx instanceof Number) {
				if (!lookup || ((Number)idx).intValue() < ((List)obj).size())
					res = ((List)obj).get(((Number)idx).intValue());
			} else
				throw new IndexOutOfBoundsException();
		} else if (obj instanceof Map) {
			String is;
			if (!(idx instanceof String))
				is = idx.toString();
			else
				is = (String)idx;
			res = ((Map)obj).get(is);
		} else if (obj instanceof String) {
			if (idx instanceof String) {
				String is = (String)idx;
				if (is.matches("^\\d+$"))
					idx = Integer.parseInt(is);
			}
			// Only Integer indexes are accepted here, while the List branch takes any Number; a
			// character comes back as its int code, so "ab" with index 1 gives 98.
			if (idx instanceof Integer) {
				if (!lookup || ((Number)idx).intValue() < ((String)obj).length())
					res = (int)((String)obj).charAt(((Number)idx).intValue());
			} else
				throw new IndexOutOfBoundsException();
		} else if (obj instanceof PropertyBag) {
			String is;
			Method get;

			if (!(idx instanceof String))
				is = idx.toString();
			else
				is = (String)idx;
			
			get = null;
			try {
				// Key "name" is looked up as a public no-argument getName method; any failure here
				// or in the call is reported as IndexOutOfBoundsException.
				get = obj.getClass().getMethod("get" + is.substring(0, 1).toUpperCase() + is.substring(1), new Class[] {});
				res = get;
			} catch (NoSuchMethodException ex) {
			} catch (SecurityException ex) {}
			if (res == null)
				throw new IndexOutOfBoundsException();
			
			try {
				res = get.invoke(obj);
				// Booleans become Long 1 or 0, which matches the Long that compareValues makes
				// from Integer operands.
				if (res instanceof Boolean)
					res = ((Boolean)res) ? new Long(1) : new Long(0);
			} catch (IllegalAccessException ex) {
				throw new IndexOutOfBoundsException();
			} catch (IllegalArgumentException ex) {
				throw new IndexOutOfBoundsException();
			} catch (InvocationTargetException ex) {
				throw new IndexOutOfBoundsException();
			}
		} else if (obj instanceof Double) {
		}
		if (path.size() > 1)
			res = resolvePath(res, path.subList(1, path.size()), lookup);

		return res;
	}

	/**
	 * Resolves PathExpression operands in the top scope with out-of-range slots read as null, then
	 * widens numbers so mixed kinds compare: Integer 3 against Double 2.5 becomes Long 3, then 3.0
	 * against 2.5, giving a positive result. Short or Byte values are not widened and so count as
	 * a type mismatch.
	 */
	public int compareValues(Object e1, Object e2, String op, boolean bound)
	{
		if (e1 instanceof PathExpression)
			e1 = this.resolveIn(
				this.expressionToPath((PathExpression)e1),
				this.localFrames.size() - 1,
				true
			);
		if (e2 instanceof PathExpression)
			e2 = this.resolveIn(
				this.expressionToPath((PathExpression)e2),
				this.localFrames.size() - 1,
				true
			);
		if (e1 instanceof Number && e2 instanceof Number) {
			if (e1 instanceof Integer)
				e1 = new Long(((Number)e1).longValue());
			if (e2 instanceof Integer)
				e2 = new Long(((Number)e2).longValue());
			if (e1 instanceof Float)
				e1 = new Double(((Float)e1).doubleValue());
			if (e2 instanceof Float)
				e2 = new Double(((Float)e2).doubleValue());
			if ((e1 instanceof Double && e2 instanceof Long)
			||	(e1 instanceof Long && e2 instanceof Double))
			{
				e1 = ((Number)e1).doubleValue();
				e2 = ((Number)e2).doubleValue();
			}
		}
		// Unbound comparison treats two nulls as equal and a single null or a type mismatch as
		// less.
		if (!bound && (e1 == null || e2 == null)) {
			if (e1 == null && e2 == null)
				return 0;
			return -1;
		}
		if (!e1.getClass().equals(e2.getClass())) {
			if (bound)
				throw new IllegalArgumentException(
					"command: " + op + " compare arguments not from the same type"
				);
			return -1;
		}
		// A List or Map operand is not Comparable and throws here in either mode.
		if (!(e1 instanceof Comparable))
			throw new IllegalArgumentException(
				"command: " + op + " compare arguments from type '"
					+ e1.getClass().getName()
					+ "' not impements the Comparable interface!"
			);
		return ((Comparable)e1).compareTo(e2);
	}
	
	/**
	 * Returns the block of the scope on top of the stack, or null when the map has no entry for
	 * its name.
	 */
	public Object[] getCurrentBlock()
	{
		String name = this.getCurrentName();
		if (!this.blocks.containsKey(name))
			return null;
		return (Object[])this.blocks.get(name);
	}
	
	/**
	 * Clears a slot in the top scope, ignoring a slot index past the frame end; deeper paths go to
	 * deleteIn, whose result is returned instead of true.
	 */
	public boolean unset(List path)
	{
		List frame;
		boolean ret;
		int n = this.localFrames.size() - 1;
		String scope = (String)path.get(0);

		ret = true;
		if (scope.equals("L"))
			frame = (List)this.localFrames.get(n);
		else if (scope.equals("P"))
			frame = (List)this.paramFrames.get(n);
		else if (scope.equals("S"))
			frame = this.statics;
		else
			throw new IndexOutOfBoundsException(path.toString());
		
		if (path.size() <= 2) {
			n = ((Integer)path.get(1)).intValue();
			if (n < frame.size())
				frame.set(n, null);
		} else
			ret = this.deleteIn(
				frame.get(((Integer)path.get(1)).intValue()),
				path.subList(2, path.size())
			);
		
		return ret;
	}
	
	/**
	 * Leaves the bottom scope in place. Each PathExpression element of the caller's current
	 * declaration, from index 1 on, receives the value at index minus one of the top parameter
	 * frame, written into the caller's frames. Then the top scope is removed and the caller's
	 * position moves past that declaration.
	 */
	public void popScope()
	{
		int i;
		Object[] decl;

		if (this.names.size() <= 1)
			return;
		i = this.names.size() - 1;
		decl = (Object[])(
			ArrayHelper.copy(
				(Object[])(
					(Object[])this.blocks.get(this.names.get(i - 1))
				)[
					((Integer)this.positions.get(i - 1)).intValue()
				]
			)
		);
		for (i = 1; i < decl.length; i++) {
			Object od = decl[i], cl;

			if (!(od instanceof PathExpression))
				continue;
			cl = ((List)this.paramFrames.get(this.names.size() - 1))
				.get(i - 1);
			this.assignAt(
				this.expressionToPath((PathExpression)od),
				cl,
				this.names.size() - 2
			);
		}
		// These four removals keep the parallel stacks the same length.
		this.names.remove(this.names.size() - 1);
		this.positions.remove(this.positions.size() - 1);
		this.localFrames.remove(this.localFrames.size() - 1);
		this.paramFrames.remove(this.paramFrames.size() - 1);
		// Runs after the removals, so it advances the caller's position.
		this.advancePosition(1);
	}
	
	public boolean assignExpression(PathExpression pe, Object val)
	{
		int n = this.localFrames.size() - 1;
		return this.assignAt(this.expressionToPath(pe), val, n);
	}

	/**
	 * Starts with an empty symbol table and an empty statics list.
	 */
	public PathContext(Map blocks)
	{
		this();
		this.blocks = blocks;
		this.symbols = new TreeMap();
	}

	/**
	 * Uses the given statics list and symbol map as they are, so writes to S slots land in the
	 * caller's list.
	 */
	public PathContext(Map blocks, List statics, Map symbols)
	{
		this();
		this.blocks = blocks;
		this.statics = statics;
		this.symbols = symbols;
	}

	/**
	 * Leaves blocks and symbols null, so getCurrentBlock and getSymbol need one of the other
	 * constructors.
	 */
	public PathContext()
	{
	}

	/**
	 * Resolves all but the last key with lookup off, then removes that last key from the container
	 * it reaches.
	 */
	private boolean deleteIn(Object obj, List path)
	{
		if (path.size() > 1) {
			obj = this.resolvePath(
				obj,
				path.subList(0, path.size() - 1),
				false
			);
			return this.deleteIn(
				obj,
				path.subList(path.size() - 1, path.size())
			);
		}
		
		Object idx = path.get(0);
		if (obj instanceof List) {
			if (idx instanceof String) {
				String is = (String)idx;
				if (is.matches("^\\d+$"))
					idx = Integer.parseInt(is);
			}
			if (idx instanceof Number) {
				// Unlike a frame slot in unset, a list index past the end throws here.
				if (((Number)idx).intValue() >= ((List)obj).size())
					throw new IndexOutOfBoundsException();
				if (
					((Number)idx).intValue()
					< ((List)obj).size()
				) {
					if (
						((Number)idx).intValue()
						< ((List)obj).size()
					)
						((List)obj).set(
							((Number)idx).intValue(),
							null
						);
					// Trailing nulls are trimmed, so deleting index 2 of [a, null, c] leaves [a].
					while (
						((List)obj).size() > 0
						&& ((List)obj).get(
							((List)obj).size() - 1
						) == null
					)
						((List)obj).remove(((List)obj).size() - 1);
				}
			} else
				throw new IndexOutOfBoundsException();
		} else if (obj instanceof Map) {
			// Map keys are handled as strings, so Integer 4 removes the key "4".
			String is;
			if (!(idx instanceof String))
				is = idx.toString();
			else
				is = (String)idx;
			((Map)obj).remove(is);
		} else if (obj instanceof String) {
			String is;
			if (idx instanceof String) {
				is = (String)idx;
				if (is.matches("^\\d+$"))
					idx = Integer.parseInt(is);
			}
			if (!(idx instanceof Number))
				throw new IndexOutOfBoundsException();
			int n = ((Number)idx).intValue();
			is = (String)obj;
			is = is
				.substring(0, n)
				+ is.substring(n + 1);
		} else if (obj instanceof PropertyBag) {
			// A PropertyBag entry is cleared by setting it to null.
			String is;
			if (!(idx instanceof String))
				is = idx.toString();
			else
				is = (String)idx;
			((PropertyBag)obj).setProperty(is, null);
		}
		
		return false;
	}
	
	/**
	 * Resolves all but the last key with lookup off, then stores source under that key.
	 */
	private boolean assignIn(Object obj, List path, Object source)
	{
		if (path.size() > 1) {
			obj = this.resolvePath(
				obj,
				path.subList(0, path.size() - 1),
				false
			);
			return this.assignIn(
				obj,
				path.subList(path.size() - 1, path.size()),
				source
			);
		}
		
		Object idx = path.get(0);
		if (obj instanceof List) {
			if (idx instanceof String) {
				String is = (String)idx;
				if (is.matches("^\\d+$"))
					idx = Integer.parseInt(is);
			}
			if (idx instanceof Number) {
				// A list grows with null padding, but only up to 31 positions past its end: with
				// size 2, index 5 adds four nulls to reach size 6 before the set, while index 34
				// throws.
				if (((List)obj).size() + 32 <= ((Number)idx).intValue())
					throw new IndexOutOfBoundsException();
				if (
					((List)obj).size()
					<= ((Number)idx).intValue()
				)
					((List)obj).addAll(
						Arrays.asList(
							new Object[
								((Number)idx).intValue()
								- ((List)obj).size()
								+ 1
							]
						)
					);
				((List)obj).set(((Number)idx).intValue(), source);
			} else
				throw new IndexOutOfBoundsException();
		} else if (obj instanceof Map) {
			String is;
			if (!(idx instanceof String))
				is = idx.toString();
			else
				is = (String)idx;
			((Map)obj).put(is, source);
		} else if (obj instanceof String) {
			String is;
			if (idx instanceof String) {
				is = (String)idx;
				if (is.matches("^\\d+$"))
					idx = Integer.parseInt(is);
			}
			if (!(idx instanceof Number))
				throw new IndexOutOfBoundsException();
			int n = ((Number)idx).intValue();
			if (source instanceof Number)
				is = "" + ((Number)source).intValue();
			else
				is = source.toString();
			is = ((String)obj)
				.substring(0, n)
				+ is
				+ ((String)obj).substring(n + is.length());
		} else if (obj instanceof PropertyBag) {
			String is;
			if (!(idx instanceof String))
				is = idx.toString();
			else
				is = (String)idx;
			((PropertyBag)obj).setProperty(is, source);
		} else if (obj instanceof Double) {
		}
		
		return false;
	}
	
	/**
	 * Mismatched types throw IllegalArgumentException here instead of returning -1.
	 */
	public int compare(Object e1, Object e2, String op)
	{
		return this.compareValues(e1, e2, op, true);
	}
	
	/**
	 * The position indexes the new scope's block; advancePosition and setPosition change it later.
	 */
	public void pushScope(String name, int position)
	{
		this.localFrames.add(new ArrayList());
		this.paramFrames.add(new ArrayList());
		this.names.add(name);
		this.positions.add(new Integer(position));
	}
	
	public String getCurrentName()
	{
		if (this.names.isEmpty())
			return null;
		return (String)this.names.get(this.names.size() - 1);
	}

	public List getTopParamFrame()
	{
		if (this.paramFrames.isEmpty())
			return null;
		return (List)this.paramFrames.get(this.paramFrames.size() - 1);
	}

	/**
	 * Turns text such as "L3.name.0" into ["L", 3, "name", 0]: a leading non-digit becomes the
	 * scope letter and numeric components become Integers. Text must be non-empty because its
	 * first character is read unconditionally.
	 */
	public List expressionToPath(PathExpression pathExpression)
	{
		List path = new ArrayList();
		String text;
		
		text = pathExpression.getText();
		if (text.charAt(0) < '0' || text.charAt(0) > '9') {
			path.add(String.valueOf(text.charAt(0)));
			text = text.substring(1);
		}
		// split on dots that are not escaped with a backslash
		for (String component: text.split("(?<=[^\\\\])\\.")) {
			// An escaped dot stays inside its component, so a\.b becomes the key "a.b".
			if (component.matches("^\\d+$"))
				path.add(new Integer(Integer.parseInt(component)));
			else
				path.add(component.replaceAll("\\\\\\.", "."));
		}
	
		return path;
	}
	
	/**
	 * Returns -1 when no scope has been pushed.
	 */
	public int getTopPosition()
	{
		if (this.positions.isEmpty())
			return -1;
		return ((Integer)this.positions.get(this.positions.size() - 1)).intValue();
	}

	public Object getSymbol(String name)
	{
		return this.symbols.get(name);
	}

	/**
	 * Returns the live list, so changes made through it alter the scope stack.
	 */
	public List getNames()
	{
		return this.names;
	}

	public Object getReturnValue()
	{
		return this.returnValue;
	}
	
	/**
	 * Reads with total off, so an out-of-range slot or list index throws instead of giving null.
	 */
	public Object lookupExpression(PathExpression pathExpression)
	{
		return this.resolveIn(
			this.expressionToPath(pathExpression),
			this.localFrames.size() - 1,
			false
		);
	}
	
	public Object lookupPath(List path)
	{
		return this.resolveIn(
			path,
			this.localFrames.size() - 1,
			false
		);
	}

	/**
	 * Picks the frame from the scope letter, using frame index n for L and P but ignoring it for
	 * S, then reads the slot and descends the remaining keys. With total set, a slot past the
	 * frame end yields null.
	 */
	public Object resolveIn(List path, int n, boolean total)
	{
		List frame;
		String scope = (String)path.get(0);
	
		if (scope.equals("L"))
			frame = (List)this.localFrames.get(n);
		else if (scope.equals("P"))
			frame = (List)this.paramFrames.get(n);
		else if (scope.equals("S"))
			frame = this.statics;
		else
			throw new IndexOutOfBoundsException(path.toString());
		if (total && ((Integer)path.get(1)).intValue() >= frame.size())
			return null;
		Object obj = frame.get(((Integer)path.get(1)).intValue());
		if (path.size() <= 2)
			return obj;
		return this.resolvePath(
			obj,
			path.subList(2, path.size()),
			total
		);
	}
	
	/**
	 * Changes only the top position and does nothing when no scope exists.
	 */
	public void advancePosition(int amount)
	{
		if (this.positions.isEmpty())
			return;
		this.positions.set(
			this.positions.size() - 1,
			new Integer(
				((Integer)this.positions.get(this.positions.size() - 1)).intValue()
				+ amount
			)
		);
	}

	/**
	 * Takes an absolute position, not an offset.
	 */
	public void setPosition(int amount)
	{
		if (this.positions.isEmpty())
			return;
		this.positions.set(
			this.positions.size() - 1,
			new Integer(amount)
		);
	}

	public void setReturnValue(Object obj)
	{
		this.returnValue = obj;
	}
	
	public boolean assignPath(List path, Object val)
	{
		return this.assignAt(
			path,
			val,
			this.localFrames.size() - 1
		);
	}
	
	/**
	 * Writes a whole slot directly, appending when the index equals the frame size and padding
	 * with nulls up to 31 slots past the end; deeper paths go to assignIn, whose result is
	 * returned.
	 */
	public boolean assignAt(List path, Object val, int n)
	{
		List frame;
		String scope = (String)path.get(0);

		if (scope.equals("L"))
			frame = (List)this.localFrames.get(n);
		else if (scope.equals("P"))
			frame = (List)this.paramFrames.get(n);
		else if (scope.equals("S"))
			frame = this.statics;
		else
			throw new IndexOutOfBoundsException(path.toString());
		if (path.size() <= 2) {
			// n is reused as the slot index once the frame has been chosen.
			n = ((Integer)path.get(1)).intValue();
			if (frame.size() == n)
				frame.add(val);
			else {
				if (frame.size() <= n) {
					if (frame.size() + 32 <= n)
						throw new IndexOutOfBoundsException();
					frame.addAll(
						Arrays.asList(
							new Object[n - frame.size() + 1]
						)
					);
				}
				frame.set(n, val);
			}

			return true;
		}
	
		return this.assignIn(
			frame.get(((Integer)path.get(1)).intValue()),
			path.subList(2, path.size()),
			val
		);
	}
}
