/*
 * Runs ContentResolver queries through AsyncQueryHandler and hands each finished cursor to a
 * callback held only through a WeakReference, so a pending query does not keep the callback's
 * owner alive. If no callback was given, or it has been collected, the cursor is closed here.
 * Otherwise the callback owns the cursor and must close it.
 */
package app.sales;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import java.lang.ref.WeakReference;

public final class WeakQueryHandler extends AsyncQueryHandler {
    public WeakReference<CursorCallback> listener;

    public WeakQueryHandler(ContentResolver resolver, CursorCallback cursorLoadedListener) {
        super(resolver);
        this.listener = (cursorLoadedListener != null ? new WeakReference<>(cursorLoadedListener) : null);
    }

    @Override
    public final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        CursorCallback callback;
        if (listener == null) {
            callback = null;
        } else {
            callback = listener.get();
        }

        if (callback != null) {
            callback.onCursorLoaded(cursor);
        } else if (cursor != null) {
            cursor.close();
        }

    }

    public interface CursorCallback {

        void onCursorLoaded(Cursor cursor);
    }
}
