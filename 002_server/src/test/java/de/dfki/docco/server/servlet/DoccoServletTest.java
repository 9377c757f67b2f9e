/*
 * Runs the conversion server in-process on a free port with a known secret, started once before
 * all tests and shut down after them. Requests reach it through DoccoClient and through raw OkHttp
 * calls. The tests cover a successful conversion with cleanup of the data folder, a wrong or
 * missing secret, uploads that are not one file, a server that does not answer, and input that
 * yields no PDF.
 */
package de.dfki.docco.server.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dfki.docco.client.DoccoClient;
import de.dfki.docco.server.DoccoServerApp;
import de.dfki.docco.server.config.DoccoConfig;
import de.dfki.docco.server.io.DoccoIO;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the embedded server as a caller of DoccoServerApp would and sends requests to it
 */
class DoccoServletTest {

	private static final String SECRET = "test-secret";

	private static DoccoServerApp app;

	private static String url;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		DoccoConfig config = new DoccoConfig();
		try (ServerSocket socket = new ServerSocket(0)) {
			config.setPort(socket.getLocalPort());
		}
		config.setSecret(SECRET);
		url = "http://localhost:" + config.getPort() + "/convert";

		app = new DoccoServerApp(config);
		app.start();
	}

	@AfterAll
	static void stop() {
		app.shutdown();
	}

	private File pptx() throws Exception {
		return new File(getClass().getResource("/hello.pptx").toURI());
	}

	/**
	 * Returns only the status code, and a null secret leaves out the header so the 401 path can be
	 * reached.
	 */
	private int post(RequestBody body, String secret) throws Exception {
		Request.Builder request = new Request.Builder().url(url).post(body);
		if (secret != null) {
			request.header("x-docco-secret", secret);
		}
		try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
			return response.code();
		}
	}

	/**
	 * Every file goes into a part named file, so passing two files builds a two-part upload.
	 */
	private RequestBody upload(File... files) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (File file : files) {
			body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
		}
		return body.build();
	}

	@Test
	void convertsWithClientAndCleansUp() throws Exception {
		File pdf = dir.resolve("hello.pdf").toFile();

		new DoccoClient(url, SECRET).convert(pptx(), pdf);

		// Compares only the first four bytes, the PDF magic header, not the whole document.
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
		// An empty data folder after the call shows that the server removed its working files.
		try (var data = Files.list(DoccoIO.getDataPath())) {
			assertEquals(0, data.count());
		}
	}

	@Test
	void refusesWrongOrMissingSecret() throws Exception {
		File pdf = dir.resolve("kept.pdf").toFile();
		byte[] before = "untouched".getBytes();
		Files.write(pdf.toPath(), before);

		// A wrong secret makes the client return without throwing, and the file keeps its old
		// bytes, so nothing was written to it.
		new DoccoClient(url, "wrong").convert(pptx(), pdf);

		assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));
		assertEquals(401, post(upload(pptx()), null));
	}

	@Test
	void refusesBodyThatIsNotOneFile() throws Exception {
		// The three bodies are plain text, two file parts, and a multipart type with no boundary.
		assertEquals(400, post(RequestBody.create(MediaType.parse("text/plain"), "hello"), SECRET));
		assertEquals(400, post(upload(pptx(), pptx()), SECRET));
		assertEquals(400, post(RequestBody.create(MediaType.parse("multipart/form-data"), "no boundary"), SECRET));
	}

	@Test
	void clientThrowsWhenNoServerAnswers() throws Exception {
		// The port is freed at once and nothing listens on it, so the client's connection fails.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		DoccoClient client = new DoccoClient("http://localhost:" + port + "/convert", SECRET);

		assertThrows(IOException.class, () -> client.convert(pptx(), dir.resolve("none.pdf").toFile()));
	}

	@Test
	void answers500WhenNoPdfComesOut() throws Exception {
		File bad = dir.resolve("bad.pptx").toFile();
		Files.write(bad.toPath(), "not a presentation".getBytes());

		// Bytes that are not a presentation pass the upload checks but give no PDF, so 500 is
		// expected.
		assertEquals(500, post(upload(bad), SECRET));
	}
}
