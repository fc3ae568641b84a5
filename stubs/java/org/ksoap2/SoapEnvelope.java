// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: names the SOAP version an envelope is written in.
// Only SOAP 1.1 (VER11) is used by the app.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
