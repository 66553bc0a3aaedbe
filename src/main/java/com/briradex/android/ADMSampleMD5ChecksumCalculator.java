package com.briradex.android;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Computes the checksum ADM sends as adm_message_md5: the entries sorted by key, joined as
 * "key1:value1,key2:value2", MD5 of its UTF-8 bytes, Base64 encoded.
 */
public class ADMSampleMD5ChecksumCalculator
{
	public String calculateChecksum(Map<String, String> input)
	{
		StringBuilder serialized = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(input).entrySet())
		{
			if (serialized.length() > 0)
			{
				serialized.append(',');
			}
			serialized.append(entry.getKey()).append(':').append(entry.getValue());
		}
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(serialized.toString().getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
