/*
 * Interface for objects that report a float offset and can be refreshed.
 */
package app.scroll;

public interface OffsetSource {
    float getOffset();
    void refresh();
}
