// Stand-in for ksoap2's org.ksoap2.serialization.KvmSerializable (ksoap2 is not served): what
// WebServiceClient.invokeService uses to read a response back.
package org.ksoap2.serialization;

/** An object read from a SOAP body: its child values by position. */
public interface KvmSerializable {

    /** Number of child values. */
    int getPropertyCount();

    /** Child value at index: a String for a text element, else a nested object. */
    Object getProperty(int index);
}
