// Stand-in for ksoap2's org.ksoap2.SoapFault (ksoap2 is not served), under the name
// WebServiceClient.invokeService checks for: a SOAP 1.1 Fault read from a response body.
package s6;

import java.io.IOException;

public class b_2 extends IOException {

    public final String faultcode;
    public final String faultstring;

    public b_2(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
