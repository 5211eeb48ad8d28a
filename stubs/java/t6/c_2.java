// Stand-in for ksoap2's org.ksoap2.serialization.KvmSerializable (ksoap2 is not served), under the
// name WebServiceClient.invokeService uses to read a response back.
package t6;

/** An object read from a SOAP body: its child values by position. */
public interface c_2 {

    /** Number of child values (getPropertyCount). */
    int a();

    /** Child value at index (getProperty): a String for a text element, else a nested object. */
    Object c(int index);
}
