/*
 * Shares files under the roots named in a provider's paths xml by content URI: getPathStrategy
 * reads those roots, and fileOf maps each URI back through them for openFile and query.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.RootPathMapping;

/**
 * Replacement for androidx's FileProvider. androidx.core:core serves that class, but
 * ChannelHandler.shareFile calls getPathStrategy for a RootPathMapping and removeTrailingSlash,
 * which the served class keeps private (its path strategy is a private type of its own). This one
 * reads the roots that the manifest's provider shares, and serves each shared file by its content URI.
 */
public class FileProvider extends ContentProvider {

    /** Reads the paths xml of the provider declared for the authority into its named roots. */
    public static RootPathMapping getPathStrategy(Context context, String authority, int flags) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("No provider in the manifest answers to " + authority);
        RootPathMapping mapping = new RootPathMapping(authority);
        try (XmlResourceParser parser = info.loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS")) {
            if (parser == null) throw new IllegalArgumentException("The provider for " + authority + " names no paths xml");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                File base;
                // Only these three tags are read here; androidx also accepts root-path,
                // external-path, external-cache-path and external-media-path, which this stub
                // skips.
                switch (parser.getName()) {
                    case "files-path": base = context.getFilesDir(); break;
                    case "cache-path": base = context.getCacheDir(); break;
                    case "external-files-path": base = context.getExternalFilesDir(null); break;
                    default: continue;
                }
                String path = parser.getAttributeValue(null, "path");
                if (base == null) continue;
                mapping.roots.put(parser.getAttributeValue(null, "name"),
                        (path == null ? base : new File(base, path)).getCanonicalFile());
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("The paths xml of " + authority + " cannot be read", e);
        }
        return mapping;
    }

    public static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Maps a content URI back through the named root to its file, which must lie in that root. */
    private File fileOf(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The paths xml is parsed again on every call here, while androidx caches the strategy per
        // authority.
        File root = segments.isEmpty() ? null : getPathStrategy(getContext(), uri.getAuthority(), 0).roots.get(segments.get(0));
        if (root == null) throw new FileNotFoundException("No shared root holds " + uri);
        try {
            File file = new File(root, String.join("/", segments.subList(1, segments.size()))).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + "/")) throw new SecurityException("The path leaves its shared root");
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException("The path of " + uri + " cannot be resolved");
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        if (projection == null) projection = new String[]{"_display_name", "_size"};
        // Unknown requested columns stay null here, while androidx drops them from the cursor.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if ("_display_name".equals(projection[i])) row[i] = file.getName();
            else if ("_size".equals(projection[i])) row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Shared files cannot be added");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Shared files cannot be changed");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // androidx deletes the file and returns the count; this stub throws.
        throw new UnsupportedOperationException("Shared files cannot be removed");
    }
}
