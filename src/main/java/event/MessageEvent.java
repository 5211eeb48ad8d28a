package event;

/**
 * What a background job posts on the event bus: its kind (3 = a geocoding result of
 * LocationIntentService) and its value (an address line, or "latitude\nlongitude").
 */
public class MessageEvent {

    public final int type;
    public Object value;

    public MessageEvent(int type) {
        this.type = type;
    }
}
