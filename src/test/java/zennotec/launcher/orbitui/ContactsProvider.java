/*
 * Test content provider whose query ignores the URI, selection, arguments and sort order and
 * returns a cursor holding the subclass's rows in the requested columns; writes change nothing.
 */
package zennotec.launcher.orbitui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** A read-only contacts provider for tests: every query answers {@link #rows()} in the asked columns. */
public abstract class ContactsProvider extends ContentProvider {

    /**
     * Each row must hold one value per requested column, in projection order; MatrixCursor.addRow
     * throws IllegalArgumentException otherwise.
     */
    protected abstract Object[][] rows();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The cursor's columns are exactly the caller's projection.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows()) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted but nothing is stored.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete and update report zero affected rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
