/*
 * Replacement of the SmartFoxServer 2X client API (util.Base64): standard alphabet, padded, one line.
 */
package sfs2x.client.util;

public class Base64
{
	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
