// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2 is not served): only the
// members that WebServiceClient.invokeService touches.
package org.ksoap2.serialization;

/** Name and type of one parameter of a SOAP request. */
public class PropertyInfo {

    /** The type recorded for a null value. */
    public static final Class OBJECT_CLASS = Object.class;

    /** Parameter name: the element name on the wire. */
    public String name;

    /** Parameter type: the value's class, or {@link #OBJECT_CLASS}. */
    public Object type = OBJECT_CLASS;
}
