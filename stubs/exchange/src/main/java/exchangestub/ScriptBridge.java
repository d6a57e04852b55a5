/*
 * Stand-in for an Exchange server, used to run and test the connector here.
 * POST /psb/run_script stands for a server that runs scripts/commands on other machines; that
 * server is not rebuilt. This stand-in only reads the posted script and answers a short text
 * naming what it received; nothing is run.
 */
package exchangestub;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class ScriptBridge implements HttpHandler
{
	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		if (!"/psb/run_script".equals(ex.getRequestURI().getPath()))
		{
			ExchangeStub.send(ex, 404, "text/plain; charset=utf-8", "not found");
			return;
		}
		if (!"POST".equals(ex.getRequestMethod()))
		{
			ExchangeStub.send(ex, 405, "text/plain; charset=utf-8", "POST only");
			return;
		}
		String script = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		String firstLine = script.strip().lines().findFirst().orElse("");
		ExchangeStub.send(ex, 200, "text/plain; charset=utf-8",
				"stand-in received a script of " + script.length() + " characters, not run: " + firstLine);
	}
}
