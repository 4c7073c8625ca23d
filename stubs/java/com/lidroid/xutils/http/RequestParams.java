// Stand-in for xUtils' RequestParams: form fields and files, written as multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields are written in the order they were added, and a file field is read whole into memory and
 * sent as application/octet-stream.
 */
public class RequestParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void addBodyParameter(String name, String value) {
		params.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		params.put(name, file);
	}

	/** Writes the fields as a multipart body with this boundary. */
	public void writeTo(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, Object> e : params.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
			byte[] data;
			if (e.getValue() instanceof File) {
				File f = (File) e.getValue();
				head += "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream";
				data = Files.readAllBytes(f.toPath());
			} else {
				data = ((String) e.getValue()).getBytes(StandardCharsets.UTF_8);
			}
			out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
