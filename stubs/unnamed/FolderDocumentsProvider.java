/*
 * Serves a local folder through the calls DocumentsContract makes, with each document id a path
 * below that folder.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the system's document storage, for tests and tries of pickFolder, writeToTree and
 * listFolder: a plain ContentProvider over a local folder that answers what DocumentsContract sends.
 * A document's id is its path below the folder. Register it with
 * Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(authority); under
 * Robolectric a DocumentsProvider cannot answer ContentResolver.query.
 */
public final class FolderDocumentsProvider extends ContentProvider {
    public File folder;

    @Override
    public boolean onCreate() {
        folder = getContext().getDir("documents", 0);
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri", Uri.class);
        File file = new File(folder, DocumentsContract.getDocumentId(uri));
        Bundle out = new Bundle();
        switch (method) {
            case "android:createDocument": {
                // The mime_type extra is ignored, so even a directory type creates an empty file,
                // not a folder as a real provider would.
                String name = extras.getString("_display_name");
                try {
                    if (!new File(file, name).createNewFile()) throw new IllegalStateException("could not create " + name);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                String id = DocumentsContract.getDocumentId(uri) + "/" + name;
                out.putParcelable("uri", DocumentsContract.isTreeUri(uri)
                        ? DocumentsContract.buildDocumentUriUsingTree(uri, id)
                        : DocumentsContract.buildDocumentUri(uri.getAuthority(), id));
                return out;
            }
            case "android:deleteDocument":
                if (!file.delete()) throw new IllegalStateException("could not delete " + uri);
                return out;
            default:
                throw new UnsupportedOperationException(method);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query lists the children of the URI's document, while a real DocumentsProvider
        // answers a single row for a plain document URI.
        String parentId = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] children = new File(folder, parentId).listFiles();
        if (children == null) return cursor;
        for (File child : children) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "document_id": row[i] = parentId + "/" + child.getName(); break;
                    case "_display_name": row[i] = child.getName(); break;
                    case "mime_type": row[i] = child.isDirectory() ? "vnd.android.document/directory" : "application/octet-stream"; break;
                    case "last_modified": row[i] = child.lastModified(); break;
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(folder, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return new File(folder, DocumentsContract.getDocumentId(uri)).isDirectory() ? "vnd.android.document/directory" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }
}
