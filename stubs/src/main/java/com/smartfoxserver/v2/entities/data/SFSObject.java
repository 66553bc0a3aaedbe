/*
 * Replacement of the SmartFoxServer 2X client API (SFSObject): a map that keeps the type of every value.
 * A getter returns null for a missing key (or a null value) and throws ClassCastException when the key
 * holds another type.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject
{
	private enum Type { NULL, BOOL, INT, LONG, FLOAT, UTF_STRING, BYTE_ARRAY, LONG_ARRAY }

	private final Map<String, Object[]> data = new LinkedHashMap<String, Object[]>();

	private void put(String key, Type type, Object value)
	{
		data.put(key, new Object[] { value == null ? Type.NULL : type, value });
	}

	private Object get(String key, Type type)
	{
		Object[] entry = data.get(key);
		if (entry == null || entry[0] == Type.NULL)
		{
			return null;
		}
		if (entry[0] != type)
		{
			throw new ClassCastException("SFSObject key " + key + " holds " + entry[0] + ", not " + type);
		}
		return entry[1];
	}

	public boolean containsKey(String key) { return data.containsKey(key); }

	public Set<String> getKeys() { return data.keySet(); }

	public Integer getInt(String key) { return (Integer) get(key, Type.INT); }

	public Long getLong(String key) { return (Long) get(key, Type.LONG); }

	public Float getFloat(String key) { return (Float) get(key, Type.FLOAT); }

	public Boolean getBool(String key) { return (Boolean) get(key, Type.BOOL); }

	public String getUtfString(String key) { return (String) get(key, Type.UTF_STRING); }

	public byte[] getByteArray(String key) { return (byte[]) get(key, Type.BYTE_ARRAY); }

	@SuppressWarnings("unchecked")
	public Collection<Long> getLongArray(String key) { return (Collection<Long>) get(key, Type.LONG_ARRAY); }

	public void putInt(String key, int value) { put(key, Type.INT, value); }

	public void putLong(String key, long value) { put(key, Type.LONG, value); }

	public void putFloat(String key, float value) { put(key, Type.FLOAT, value); }

	public void putBool(String key, boolean value) { put(key, Type.BOOL, value); }

	public void putUtfString(String key, String value) { put(key, Type.UTF_STRING, value); }

	public void putByteArray(String key, byte[] value) { put(key, Type.BYTE_ARRAY, value); }

	public void putLongArray(String key, Collection<Long> value)
	{
		put(key, Type.LONG_ARRAY, value == null ? null : new ArrayList<Long>(value));
	}
}
