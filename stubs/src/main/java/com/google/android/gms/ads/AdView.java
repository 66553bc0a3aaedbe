// Plain stand-in for Google Play services ads com.google.android.gms.ads.AdView: an empty view; no
// ad is fetched or drawn. loadAd only counts the requests, which a test reads with loadCount().
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	private int loads;

	public void loadAd(AdRequest request)
	{
		loads++;
	}

	public int loadCount()
	{
		return loads;
	}

	public void destroy()
	{
	}
}
