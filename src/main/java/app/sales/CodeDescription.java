/*
 * Serializable code and description pair that prints as "code-description", so 3 and "ABC" print
 * as "3-ABC".
 */
package app.sales;

import java.io.Serializable;

public final class CodeDescription implements Serializable {
    public int code;
    public String description;

    @Override
    public final String toString() {
        return code + "-" + description;
    }
}
