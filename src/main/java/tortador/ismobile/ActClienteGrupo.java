package tortador.ismobile;

import android.app.ListActivity;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.sales.WeakQueryHandler;

/**
 * Lists the device's audio tracks by title, showing a single-letter header above the first track
 * of each new initial.
 */
public class ActClienteGrupo extends ListActivity implements WeakQueryHandler.CursorCallback {

	/**
	 * Columns queried from the media store.
	 */
	public interface MediaProjection {
		/** Our media projection.  We only care about displaying the title */
		public final static String[] projection = new String[] {
				"_id",
				"title",
				"album",
				"artist"
		};
	}

	/**
	 * This adapter handles optionally displaying the Header for each group
	 * of tracks.  It assumes that since the result set will be ordered
	 * that we can display the header whenever a new letter comes up.
	 */
	public static final class SeparatorAdapter extends CursorAdapter {

		/**
		 * One entry per cursor row: 0 = not decided yet, 1 = header shown, 2 = header hidden. The
		 * decision is cached so that rebinding a row does not read the previous row again.
		 */
		public int[] states = null; // holds the information about whether we should display the header or not
		public final CharArrayBuffer charBuffer = new CharArrayBuffer(128);

		/** Normal constructor.  Passes everything to CursorAdapter */
		public SeparatorAdapter(Context context) {
			// Starts with no cursor. Rows appear when the asynchronous query delivers one.
			super(context, null);
		}

		/**
		 * Use super's changeCursor to update the cursor and then we
		 * will update the states array.
		 *
		 * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// The cache is rebuilt for every new cursor so decisions from an old result set never
			// apply to new rows. A null cursor leaves no cache.
			states = cursor == null ? null : new int[cursor.getCount()];
		}

		/**
		 * A requery of the same cursor (content change, activity restart) changes its rows without
		 * changeCursor, so the cache is rebuilt here as well.
		 */
		@Override
		public void notifyDataSetChanged() {
			states = getCursor() == null ? null : new int[getCursor().getCount()];
			super.notifyDataSetChanged();
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);

			View view = inflater.inflate(R.layout.row_layout_faixa, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.label = view.findViewById(R.id.separador);
			holder.title = view.findViewById(R.id.titulo);

			view.setTag(holder);

			return view;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			int position = cursor.getPosition(); // used for states

			// Column 1 is "title" in the projection.
			cursor.copyStringToBuffer(1, holder.buffer);
			holder.title.setText(holder.buffer.data, 0, holder.buffer.sizeCopied);

			boolean showIt;
			switch (states[position]) {
			case 1: // shown
				showIt = true;
				break;
			case 2: // hidden
				showIt = false;
				break;
			default: // not yet decided: compare the first letter with the previous row
				if (position == 0) {
					showIt = true;
				} else {
					// Reads the previous row, then returns the cursor to its own row so later
					// reads during binding see the right data.
					cursor.moveToPosition(position - 1);
					cursor.copyStringToBuffer(1, charBuffer);
					// A header is shown only when both titles are non-empty and their first chars
					// differ. For example, "Abba" then "Acdc" share 'A', so the second is hidden;
					// a following "Beta" shows "B".
					showIt = charBuffer.sizeCopied > 0 && holder.buffer.sizeCopied > 0
							&& charBuffer.data[0] != holder.buffer.data[0];
					cursor.moveToPosition(position);
				}
				states[position] = showIt ? 1 : 2;
				break;
			}

			if (showIt) {
				// Only the first character of the title is shown as the header.
				holder.label.setText(holder.buffer.data, 0, 1);
				holder.label.setVisibility(View.VISIBLE);
			} else {
				holder.label.setVisibility(View.GONE);
			}
		}

	} // end SeparatorAdapter

	public SeparatorAdapter adapter;
	public WeakQueryHandler queryHandler;

	/**
	 * {@inheritDoc}
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new SeparatorAdapter(this);
		setListAdapter(adapter);

		queryHandler = new WeakQueryHandler(getContentResolver(), this);
		// Sorting by title keeps tracks with the same initial adjacent, which the header logic
		// depends on.
		queryHandler.startQuery(-1, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaProjection.projection, null, null, "title ASC");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public final void onDestroy() {
		// Detaches this activity from the handler before it is destroyed.
		queryHandler.listener = null;
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see app.sales.WeakQueryHandler.CursorCallback#onCursorLoaded(android.database.Cursor)
	 */
	@Override
	public final void onCursorLoaded(Cursor cursor) {
		// Ties the cursor to the activity lifecycle so it is not reopened for every display.
		if (cursor != null) {
			// we don't need to keep closing/re-opening the cursor,
			// once it's opened, let us hold onto it until we close the activity
			startManagingCursor(cursor);
		}
		adapter.changeCursor(cursor);
	}

	/**
	 * Cached in the row view's tag so bindView avoids findViewById. Each row keeps its own title
	 * buffer.
	 */
	public static final class ViewHolder {
		public TextView label;
		public TextView title;
		public final CharArrayBuffer buffer = new CharArrayBuffer(128);
	}

}
