// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: a SOAP request, the method's
// namespace and name with its named parameters in order, written as the XML of the method element.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final ArrayList<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, value == null ? "" : value.toString() });
		return this;
	}

	/**
	 * .NET style puts the namespace on the method element as the default one; otherwise the method
	 * element is prefixed and the parameters stay unqualified.
	 */
	void write(StringBuilder sb, boolean dotNet) {
		String tag = dotNet ? name : "n0:" + name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(namespace)).append("\">");
		for (String[] p : properties) {
			sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		sb.append("</").append(tag).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
