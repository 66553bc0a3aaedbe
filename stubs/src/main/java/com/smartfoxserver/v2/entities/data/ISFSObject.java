/*
 * Replacement of the SmartFoxServer 2X client API (ISFSObject): the members the project calls, plus
 * putLong/getLongArray that replies built by tests need.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

public interface ISFSObject
{
	boolean containsKey(String key);

	Set<String> getKeys();

	Integer getInt(String key);

	Long getLong(String key);

	Float getFloat(String key);

	Boolean getBool(String key);

	String getUtfString(String key);

	Collection<Long> getLongArray(String key);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putFloat(String key, float value);

	void putBool(String key, boolean value);

	void putUtfString(String key, String value);

	void putByteArray(String key, byte[] value);

	void putLongArray(String key, Collection<Long> value);
}
