// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1
// envelope around the request and reads the reply, keeping the first element inside
// <MethodResponse> (the <MethodResult>) as a SoapPrimitive. A SOAP Fault throws an IOException.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	private SoapObject bodyOut;
	private SoapPrimitive response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return response;
	}

	public String getRequestXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		bodyOut.write(sb, dotNet);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads a reply; returns false when it held neither a fault nor the method's response. */
	public boolean parseResponse(InputStream in) throws IOException, XmlPullParserException {
		response = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		String responseName = bodyOut.getName() + "Response";
		boolean fault = false;
		boolean inResponse = false;
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Fault") && ENV.equals(parser.getNamespace())) {
				fault = true;
			} else if (fault && name.equals("faultstring")) {
				throw new IOException("SOAP fault: " + parser.nextText());
			} else if (inResponse) {
				response = new SoapPrimitive(parser.nextText());
				return true;
			} else if (name.equals(responseName)) {
				inResponse = true;
			}
		}
		if (fault) {
			throw new IOException("SOAP fault");
		}
		return inResponse;
	}
}
