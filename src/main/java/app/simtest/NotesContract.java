/*
 * Holds the content URI of the notes provider and inherits its column names from BaseColumns.
 */
package app.simtest;

import android.net.Uri;
import android.provider.BaseColumns;

final public class NotesContract implements BaseColumns {

    public static final Uri
            CONTENT_URI = Uri.parse("content://com.mb.wx.provider.NotePad/notes");
}
