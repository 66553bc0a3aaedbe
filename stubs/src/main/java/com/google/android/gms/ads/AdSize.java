// Stand-in for Google Play services ads com.google.android.gms.ads.AdSize (only SMART_BANNER).
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize()
	{
	}
}
