/*
 * Stand-in for ksoap2's SoapObject (ksoap2-android is not served by Maven Central): a named SOAP
 * call element with its properties in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[]{name, value == null ? "" : value.toString()});
        return this;
    }
}
