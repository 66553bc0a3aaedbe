/*
 * Plain stand-in for the chat server's HTTP file upload service (and the address its files are served
 * from): a small JDK HTTP server on 127.0.0.1, any free port, started once on first use.
 * POST /BlueBox/SFS2XFileUpload takes a multipart/form-data body and keeps its part "file" under the
 * original file name; GET /uploads/<name> serves a kept file (404 otherwise).
 * Test API (static): uploadedFiles(), uploadedFile(name), keepFile(name, bytes); ChatServer.reset() clears.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadReceiver
{
	private static final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static HttpServer server;

	/** The upload address, e.g. http://127.0.0.1:PORT/BlueBox/SFS2XFileUpload; a kept file N is at http://127.0.0.1:PORT/uploads/N. */
	public static synchronized String getUploadURI()
	{
		if (server == null)
		{
			try
			{
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			server.createContext("/BlueBox/SFS2XFileUpload", new HttpHandler()
			{
				public void handle(HttpExchange exchange) throws IOException
				{
					receive(exchange);
				}
			});
			server.createContext("/uploads/", new HttpHandler()
			{
				public void handle(HttpExchange exchange) throws IOException
				{
					serve(exchange);
				}
			});
			// started from a daemon thread so that the server's own thread is a daemon and never keeps the JVM alive
			Thread starter = new Thread(new Runnable()
			{
				public void run()
				{
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try
			{
				starter.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/BlueBox/SFS2XFileUpload";
	}

	private static void receive(HttpExchange exchange) throws IOException
	{
		// No session token is checked here, while the real upload service expects the sessHashId
		// of a logged-in session with each upload.
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		// ISO-8859-1 keeps every byte as one char, so binary content survives the split
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary)))
		{
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\""))
			{
				continue;
			}
			Matcher name = FILE_NAME.matcher(part.substring(0, headEnd));
			if (name.find())
			{
				// the part's content ends with the CRLF that precedes the next boundary
				String content = part.substring(headEnd + 4, part.length() - 2);
				files.put(new File(name.group(1)).getName(), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	private static void serve(HttpExchange exchange) throws IOException
	{
		byte[] data = files.get(exchange.getRequestURI().getPath().substring("/uploads/".length()));
		if (data == null)
		{
			exchange.sendResponseHeaders(404, -1);
		}
		else
		{
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
		exchange.close();
	}

	/** Names of the kept files, in the order they arrived. */
	public static List<String> uploadedFiles()
	{
		synchronized (files)
		{
			return new ArrayList<String>(files.keySet());
		}
	}

	public static byte[] uploadedFile(String name)
	{
		return files.get(name);
	}

	/** Keeps a file as if it had been uploaded, e.g. an image another user put on the server. */
	public static void keepFile(String name, byte[] data)
	{
		files.put(name, data);
	}

	static void clear()
	{
		files.clear();
	}
}
