/*
 * Replacement of the SmartFoxServer 2X client API (IEventListener).
 */
package sfs2x.client.core;

public interface IEventListener
{
	void dispatch(BaseEvent event);
}
