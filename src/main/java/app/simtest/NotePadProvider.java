/*
 * Serves a notes table through a content provider with two URI forms: the whole collection (code
 * 1) and one note by numeric id (code 2). Each operation opens the database through
 * NotePadDbHelper, created in onCreate, and matches the URI to choose the table and WHERE clause.
 * After a change it notifies the URI's observers, so cursors returned by query, which are
 * registered on their URI, can reload.
 */
package app.simtest;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class NotePadProvider extends ContentProvider {
	private NotePadDbHelper dbHelper;
	private static final UriMatcher uriMatcher;
	private static HashMap noteProjectionMap;
	static Cursor lastCursor;

	static {
	    // With NO_MATCH, an unknown URI matches as -1, and every method rejects that with
	    // IllegalArgumentException.
	    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    uriMatcher.addURI("com.mb.wx.provider.NotePad", "notes", 1);
	    uriMatcher.addURI("com.mb.wx.provider.NotePad", "notes/#", 2);

	    // The projection map maps each column a query may request to the same column name.
	    noteProjectionMap = new HashMap();
	    noteProjectionMap.put("_id", "_id");
	    noteProjectionMap.put("title", "title");
	    noteProjectionMap.put("note", "note");
	    noteProjectionMap.put("created", "created");
	    noteProjectionMap.put("modified", "modified");
	}

	public int delete(Uri uri, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
	    switch (uriMatcher.match(uri)) {
	    case 1:
	    	count = db.delete("notes", selection, selectionArgs);
	    	break;
	    case 2:
	    	// Path segment 1 is the id after notes. The caller's selection is added with AND
	    	// inside parentheses, so for notes/7 with selection title=? the clause becomes _id=7
	    	// AND (title=?).
	    	String noteID = uri.getPathSegments().get(1);
	    	count = db.delete("notes", "_id" + "=" +
	                noteID + (!TextUtils.isEmpty(selection) ? " AND (" 
	                		+ selection + ')' : ""), selectionArgs);
	    	break;
	    default:
	      throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    // Observers of the given URI are notified even when no rows were deleted.
	    this.getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	}

	public String getType(Uri uri) {
		String str;
		switch (uriMatcher.match(uri)) {
		case 1:
			str = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.google.note";
			break;
		case 2:
			str = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.google.note";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return str;
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		if (uriMatcher.match(uri) != 1)
		      throw new IllegalArgumentException("Unknown URI " + uri);
		ContentValues values;
		if (initialValues != null)
			values = new ContentValues(initialValues);
		else
		    values = new ContentValues();
	    // One timestamp fills both fields, so a new note's created and modified values match
	    // unless the caller set them.
	    Long now  = Long.valueOf(System.currentTimeMillis());
	    if (values.containsKey("created") == false) {
	      values.put("created", now);
	    }
	    if (values.containsKey("modified") == false) {
	      values.put("modified", now);
	    }
	    if (values.containsKey("title") == false) {
	      Resources r = Resources.getSystem();
	      // A missing title gets the system's untitled string.
	      values.put("title", r.getString(android.R.string.untitled));
	    }
	    if (values.containsKey("note") == false) {
	      values.put("note", "");
	    }
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    // note is passed as the column SQLite may set to null if values were empty, which the
	    // defaults above rule out.
	    long rowId = db.insert("notes", "note", values);
	    // insert returns -1 on failure, and any id not above 0 is treated as a failure.
	    if (rowId <= 0) {
	      throw new SQLException("Failed to insert row into " + uri);
	    }
	    // The returned URI is NotesContract.CONTENT_URI with the new row id appended, and
	    // observers of that item URI are notified.
	    Uri noteUri = ContentUris.withAppendedId(NotesContract.CONTENT_URI, rowId);
	    getContext().getContentResolver().notifyChange(noteUri, null);
	    return noteUri;
	}

	public boolean onCreate() {
	    this.dbHelper = new NotePadDbHelper(getContext());
	    return true;
	}

	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs,
			String sortOrder) {
		String orderBy;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();    
	    switch (uriMatcher.match(uri)) {
		case 1:
			builder.setTables("notes");
			builder.setProjectionMap(noteProjectionMap);

			break;
		case 2:
			builder.setTables("notes");
			builder.setProjectionMap(noteProjectionMap);
			builder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Without a sort order, the most recently modified notes come first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "modified DESC";
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = builder.query(db, projection, selection, 
	    		selectionArgs, null, null, orderBy);
	    // Registering the URI lets the cursor see later notifyChange calls on it.
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    return cursor;
	}

	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
	    switch (uriMatcher.match(uri)) {
	    case 1:
	    	count = db.update("notes", values, selection, selectionArgs);
	    	break;
	    case 2:
	    	String noteID = uri.getPathSegments().get(1);
	    	// Uses the same id-plus-selection clause as delete, and notifies observers even when
	    	// no rows changed.
	    	count =db.update("notes", values, "_id" + "=" +
	                noteID + (!TextUtils.isEmpty(selection) ? " AND (" 
	                		+ selection + ')' : ""), selectionArgs);

	    	break;
	    default:
	      throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    getContext().getContentResolver().notifyChange(uri, null);
	    return count;
	}
}
