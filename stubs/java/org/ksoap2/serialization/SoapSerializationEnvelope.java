// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (SOAP 1.1; ksoap2 is not
// served): the members WebServiceClient.invokeService uses.
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {

    /** What the transport read from the response body (a {@link SoapObject}, or a SOAP fault). */
    public Object bodyIn;

    /** The request ({@link SoapObject}) that the transport writes. */
    public Object bodyOut;
}
