/*
 * Robolectric tests that call MainActivity's file methods over its channel, as the Dart UI would,
 * through Answer. Each test gets a fresh activity and a FolderDocumentsProvider under the "docs"
 * authority, whose folder backs a tree URI for "books". Background answers are collected with
 * Answer.await, while shareFile and saveDocument are also checked through the activities they
 * start. After each test, the codec and extractor shadows filled by the media tests are cleared,
 * so a track or codec added in one test cannot serve another.
 */
package dev.gallatro.egebookreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import unnamed.FolderDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    MainActivity activity;
    File docs;
    Uri tree;

    @Before
    public void start() {
        activity = MainActivityTest.start();
        // Creating the provider under "docs" lets both the tree and document URIs built below and
        // the content resolver reach its folder.
        docs = Robolectric.buildContentProvider(FolderDocumentsProvider.class).create("docs").get().folder;
        // books/sub is made up front, so the tree and its subfolder exist even in tests that write
        // nothing there.
        new File(docs, "books/sub").mkdirs();
        tree = DocumentsContract.buildTreeDocumentUri("docs", "books");
    }

    @After
    public void clearCodecs() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value; an odd count throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    File write(File file, byte[] content) throws Exception {
        // Parent folders are made first, so nested paths such as books/b.epub can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    byte[] read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void shareFileSendsTheProvidersUriOfTheFile() throws Exception {
        File book = write(new File(activity.getFilesDir(), "books/b.epub"), "epub".getBytes());
        Answer.call("shareFile", args("path", book.getPath(), "type", "application/epub+zip", "text", "A book"));
        // shareFile answers by starting a chooser, so the share intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // A file under getFilesDir is exposed under the "files" path of the app's own provider
        // authority.
        assertEquals(Uri.parse("content://dev.gallatro.egebookreader.files/files/books/b.epub"), uri);
        assertEquals("application/epub+zip", share.getType());
        assertEquals("A book", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading back through the resolver checks that the URI really serves the file's bytes.
        assertArrayEquals("epub".getBytes(), read(uri));

        // A file in the docs folder lies outside every root the app's provider is configured with,
        // so the call fails with that provider's message, which names the canonical path.
        File outside = write(new File(docs, "x.txt"), new byte[1]);
        Answer refused = Answer.call("shareFile", args("path", outside.getPath(), "type", "text/plain", "text", ""));
        assertEquals("Failed to find configured root that contains " + outside.getCanonicalPath(), refused.error);
    }

    @Test
    public void copyInCopiesTheContentIntoNewFolders() throws Exception {
        write(new File(activity.getCacheDir(), "in.txt"), "chapter".getBytes());
        File to = new File(activity.getFilesDir(), "a/b/out.txt");
        // copyIn answers from a background job, hence await. The answer is the destination path,
        // and the missing a/b folders are created along the way.
        Answer copied = Answer.call("copyIn", args("uri", "content://dev.gallatro.egebookreader.files/cache/in.txt", "to", to.getPath())).await();
        assertEquals(to.getPath(), copied.value);
        assertArrayEquals("chapter".getBytes(), Files.readAllBytes(to.toPath()));

        // A source that does not exist becomes an error whose message names the file.
        Answer failed = Answer.call("copyIn", args("uri", "content://dev.gallatro.egebookreader.files/cache/none.txt", "to", to.getPath())).await();
        assertTrue(failed.error.contains("none.txt"));
    }

    @Test
    public void decodeAudioWritesMono22050UpToTheSeconds() throws Exception {
        // The file only has to exist; its track comes from the extractor shadow, keyed by this
        // path.
        File from = write(new File(activity.getCacheDir(), "in.mp3"), new byte[1]);
        // 1.5 s of 44100 Hz stereo, left 1000 and right 3000.
        ByteBuffer stereo = ByteBuffer.allocate(66150 * 4).order(ByteOrder.LITTLE_ENDIAN);
        while (stereo.hasRemaining()) stereo.putShort((short) 1000).putShort((short) 3000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(from.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), stereo.array());
        // The decoder passes input through unchanged, so the decoded PCM is exactly the stereo
        // samples above.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        File to = new File(activity.getCacheDir(), "out.pcm");
        // One second is requested from 1.5 s of audio, and the answer is 1.0.
        assertEquals(1.0, Answer.call("decodeAudio", args("from", from.getPath(), "to", to.getPath(), "seconds", 1)).await().value);
        ByteBuffer mono = ByteBuffer.wrap(Files.readAllBytes(to.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Mono 16-bit at 22050 Hz for one second is 22050 samples × 2 bytes = 44100 bytes.
        assertEquals(44100, mono.remaining());
        while (mono.hasRemaining()) assertEquals(1999, mono.getShort());

        File video = write(new File(activity.getCacheDir(), "in.mp4"), new byte[1]);
        // A file whose only track is video gives an answer of 0.0.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 2, 2), new byte[4]);
        assertEquals(0.0, Answer.call("decodeAudio", args("from", video.getPath(), "to", to.getPath(), "seconds", 1)).await().value);
    }

    @Test
    public void encodeAacMuxesTheWavSamples() throws Exception {
        // A 44-byte WAV header followed by 6000 sample bytes.
        byte[] wav = new byte[44 + 6000];
        // Offset 24 of a WAV header holds the sample rate, written here as 16000 in little-endian.
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(24, 16000);
        // The sample bytes count upward, so a dropped or reordered byte would break the comparison
        // below.
        for (int i = 44; i < wav.length; i++) wav[i] = (byte) i;
        File from = write(new File(activity.getCacheDir(), "in.wav"), wav);
        // The AAC encoder passes input through unchanged, so the output should hold exactly the
        // bytes after the header.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        File to = new File(activity.getCacheDir(), "out.m4a");
        Answer encoded = Answer.call("encodeAac", args("from", from.getPath(), "to", to.getPath())).await();
        assertNull(encoded.error);
        assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), Files.readAllBytes(to.toPath()));
    }

    @Test
    public void writeToTreeExportsThenDeletesOrUndoesAFailedCopy() throws Exception {
        // old.epub is the document listed for deletion once the export succeeds.
        File old = write(new File(docs, "books/old.epub"), new byte[1]);
        File local = write(new File(activity.getFilesDir(), "new.epub"), "new".getBytes());
        // Deletion targets are given as document URIs within the tree.
        List<String> delete = List.of(DocumentsContract.buildDocumentUriUsingTree(tree, "books/old.epub").toString());
        Map<String, Object> export = args("tree", tree.toString(), "name", "new.epub", "path", local.getPath(), "delete", delete);
        Answer written = Answer.call("writeToTree", export).await();
        assertNull(written.error);
        assertArrayEquals("new".getBytes(), Files.readAllBytes(new File(docs, "books/new.epub").toPath()));
        assertFalse(old.exists());

        // old.epub is recreated, so the failure case can show that it survives.
        write(old, new byte[1]);
        export.put("name", "missing.epub");
        // This source does not exist, so the copy fails; no missing.epub may remain, and the
        // delete list must not be applied.
        export.put("path", new File(activity.getFilesDir(), "missing").getPath());
        assertTrue(Answer.call("writeToTree", export).await().error.contains("missing"));
        assertFalse(new File(docs, "books/missing.epub").exists());
        assertTrue(old.exists());
    }

    @Test
    public void listFolderListsEveryFileBelowTheTree() throws Exception {
        write(new File(docs, "books/a.epub"), new byte[1]);
        File deep = write(new File(docs, "books/sub/b.epub"), new byte[1]);
        // listFolder takes the tree URI string itself as its argument and answers one map per
        // file, including files in subfolders.
        List<Map<String, Object>> files = (List) Answer.call("listFolder", tree.toString()).await().value;
        assertEquals(2, files.size());
        // The two entries come in no fixed order, so b is picked by its path and both paths are
        // compared as a set.
        Map<String, Object> b = files.get(0).get("path").equals("sub/b.epub") ? files.get(0) : files.get(1);
        assertEquals(new HashSet<>(List.of("a.epub", "sub/b.epub")), new HashSet<>(List.of(files.get(0).get("path"), files.get(1).get("path"))));
        // path is relative to the tree's folder, while uri is the full document URI within the
        // tree.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "books/sub/b.epub").toString(), b.get("uri"));
        // modified equals the file's lastModified time in milliseconds.
        assertEquals(deep.lastModified(), b.get("modified"));
    }

    @Test
    public void saveDocumentCopiesIntoThePickedDocument() throws Exception {
        File local = write(new File(activity.getFilesDir(), "notes.txt"), "notes".getBytes());
        // saveDocument does not answer until the picker returns, so the answer is not awaited
        // here.
        Answer saved = Answer.call("saveDocument", args("path", local.getPath(), "name", "notes.txt"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        // The activity's create-document request uses request code 42.
        assertEquals(42, request.requestCode);
        assertEquals("notes.txt", request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri picked = DocumentsContract.buildDocumentUri("docs", "books/notes.txt");
        // Returning RESULT_OK with the picked URI leads to an answer from the background, hence
        // await below.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(true, saved.await().value);
        assertArrayEquals("notes".getBytes(), Files.readAllBytes(new File(docs, "books/notes.txt").toPath()));

        Answer cancelled = Answer.call("saveDocument", args("path", local.getPath(), "name", "notes.txt"));
        // A cancelled picker is answered with false during receiveResult itself, so no await is
        // needed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, cancelled.value);
    }
}
