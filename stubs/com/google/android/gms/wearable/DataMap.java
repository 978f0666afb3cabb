package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.DataMap), which is
 * not served. Typed key/value map of a data item or message; a missing key or a value of another
 * type reads as the type's default (null, 0, false). Serialised with Java serialisation, not the
 * library's format.
 */
public class DataMap
{
	private HashMap<String, Object> map = new HashMap<String, Object>();

	private <T> T get(String key, Class<T> type, T dflt)
	{
		Object o = map.get(key);
		return type.isInstance(o) ? type.cast(o) : dflt;
	}

	public void putString(String key, String value)
	{
		map.put(key, value);
	}

	public String getString(String key)
	{
		return get(key, String.class, null);
	}

	public void putInt(String key, int value)
	{
		map.put(key, value);
	}

	public int getInt(String key)
	{
		return get(key, Integer.class, 0);
	}

	public void putLong(String key, long value)
	{
		map.put(key, value);
	}

	public long getLong(String key)
	{
		return get(key, Long.class, 0L);
	}

	public void putDouble(String key, double value)
	{
		map.put(key, value);
	}

	public double getDouble(String key)
	{
		return get(key, Double.class, 0.0);
	}

	public void putBoolean(String key, boolean value)
	{
		map.put(key, value);
	}

	public boolean getBoolean(String key)
	{
		return get(key, Boolean.class, false);
	}

	public void putStringArray(String key, String[] value)
	{
		map.put(key, value);
	}

	public String[] getStringArray(String key)
	{
		return get(key, String[].class, null);
	}

	/**
	 * There is no putByteArray in this stub, unlike Play services, so a byte[] only comes back
	 * from a map deserialised with one.
	 */
	public byte[] getByteArray(String key)
	{
		return get(key, byte[].class, null);
	}

	public void putAsset(String key, Asset value)
	{
		map.put(key, value);
	}

	public Asset getAsset(String key)
	{
		return get(key, Asset.class, null);
	}

	public void clear()
	{
		map.clear();
	}

	public byte[] toByteArray()
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(b))
		{
			o.writeObject(map);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public static DataMap fromByteArray(byte[] bytes)
	{
		DataMap m = new DataMap();
		try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(bytes)))
		{
			m.map = (HashMap<String, Object>) o.readObject();
		}
		catch (IOException | ClassNotFoundException | ClassCastException e)
		{
			throw new IllegalArgumentException("Unable to convert data", e);
		}
		return m;
	}
}
