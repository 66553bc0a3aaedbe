// Replacement for the Android support library's android.support.v4.content.LocalBroadcastManager
// (support-v4 is served only as an AAR): in-process broadcasts matched against each receiver's
// IntentFilter and delivered later on the main looper. One instance per application context.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class LocalBroadcastManager
{
	private static final Map<Context, LocalBroadcastManager> instances = new WeakHashMap<Context, LocalBroadcastManager>();

	private static class Record
	{
		final BroadcastReceiver receiver;
		final IntentFilter filter;
		boolean dead;

		Record(BroadcastReceiver receiver, IntentFilter filter)
		{
			this.receiver = receiver;
			this.filter = filter;
		}
	}

	private final Context appContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Record> records = new ArrayList<Record>();

	private LocalBroadcastManager(Context appContext)
	{
		this.appContext = appContext;
	}

	/**
	 * A manager is kept for each application context, held weakly, so a new application context
	 * starts with no receivers; the real support-library manager keeps a single instance for the
	 * whole process.
	 */
	public static LocalBroadcastManager getInstance(Context context)
	{
		synchronized (instances)
		{
			Context app = context.getApplicationContext();
			LocalBroadcastManager manager = instances.get(app);
			if (manager == null)
			{
				manager = new LocalBroadcastManager(app);
				instances.put(app, manager);
			}
			return manager;
		}
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		synchronized (records)
		{
			records.add(new Record(receiver, filter));
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver)
	{
		synchronized (records)
		{
			for (int i = records.size() - 1; i >= 0; i--)
			{
				if (records.get(i).receiver == receiver)
				{
					records.remove(i).dead = true;
				}
			}
		}
	}

	/** Returns whether any registered filter matched; the matching receivers get the intent later on the main looper. */
	public boolean sendBroadcast(final Intent intent)
	{
		final List<Record> targets = new ArrayList<Record>();
		String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
		synchronized (records)
		{
			for (Record record : records)
			{
				if (record.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
						intent.getCategories(), "LocalBroadcastManager") >= 0)
				{
					targets.add(record);
				}
			}
		}
		if (targets.isEmpty())
		{
			return false;
		}
		handler.post(new Runnable()
		{
			public void run()
			{
				for (Record record : targets)
				{
					// A receiver unregistered after the send gets nothing, as with the real manager.
					if (!record.dead)
					{
						record.receiver.onReceive(appContext, intent);
					}
				}
			}
		});
		return true;
	}
}
