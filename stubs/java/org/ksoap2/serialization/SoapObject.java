// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is not served), as
// WebServiceClient.invokeService uses it: the request (method element in its namespace, one child
// per property) and, read back, the response element.
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapObject implements KvmSerializable {

    /** Namespace of the element (for a request: the service namespace). */
    public final String namespace;
    /** Local name of the element (for a request: the method name). */
    public final String name;
    /** Property descriptions ({@link PropertyInfo}), in step with {@link #values}. */
    public final Vector properties = new Vector();
    /** Property values, in step with {@link #properties}. */
    public final Vector values = new Vector();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public int getPropertyCount() {
        return values.size();
    }

    @Override
    public Object getProperty(int index) {
        return values.elementAt(index);
    }

    /** As ksoap2 prints it: name{child=value; ...}; an element read without a type is anyType. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(((PropertyInfo) properties.elementAt(i)).name).append('=').append(values.elementAt(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
