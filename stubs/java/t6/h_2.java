// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (SOAP 1.1; ksoap2 is not
// served), under the name WebServiceClient.invokeService uses.
package t6;

public class h_2 {

    /** bodyIn: what the transport read from the response body (an {@link f_2}, or a SOAP fault). */
    public Object a;

    /** bodyOut: the request ({@link f_2}) that the transport writes. */
    public Object b;
}
