package de.dfki.docco.server;

import de.dfki.docco.server.config.ConfigLoader;
import de.dfki.docco.server.config.DoccoConfig;
import de.dfki.docco.server.doc.ConversionService;
import de.dfki.docco.server.io.DoccoIO;
import de.dfki.docco.server.servlet.DoccoServer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main application class
 *
 *
 */
public class DoccoServerApp {

	/**
	 * Logs under this class's name; DoccoIO also logs under DoccoServerApp.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DoccoServerApp.class);

	private DoccoConfig config;

	private ConversionService conversion;

	private DoccoServer server;

	/**
	 * Loads the docco configuration and initialises the services
	 */
	public DoccoServerApp() {

		// Load configuration
		config = ConfigLoader.load();

		// Initialize Conversion Service
		conversion = new ConversionService(this);
	
		// Initialize servlet
		server = new DoccoServer(this);

		// Init
		init();
	}
	
	/**
	 * Initializes server with given configuration without loading it from file
	 * 
	 * @param config
	 */
	public DoccoServerApp(DoccoConfig config) {

		// Configuration
		this.config = config;

		// Initialize Conversion Service
		conversion = new ConversionService(this);
		
		// Initialize servlet
		server = new DoccoServer(this);

		// Init
		init();
	}

	/**
	 * Read once per request by DoccoServlet to compare the x-docco-secret header.
	 */
	public DoccoConfig getConfig() {
		return config;
	}

	public ConversionService getConversion() {
		return conversion;
	}

	/**
	 * Starts docco
	 */
	public void start() {
		// Start Docco server
		server.start();

		logger.info("Docco started and waiting for requests.");
	}

	/**
	 * Shuts down docco
	 */
	public void shutdown() {
		logger.info("Docco is shutting down.");

		// Shutdown server
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Initiates I/O
	 */
	private void init() {
		// Runs last in both constructors, after the services exist. Any I/O failure ends the JVM
		// with status 1 instead of reaching the caller.
		try {
			DoccoIO.createDirectories();
			DoccoIO.extractBin();
		} catch (IOException e) {
			logger.error("Could not initialize app", e);
			System.exit(1);
		}
	}
}
