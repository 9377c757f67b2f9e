/*
 * Uploads a PowerPoint file to a conversion service as a multipart form and saves the response
 * body as a PDF file. The constructor fixes the endpoint, the secret header value and one HTTP
 * client that every convert call reuses.
 */
package de.dfki.docco.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public class DoccoClient {
	private static final MediaType MIME = MediaType.parse("application/vnd.openxmlformats-officedocument.presentationml.presentation");

	private String url;
	private String secret;
	private OkHttpClient client;

	public DoccoClient(String url, String secret) {
		this.url = url;
		this.secret = secret;
		// A 60-second read timeout lets a slow conversion finish before the call fails.
		this.client = new OkHttpClient.Builder()
				.readTimeout(60, TimeUnit.SECONDS)
				.build();
	}

	public void convert(File pptx, File pdf) throws IOException {
		RequestBody formBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", pptx.getName(),
						RequestBody.create(MIME, pptx))
				.build();
		Headers headers = new Headers.Builder()
				.add("x-docco-secret", secret)
				.build();
		Request request = new Request.Builder()
				.url(url)
				.headers(headers)
				.post(formBody)
				.build();
		// Try-with-resources closes the response, which releases its connection and body stream.
		try (Response response = client.newCall(request).execute()) {
			// Only status 200 writes the PDF; any other status leaves pdf untouched and returns
			// without an exception.
			if(response.code() == 200) {
				ResponseBody responseBody = response.body();
				try {
					// Opening the stream creates pdf or overwrites it if it already exists.
					try(FileOutputStream fos = new FileOutputStream(pdf)) {
						IOUtils.copy(responseBody.byteStream(), fos);
					}
				} catch(Exception ex) {
					throw ex;
				}
			}
		} catch(Exception ex) {
			throw ex;
		}
	}
}
