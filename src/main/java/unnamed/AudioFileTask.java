/*
 * Runs one blocking file operation on the activity's context and returns its result. run chooses a
 * branch by mode and reads that branch's inputs from args. The WAV encode and the URI export
 * return null, the decode returns a Double of seconds written, the URI copy returns the target
 * path, and the tree listing returns a list of maps. Streams, cursors, codecs and extractors are
 * closed or released in the branch that opens them, whether it ends normally or with a failure.
 * Any Throwable leaves run through sneakyThrow unchanged, so checked exceptions escape without
 * being wrapped.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.provider.DocumentsContract;

import dev.gallatro.egebookreader.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one file operation chosen by mode: 0 encodes WAV to AAC, 1 decodes audio to raw PCM, 2
 * copies a URI into a file, 3 exports into a document tree, and any other value lists a document
 * tree. Modes 0 to 3 expect a Map in args; other modes expect a ChannelCall.
 */
public final class AudioFileTask implements Task2 {
    /**
     * Serves as the Context for the content resolver and as the owner of the run.
     */
    public final MainActivity activity;
    /**
     * Cast in run to the type the chosen mode reads: a Map keyed by strings, or a ChannelCall.
     */
    public final Object args;
    public final int mode;

    /**
     * Fixes the mode to 2, the copy from a URI into a file.
     */
    public AudioFileTask(Map map, MainActivity mainActivity) {
        this.mode = 2;
        this.args = map;
        this.activity = mainActivity;
    }

    public AudioFileTask(MainActivity mainActivity, Object args, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.args = args;
    }

