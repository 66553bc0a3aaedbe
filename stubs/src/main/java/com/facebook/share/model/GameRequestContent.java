// Stand-in for the Facebook Android SDK 4.x com.facebook.share.model.GameRequestContent (+Builder).
package com.facebook.share.model;

public final class GameRequestContent
{
	private final String message, title, to;

	private GameRequestContent(Builder builder)
	{
		message = builder.message;
		title = builder.title;
		to = builder.to;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTitle()
	{
		return title;
	}

	public String getTo()
	{
		return to;
	}

	/**
	 * Only message, title and to are kept; the SDK's builder has more fields.
	 */
	public static class Builder
	{
		private String message, title, to;

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setTo(String to)
		{
			this.to = to;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(this);
		}
	}
}
