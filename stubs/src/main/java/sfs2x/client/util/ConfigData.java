/*
 * Replacement of the SmartFoxServer 2X client API (ConfigData): the connection settings. The in-process
 * chat server stand-in ignores them, so the address set here is never contacted.
 */
package sfs2x.client.util;

/**
 * There are no getters or default values here, unlike the real ConfigData, which has both.
 */
public class ConfigData
{
	private String host;
	private int port;
	private int httpPort;
	private String udpHost;
	private int udpPort;
	private String zone;
	private boolean debug;

	public void setHost(String host) { this.host = host; }

	public void setPort(int port) { this.port = port; }

	public void setHttpPort(int httpPort) { this.httpPort = httpPort; }

	public void setUdpHost(String udpHost) { this.udpHost = udpHost; }

	public void setUdpPort(int udpPort) { this.udpPort = udpPort; }

	public void setZone(String zone) { this.zone = zone; }

	public void setDebug(boolean debug) { this.debug = debug; }
}
