// Stand-in for ksoap2's HttpTransportSE (no registry here serves ksoap2): posts a SOAP 1.2 envelope over HTTP.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Sends envelope.bodyOut and puts the reply's body element into envelope.bodyIn; a fault or HTTP error throws. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        // Always builds a SOAP 1.2 envelope and ignores the envelope's version and dotNet flag,
        // whereas ksoap2 serializes according to the envelope it is given.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"")
                .append(SOAP12).append("\"><soap12:Body>");
        ((SoapObject) envelope.bodyOut).write(xml);
        xml.append("</soap12:Body></soap12:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8"
                + (soapAction == null ? "" : "; action=\"" + soapAction + "\""));
        OutputStream out = connection.getOutputStream();
        out.write(xml.toString().getBytes("UTF-8"));
        out.close();
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        Element body = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = firstChild(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            if (code < 400) {
                throw new IOException("Not a SOAP reply from " + url, e);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        Element reply = body == null ? null : firstChild(body);
        if (reply != null && "Fault".equals(reply.getLocalName())) {
            Node reason = reply.getElementsByTagNameNS("*", "Text").item(0);
            // A fault comes out as a plain IOException carrying the reason text; ksoap2 throws a
            // SoapFault, itself an IOException.
            throw new IOException("SOAP fault: " + (reason == null ? reply.getTextContent() : reason.getTextContent()));
        }
        if (code >= 400 || reply == null) {
            throw new IOException("HTTP " + code + " from " + url);
        }
        SoapObject result = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
        for (Element e = firstChild(reply); e != null; e = next(e)) {
            // Each child of the reply becomes a String holding all its text, with nested elements
            // flattened; ksoap2 gives nested SoapObjects and SoapPrimitive values instead.
            result.addProperty(e.getLocalName(), e.getTextContent());
        }
        envelope.bodyIn = result;
    }

    private static Element firstChild(Node parent) {
        Node n = parent.getFirstChild();
        return n == null || n instanceof Element ? (Element) n : next(n);
    }

    private static Element next(Node node) {
        Node n = node.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