    @Override // unnamed.Task2
    public final Object run() {
        // Every Throwable from any branch reaches the catch at the end of run and is rethrown as
        // it is.
        try {
            int mode = this.mode;
            Object args = this.args;
            Context context = this.activity;
            switch (mode) {
                case 0: {
                    // Encodes the PCM payload of a WAV file to AAC inside an MP4 container.
                    Map map = (Map) args;
                    // The "from" and "to" keys must be present: getClass throws
                    // NullPointerException on a missing value before any file is opened.
                    Object fromValue = map.get("from");
                    fromValue.getClass();
                    String fromPath = (String) fromValue;
                    Object toValue = map.get("to");
                    toValue.getClass();
                    String toPath = (String) toValue;
                    context.getClass();
                    File file = new File(fromPath);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] bytes;
                    try {
                        // The whole file is read into one array sized from file.length(), so the
                        // length must fit in an int.
                        long fileLength = file.length();
                        if (fileLength > Integer.MAX_VALUE) {
                            throw new OutOfMemoryError("File " + file + " is too big (" + fileLength + " bytes) to fit in memory.");
                        }
                        int expectedSize = (int) fileLength;
                        bytes = new byte[expectedSize];
                        int remaining = expectedSize;
                        int offset = 0;
                        // read may return fewer bytes than asked for. The loop moves offset
                        // forward until the expected size is filled or the stream ends early.
                        while (remaining > 0) {
                            int read = fileInputStream.read(bytes, offset, remaining);
                            if (read < 0) {
                                break;
                            } else {
                                remaining -= read;
                                offset += read;
                            }
                        }
                        // If the file shrank, the array is cut to the bytes actually read. For
                        // example, 1000 bytes expected and 600 read gives a 600-byte array.
                        if (remaining > 0) {
                            bytes = Arrays.copyOf(bytes, offset);
                        } else {
                            // A full array still gets one more read: -1 means the size was exact,
                            // and any other value is the first byte of extra data.
                            int extraByte = fileInputStream.read();
                            if (extraByte != -1) {
                                // The file grew while it was read; collect the rest.
                                ExposedByteArrayOutputStream extra = new ExposedByteArrayOutputStream(8193);
                                extra.write(extraByte);
                                IoUtils.copy(fileInputStream, extra, 8192);
                                // A negative sum means the combined size overflowed an int.
                                int size = expectedSize + extra.size();
                                if (size < 0) {
                                    throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                                }
                                byte[] extraBytes = extra.buffer();
                                byte[] combined = Arrays.copyOf(bytes, size);
                                // Only extra.size() bytes of the extra buffer are copied, and they
                                // are placed right after the first expectedSize bytes.
                                System.arraycopy(extraBytes, 0, combined, expectedSize, extra.size());
                                bytes = combined;
                            }
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            Closer.closeFinally(fileInputStream, th);
                        }
                    }
                    fileInputStream.close();
                    // Byte offset 24 of the canonical 44-byte WAV header holds the sample rate as
                    // a little-endian int, and that rate configures the encoder.
                    int sampleRate = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
                    int end = bytes.length;
                    // end is the full array length, so the copy takes everything after the header.
                    // A file shorter than 44 bytes makes copyOfRange throw, because its start
                    // would exceed its end.
                    IoUtils.checkRangeEnd(end, bytes.length);
                    // Skip the 44-byte WAV header.
                    byte[] pcm = Arrays.copyOfRange(bytes, 44, end);
                    pcm.getClass();
                    // The encoder is set to one channel, so the payload is taken as mono 16-bit
                    // samples. The AAC profile is Low Complexity, at 48000 bits per second.
                    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
                    format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    format.setInteger("bitrate", 48000);
                    // 16384 bytes is the largest input buffer requested. The feeding loop fills
                    // whatever room each buffer actually offers.
                    format.setInteger("max-input-size", 16384);
                    MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    encoder.getClass();
                    // The output is MPEG-4. An output path that cannot be opened releases
                    // the encoder here, as the finally block below is not reached.
                    MediaMuxer mediaMuxer;
                    try {
                        mediaMuxer = new MediaMuxer(toPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    } catch (Throwable th) {
                        encoder.release();
                        throw th;
                    }
                    // The loop alternates between feeding input and draining output, with each
                    // dequeue waiting up to 10000 microseconds. It ends only when an output buffer
                    // carries END_OF_STREAM.
                    try {
                        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        encoder.start();
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int trackIndex = -1;
                        int position = 0;
                        boolean inputDone = false;
                        while (true) {
                            if (!inputDone) {
                                // A negative index means no input buffer became free within the
                                // wait. Feeding is then skipped for this pass, and the output side
                                // is still polled.
                                int inputIndex = encoder.dequeueInputBuffer(10000L);
                                if (inputIndex >= 0) {
                                    ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
                                    inputBuffer.getClass();
                                    inputBuffer.clear();
                                    // Masking with -2 clears the lowest bit so each chunk holds
                                    // whole 16-bit samples. For example, 16383 free bytes gives
                                    // 16382. The last chunk is cut to what is left of pcm.
                                    int chunk = inputBuffer.remaining() & (-2);
                                    int left = pcm.length - position;
                                    if (chunk > left) {
                                        chunk = left;
                                    }
                                    inputBuffer.put(pcm, position, chunk);
                                    // The timestamp counts the samples already queued: bytes / 2,
                                    // times one million, divided by the rate. For example,
                                    // position 88200 at 44100 Hz is 44100 samples, which gives
                                    // 1000000 microseconds.
                                    long presentationTimeUs = position / 2L * 1000000L / sampleRate;
                                    position += chunk;
                                    // The chunk that reaches the end of pcm carries the
                                    // end-of-stream flag itself. An empty pcm sets inputDone on
                                    // the first buffer and queues zero bytes with the flag.
                                    if (position >= pcm.length) {
                                        inputDone = true;
                                    }
                                    encoder.queueInputBuffer(inputIndex, 0, chunk, presentationTimeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                                }
                            }
                            int outputIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
                            // The output format change comes first. The muxer can only add its track
                            // and start once this arrives. Samples that arrive before then are not
                            // written.
                            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                // trackIndex stays -1 until this point, and the write check below
                                // tests for that.
                                trackIndex = mediaMuxer.addTrack(encoder.getOutputFormat());
                                mediaMuxer.start();
                            } else if (outputIndex >= 0) {
                                // Codec-config buffers carry setup data that is already
                                // in the output format, so they are not written as samples.
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                    bufferInfo.size = 0;
                                }
                                // Buffers with size zero are skipped, including codec-config
                                // buffers zeroed above and any that arrive before the track
                                // exists.
                                if (bufferInfo.size > 0 && trackIndex >= 0) {
                                    ByteBuffer outputBuffer = encoder.getOutputBuffer(outputIndex);
                                    outputBuffer.getClass();
                                    mediaMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                                }
                                // Every dequeued output buffer is released, written or not, so the
                                // encoder can reuse it.
                                encoder.releaseOutputBuffer(outputIndex, false);
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    // Stopping the muxer completes the MP4 file. The return then
                                    // passes through the finally, which releases the encoder and
                                    // the muxer.
                                    mediaMuxer.stop();
                                    return null;
                                }
                            }
                        }
                    } finally {
                        // Runs on the normal return and on any failure once the muxer exists.
                        encoder.release();
                        mediaMuxer.release();
                    }
                }
                case 1: {
                    // Decodes the first audio track to mono 16-bit PCM at 22050 Hz, up to the given number of seconds.
                    Map map = (Map) args;
                    Object fromValue = map.get("from");
                    fromValue.getClass();
                    String fromPath = (String) fromValue;
                    Object toValue = map.get("to");
                    toValue.getClass();
                    String toPath = (String) toValue;
                    Object secondsValue = map.get("seconds");
                    secondsValue.getClass();
                    // intValue drops any fraction, so 2.9 seconds becomes 2.
                    int seconds = ((Number) secondsValue).intValue();
                    context.getClass();
                    MediaExtractor mediaExtractor = new MediaExtractor();
                    mediaExtractor.setDataSource(fromPath);
                    // Tracks are checked in index order, and the first whose mime starts with
                    // "audio/" is decoded.
                    Iterator trackIterator = AppUtils.range(0, mediaExtractor.getTrackCount()).iterator();
                    Integer audioTrack;
                    while (true) {
                        if (trackIterator.hasNext()) {
                            audioTrack = (Integer) trackIterator.next();
                            String mime = mediaExtractor.getTrackFormat(audioTrack.intValue()).getString("mime");
                            if (mime != null && mime.startsWith("audio/")) {
                                break;
                            }
                        } else {
                            audioTrack = null;
                            break;
                        }
                    }
                    // With no audio track the result is 0.0 seconds, and the output file is never
                    // opened.
                    if (audioTrack == null) {
                        mediaExtractor.release();
                        return Double.valueOf(0.0d);
                    }
                    int trackIndex = audioTrack.intValue();
                    mediaExtractor.selectTrack(trackIndex);
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                    trackFormat.getClass();
                    String trackMime = trackFormat.getString("mime");
                    trackMime.getClass();
                    // Until the try below is entered, a failure releases what is already open.
                    MediaCodec decoder;
                    try {
                        decoder = MediaCodec.createDecoderByType(trackMime);
                    } catch (Throwable th) {
                        mediaExtractor.release();
                        throw th;
                    }
                    decoder.getClass();
                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(toPath);
                    } catch (Throwable th) {
                        decoder.release();
                        mediaExtractor.release();
                        throw th;
                    }
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    // The cap counts output samples at 22050 Hz. For example, 10 seconds allows
                    // 220500 samples, which is 441000 bytes.
                    long maxSamples = seconds * 22050L;
                    // These values come from the track format and are replaced when the decoder
                    // reports its output format.
                    int sampleRate = trackFormat.getInteger("sample-rate");
                    int channelCount = trackFormat.getInteger("channel-count");
                    try {
                        decoder.configure(trackFormat, null, null, 0);
                        decoder.start();
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        boolean inputDone = false;
                        long written = 0;
                        // Output is read as 16-bit integer PCM until the output format reports
                        // float encoding.
                        boolean isFloat = false;
                        // sourceIndex counts the mono source frames consumed. previous holds the
                        // last frame's value, starting at zero.
                        long sourceIndex = 0;
                        float previous = 0.0f;
                        // Position of the next output sample, measured in source samples.
                        double position = 0.0d;
                        while (true) {
                            // Stops once the cap is reached, even if the decoder still has data.
                            // The count written so far sets the returned duration.
                            if (written >= maxSamples) {
                                break;
                            }
                            if (!inputDone) {
                                int inputIndex = decoder.dequeueInputBuffer(10000L);
                                if (inputIndex >= 0) {
                                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                                    inputBuffer.getClass();
                                    // readSampleData returns -1 once the extractor has no more
                                    // samples. The sample's time is passed on as its presentation
                                    // time.
                                    int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                                    if (sampleSize >= 0) {
                                        decoder.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                                        mediaExtractor.advance();
                                    } else {
                                        // Once the extractor is exhausted, an empty buffer with
                                        // the end-of-stream flag tells the decoder that input has ended.
                                        decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        inputDone = true;
                                    }
                                }
                            }
                            int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
                            // A format change is handled in the else branch. Other negative values mean no
                            // buffer is ready, and the loop simply runs again.
                            if (outputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                if (outputIndex >= 0) {
                                    ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
                                    outputBuffer.getClass();
                                    ByteBuffer samples = outputBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                    samples.position(bufferInfo.offset);
                                    samples.limit(bufferInfo.offset + bufferInfo.size);
                                    // step is the number of source samples one output sample
                                    // covers. At 44100 Hz it is 2.0, so every second frame is
                                    // used. At 11025 Hz it is 0.5, giving two outputs per frame.
                                    // It is recomputed for each buffer, so a new rate applies from
                                    // the next buffer.
                                    double step = sampleRate / 22050.0d;
                                    // A frame is taken only when all its channels are present:
                                    // channelCount values of 4 bytes for float or 2 bytes for
                                    // 16-bit.
                                    while (samples.remaining() >= channelCount * (isFloat ? 4 : 2) && written < maxSamples) {
                                        float sum = 0.0f;
                                        for (int channel = 0; channel < channelCount; channel++) {
                                            if (isFloat) {
                                                sum += samples.getFloat();
                                            } else {
                                                // The channels are averaged into one value. 16-bit
                                                // values are first divided by 32768, which scales
                                                // them into the range -1 to just under 1.
                                                sum += samples.getShort() / 32768.0f;
                                            }
                                        }
                                        float current = sum / channelCount;
                                        // Linear interpolation between the previous and the current source sample.
                                        while (position <= sourceIndex && written < maxSamples) {
                                            float value = (current - previous) * (float) (position - (sourceIndex - 1)) + previous;
                                            // Clamping keeps float input beyond ±1 from wrapping
                                            // around when it is scaled and cast to int.
                                            if (value < -1.0f) {
                                                value = -1.0f;
                                            } else if (value > 1.0f) {
                                                value = 1.0f;
                                            }
                                            int pcmValue = (int) (value * 32767.0f);
                                            // Each sample is written little-endian, low byte
                                            // first. For example, -1.0 becomes -32767, written as
                                            // 0x01 then 0x80.
                                            bufferedOutputStream.write(pcmValue & 255);
                                            bufferedOutputStream.write((pcmValue >> 8) & 255);
                                            written++;
                                            position += step;
                                        }
                                        sourceIndex++;
                                        previous = current;
                                    }
                                    // Frames left in a buffer when the cap is reached are dropped
                                    // with the release.
                                    decoder.releaseOutputBuffer(outputIndex, false);
                                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                MediaFormat outputFormat = decoder.getOutputFormat();
                                outputFormat.getClass();
                                sampleRate = outputFormat.getInteger("sample-rate");
                                channelCount = outputFormat.getInteger("channel-count");
                                // pcm-encoding may be absent from the format, and then output
                                // stays treated as 16-bit.
                                isFloat = outputFormat.containsKey("pcm-encoding") && outputFormat.getInteger("pcm-encoding") == AudioFormat.ENCODING_PCM_FLOAT;
                            }
                        }
                        // Returns the duration actually written, in seconds. For example, 110250
                        // samples gives 5.0.
                        return Double.valueOf(written / 22050.0d);
                    } finally {
                        // Closing the buffered stream flushes it before the decoder and the
                        // extractor are released, on success and on failure.
                        bufferedOutputStream.close();
                        decoder.release();
                        mediaExtractor.release();
                    }
                }
                case 2: {
                    // Copies the content behind a URI into a local file.
                    Map map = (Map) args;
                    Object toValue = map.get("to");
                    toValue.getClass();
                    // Missing parent directories are created before the source is opened.
                    File targetFile = new File((String) toValue);
                    File parentFile = targetFile.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    ContentResolver contentResolver = context.getContentResolver();
                    Object uriValue = map.get("uri");
                    uriValue.getClass();
                    // openInputStream may return null, and getClass turns that into a
                    // NullPointerException.
                    InputStream inputStream = contentResolver.openInputStream(Uri.parse((String) uriValue));
                    inputStream.getClass();
                    // Both streams are closed on success and on failure: the output stream first,
                    // then the input stream. On failure the error is handed to each close.
                    try {
                        FileOutputStream outputStream = new FileOutputStream(targetFile);
                        try {
                            IoUtils.copy(inputStream, outputStream, 8192);
                        } catch (Throwable copyError) {
                            try {
                                throw copyError;
                            } finally {
                                Closer.closeFinally(outputStream, copyError);
                            }
                        }
                        outputStream.close();
                    } catch (Throwable error) {
                        try {
                            throw error;
                        } finally {
                            Closer.closeFinally(inputStream, error);
                        }
                    }
                    inputStream.close();
                    // The result is the target path as built from "to".
                    return targetFile.getPath();
                }
                case 3: {
                    // Exports a local file into a document tree, then deletes the listed documents.
                    Map map = (Map) args;
                    context.getClass();
                    Object treeValue = map.get("tree");
                    treeValue.getClass();
                    Uri uri = Uri.parse((String) treeValue);
                    // The tree URI is turned into the document URI of the tree's root, which
                    // becomes the parent of the new document.
                    Uri treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
                    ContentResolver contentResolver = context.getContentResolver();
                    Object nameValue = map.get("name");
                    nameValue.getClass();
                    Uri createdDocument = DocumentsContract.createDocument(contentResolver, treeDocumentUri, "application/octet-stream", (String) nameValue);
                    // A null result means no document was made. Control then goes to the error
                    // report below.
                    if (createdDocument != null) {
                        try {
                            OutputStream outputStream = context.getContentResolver().openOutputStream(createdDocument);
                            outputStream.getClass();
                            try {
                                Object pathValue = map.get("path");
                                pathValue.getClass();
                                FileInputStream fileInputStream = new FileInputStream(new File((String) pathValue));
                                try {
                                    IoUtils.copy(fileInputStream, outputStream, 8192);
                                } catch (Throwable copyError) {
                                    try {
                                        throw copyError;
                                    } finally {
                                        Closer.closeFinally(fileInputStream, copyError);
                                    }
                                }
                                fileInputStream.close();
                            } catch (Throwable error) {
                                try {
                                    throw error;
                                } finally {
                                    Closer.closeFinally(outputStream, error);
                                }
                            }
                            outputStream.close();
                        } catch (Exception e) {
                            // Remove the incomplete document; failures here are ignored.
                            try {
                                DocumentsContract.deleteDocument(context.getContentResolver(), createdDocument);
                            } catch (Throwable ignored) {
                            }
                            throw e;
                        }
                        // The "delete" list is processed only after a successful copy. Each entry
                        // is a document URI string.
                        Object deleteValue = map.get("delete");
                        deleteValue.getClass();
                        for (Object deleteUri : (List) deleteValue) {
                            try {
                                ContentResolver deleteResolver = context.getContentResolver();
                                deleteUri.getClass();
                                DocumentsContract.deleteDocument(deleteResolver, Uri.parse((String) deleteUri));
                            } catch (Throwable ignored) {
                                // Each deletion may fail on its own without stopping the others.
                            }
                        }
                        return null;
                    }
                    // This line is reached only when createdDocument is null. The name and the
                    // text "could not create " are handed to ErrorHelper.fail.
                    ErrorHelper.fail(map.get("name"), "could not create ");
                    return null;
                }
                default: {
                    // Lists all files below a document tree, recursively.
                    ChannelCall call = (ChannelCall) args;
                    Object treeValue = call.arguments;
                    treeValue.getClass();
                    Uri treeUri = Uri.parse((String) treeValue);
                    treeUri.getClass();
                    context.getClass();
                    // The walk is breadth-first. Each queue entry pairs a document ID with the
                    // path prefix for its children, starting from the tree's root ID and an empty
                    // prefix.
                    ArrayList files = new ArrayList();
                    String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
                    Queue queue = new Queue(IoUtils.listOf(new KeyValuePair(treeDocumentId, "")));
                    while (!queue.isEmpty()) {
                        KeyValuePair pending = (KeyValuePair) queue.removeFirst();
                        String documentId = (String) pending.first;
                        String prefix = (String) pending.second;
                        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
                        // The getString and getLong indices below depend on this projection order:
                        // ID, display name, MIME type, last modified.
                        Cursor cursor = context.getContentResolver().query(childrenUri, new String[]{"document_id", "_display_name", "mime_type", "last_modified"}, null, null, null);
                        // When a query returns a null cursor, that directory's contents are left
                        // out of the result.
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    String path = prefix + cursor.getString(1);
                                    // Documents with the directory MIME type are queued with their
                                    // path plus "/". Anything else becomes an entry. For example,
                                    // "b.txt" inside folder "a" gets the path "a/b.txt".
                                    if (!AtomicHelper.areEqual(cursor.getString(2), "vnd.android.document/directory")) {
                                        KeyValuePair[] pairs = new KeyValuePair[3];
                                        String documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, cursor.getString(0)).toString();
                                        pairs[0] = new KeyValuePair("uri", documentUri);
                                        pairs[1] = new KeyValuePair("path", path);
                                        pairs[2] = new KeyValuePair("modified", Long.valueOf(cursor.getLong(3)));
                                        // LinkedHashMap keeps the keys in the order uri, path,
                                        // modified.
                                        Map entry = new LinkedHashMap(MapUtils.mapCapacity(3));
                                        for (int index = 0; index < 3; index++) {
                                            KeyValuePair pair = pairs[index];
                                            entry.put(pair.first, pair.second);
                                        }
                                        files.add(entry);
                                    } else {
                                        String childId = cursor.getString(0);
                                        queue.addLast(new KeyValuePair(childId, path.concat("/")));
                                    }
                                }
                            } catch (Throwable error) {
                                try {
                                    throw error;
                                } finally {
                                    Closer.closeFinally(cursor, error);
                                }
                            }
                            cursor.close();
                        }
                    }
                    // One map per non-directory document, in breadth-first order.
                    return files;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does no runtime check and the throwable is thrown
        // unchanged. The method never returns, and its return type only lets callers write throw
        // in front of the call.
        throw (T) thrown;
    }
}
