// Replacement for the Android support library's android.support.v4.app.NotificationCompat (support-v4
// is served only as an AAR): its Builder, with the setters the project calls, builds a real
// android.app.Notification through android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat
{
	@SuppressWarnings("deprecation")
	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder(Context context)
		{
			builder = new Notification.Builder(context);
		}

		public Builder setWhen(long when)
		{
			builder.setWhen(when);
			return this;
		}

		public Builder setLights(int argb, int onMs, int offMs)
		{
			builder.setLights(argb, onMs, offMs);
			return this;
		}

		public Builder setSound(Uri sound)
		{
			builder.setSound(sound);
			return this;
		}

		public Builder setVibrate(long[] pattern)
		{
			builder.setVibrate(pattern);
			return this;
		}

		public Builder setSmallIcon(int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon)
		{
			builder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title)
		{
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			builder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel)
		{
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Notification getNotification()
		{
			return builder.build();
		}
	}
}
