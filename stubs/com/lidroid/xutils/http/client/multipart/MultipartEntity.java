// Stand-in for the xUtils 2 library (not served by Maven Central): MultipartEntity, a multipart body of string and
// file parts (RequestParams builds one when a file parameter is added).
package com.lidroid.xutils.http.client.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the xUtils MultipartEntity, which is an HttpClient HttpEntity, this stub is not one: it
 * only builds the Content-Type and writes string or file parts straight to an OutputStream, and it
 * reports no upload progress.
 */
public class MultipartEntity {

	private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());
	private final List<Object[]> parts = new ArrayList<Object[]>(); // {name, String or File}
	private String subtype = "form-data";

	public MultipartEntity() {
	}

	/** "form-data" or a full "multipart/..." type. */
	public void setMultipartSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void addPart(String name, String value) {
		parts.add(new Object[] { name, value == null ? "" : value });
	}

	public void addPart(String name, File file) {
		parts.add(new Object[] { name, file });
	}

	public String getContentType() {
		return (subtype.startsWith("multipart/") ? subtype : "multipart/" + subtype) + "; boundary=" + boundary;
	}

	public void writeTo(OutputStream out) throws IOException {
		for (Object[] part : parts) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
			if (part[1] instanceof File) {
				head.append("; filename=\"").append(((File) part[1]).getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream");
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8");
			}
			out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
			if (part[1] instanceof File) {
				InputStream in = new FileInputStream((File) part[1]);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(((String) part[1]).getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
