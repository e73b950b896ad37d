/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (the library is
 * not to be had here). Writes one SoapObject as the SOAP 1.2 body and reads back the text of
 * <{method}Result> inside <{method}Response>, or the reason of a soap Fault.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * True for .NET (document/literal) services: the method element declares its namespace as the
	 * default one, so the property elements are in it too. False leaves the properties unqualified.
	 */
	public boolean dotNet;

	private SoapObject bodyOut;
	private SoapPrimitive response;
	private String faultReason;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		this.bodyOut = (SoapObject) soapObject;
	}

	/**
	 * @return the method's result as a SoapPrimitive, or null when the answer holds no result
	 * element (or no answer was read)
	 * @throws SoapFault when the answer was a Fault
	 */
	public Object getResponse() throws SoapFault {
		if (this.faultReason != null) throw new SoapFault(this.faultReason);
		return this.response;
	}

	@Override
	public byte[] writeRequest() {
		if (this.bodyOut == null) throw new IllegalStateException("No output SoapObject set");
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV12).append("\"><soap:Body>");
		String method = escape(this.bodyOut.name);
		String tag;
		if (this.dotNet) {
			tag = method;
			sb.append('<').append(tag).append(" xmlns=\"").append(escape(this.bodyOut.namespace)).append("\">");
		} else {
			tag = "n0:" + method;
			sb.append('<').append(tag).append(" xmlns:n0=\"").append(escape(this.bodyOut.namespace)).append("\">");
		}
		for (int i = 0; i < this.bodyOut.propertyNames.size(); i++) {
			String name = escape(this.bodyOut.propertyNames.get(i));
			Object value = this.bodyOut.propertyValues.get(i);
			sb.append('<').append(name).append('>');
			if (value != null) sb.append(escape(String.valueOf(value)));
			sb.append("</").append(name).append('>');
		}
		sb.append("</").append(tag).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void readResponse(byte[] answer) throws IOException {
		this.response = null;
		this.faultReason = null;
		Document doc = parse(answer);
		Element envelope = doc.getDocumentElement();
		if (envelope == null || !"Envelope".equals(envelope.getLocalName()))
			throw new IOException("The answer is not a SOAP envelope");
		Element body = child(envelope, "Body");
		if (body == null) throw new IOException("The SOAP envelope has no Body");

		Element fault = child(body, "Fault");
		if (fault != null) {
			Element reason = child(fault, "Reason");
			Element text = reason != null ? child(reason, "Text") : child(fault, "faultstring");
			String reasonText = text != null ? text.getTextContent().trim() : "";
			this.faultReason = reasonText.length() > 0 ? reasonText : "SOAP fault";
			return;
		}

		String method = this.bodyOut != null ? this.bodyOut.name : "";
		Element methodResponse = child(body, method + "Response");
		if (methodResponse == null) return;
		Element result = child(methodResponse, method + "Result");
		if (result != null) this.response = new SoapPrimitive(result.getTextContent());
	}

	/** The first child element with the given local name, in any namespace. */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
				if (localName.equals(name)) return (Element) n;
			}
		}
		return null;
	}

	private static Document parse(byte[] answer) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(new ByteArrayInputStream(answer));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
		}
	}
}
