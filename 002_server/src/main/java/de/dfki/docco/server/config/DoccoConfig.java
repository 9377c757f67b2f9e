package de.dfki.docco.server.config;

/**
 * Docco's configuration, read from config.yml by ConfigLoader or built in code
 *
 *
 */
public class DoccoConfig {

	/**
	 * Port the HTTP server listens on
	 */
	private Integer port;

	/**
	 * Expected value of the x-docco-secret header
	 */
	private String secret;

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
