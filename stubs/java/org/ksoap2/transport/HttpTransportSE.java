// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 envelope to the
// service URL over HttpURLConnection (SOAPAction header, connect and read timeout) and hands the
// reply to the envelope. An HTTP error status or a SOAP Fault throws an IOException.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private static final int DEFAULT_TIMEOUT = 20000;

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, DEFAULT_TIMEOUT);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] body = envelope.getRequestXml().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			try {
				// A fault inside an error reply throws with its own message first.
				if (!envelope.parseResponse(in) || status >= 400) {
					throw new IOException("HTTP " + status + ": no response to " + soapAction);
				}
			} catch (XmlPullParserException e) {
				if (status >= 400) {
					throw new IOException("HTTP " + status, e);
				}
				throw e;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
