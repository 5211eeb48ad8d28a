// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is not served), under the name
// WebServiceClient.invokeService uses: the request (method element in its namespace, one child per
// property) and, read back, the response element.
package t6;

import java.util.Vector;

public class f_2 implements c_2 {

    /** Namespace of the element (for a request: the service namespace). */
    public final String namespace;
    /** Local name of the element (for a request: the method name). */
    public final String name;
    /** Property descriptions ({@link e_2}), in step with {@link #d}. */
    public final Vector c = new Vector();
    /** Property values, in step with {@link #c}. */
    public final Vector d = new Vector();

    public f_2(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public int a() {
        return d.size();
    }

    @Override
    public Object c(int index) {
        return d.elementAt(index);
    }

    /** As ksoap2 prints it: name{child=value; ...}; an element read without a type is anyType. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < d.size(); i++) {
            sb.append(((e_2) c.elementAt(i)).a).append('=').append(d.elementAt(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
