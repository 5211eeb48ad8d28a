// Stand-in for the org.xmlpull.v1.XmlPullParserException copy bundled with ksoap2 (ksoap2 is not
// served), under the name WebServiceClient.invokeService catches: a response that is not
// well-formed XML or not a SOAP envelope.
package x6;

public class a_2 extends Exception {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }

    /** Reads like the parser exception that ksoap2 throws, since callers may show this text. */
    @Override
    public String toString() {
        return "org.xmlpull.v1.XmlPullParserException: " + getMessage();
    }
}
