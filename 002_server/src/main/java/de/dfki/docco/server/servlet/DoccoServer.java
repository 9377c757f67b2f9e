package de.dfki.docco.server.servlet;

import de.dfki.docco.server.DoccoServerApp;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Embedded HTTP server that hands every request to DoccoServlet
 *
 *
 */
public class DoccoServer {

	private static final Logger logger = LoggerFactory.getLogger(DoccoServer.class);

	private Server server;

	public DoccoServer(DoccoServerApp app) {
		server = new Server(app.getConfig().getPort());

		// Every path goes to the servlet
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new DoccoServlet(app)), "/*");
		server.setHandler(context);
	}

	/**
	 * Starts listening and returns; a failure ends the JVM with status 1
	 */
	public void start() {
		try {
			server.start();
		} catch (Exception e) {
			logger.error("Could not start server", e);
			System.exit(1);
		}
	}

	/**
	 * Stops the server
	 */
	public void stop() {
		try {
			server.stop();
		} catch (Exception e) {
			logger.error("Could not stop server", e);
		}
	}
}
