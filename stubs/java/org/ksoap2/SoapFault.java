// Stand-in for ksoap2's org.ksoap2.SoapFault (ksoap2 is not served): a SOAP 1.1 Fault read from a
// response body, which WebServiceClient.invokeService checks for.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
