// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2 is not served), under the
// name WebServiceClient.invokeService uses. Only the members that code touches.
package t6;

/** Name and type of one parameter of a SOAP request. */
public class e_2 {

    /** The type recorded for a null value (ksoap2's OBJECT_CLASS). */
    public static final Class f = Object.class;

    /** Parameter name: the element name on the wire. */
    public String a;

    /** Parameter type: the value's class, or {@link #f}. */
    public Object d = f;
}
