// Stand-in for ksoap2's SoapObject (no registry here serves ksoap2): an element with named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** Appends this object as an element in its namespace, one child element a property. */
    public void write(StringBuilder xml) {
        xml.append('<').append(name).append(" xmlns=\"").append(escape(namespace)).append("\">");
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            xml.append('<').append(names.get(i)).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(names.get(i)).append('>');
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
