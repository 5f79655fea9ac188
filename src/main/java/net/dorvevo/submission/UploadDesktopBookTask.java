/*
 * Uploads a file in numbered 4 MiB chunks as PutDesktopBookRequest messages through HttpMessenger,
 * on a background SwingTask. Chunks before initialChunk are read and counted but not sent. Every
 * chunk read feeds a whole-file MD5 that goes out with the final chunk. While running, the task
 * listens to the messenger's BYTES_SENT events and republishes them as progress and
 * BYTES_UPLOADED. It also fires CURRENT_CHUNK as each chunk is sent. Any reply other than
 * PutDesktopBookReply ends the task with an exception. A main method runs one upload against a
 * local server and prints timing.
 */
package net.dorvevo.submission;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Throwables.propagate;
import static com.google.common.io.Closeables.closeQuietly;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.apache.commons.lang.StringUtils.leftPad;

import com.google.common.base.Stopwatch;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.UnknownMessageException;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.ByteArrayMessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.MessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.PutDesktopBookReply;
import com.cyrolin.dorvevo.storage.remote.message.PutDesktopBookRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingWorker.StateValue;

import org.apache.http.impl.client.DefaultHttpClient;

public class UploadDesktopBookTask extends SwingTask<Void, Void> implements PropertyChangeListener {

    public static final String CURRENT_CHUNK = UploadDesktopBookTask.class.getName() + ".currentChunk";
    public static final String BYTES_UPLOADED = UploadDesktopBookTask.class.getName() + ".bytesUploaded";

    /**
     * Exactly 4 × 1024 × 1024 bytes, which is also the read buffer size.
     */
    public static final int CHUNK_SIZE = 4194304;

    private final HttpMessenger messenger;
    private final URL destination;
    private final int productionId;
    private final File file;
    private final UUID key;
    /**
     * Number of the first chunk to send. Chunk numbers start at 1.
     */
    private final int initialChunk;

    /**
     * Captured at construction, and used for the chunk count and the progress ratio.
     */
    private final long fileLength;
    /**
     * Running total of skipped chunk sizes plus bytes the messenger reports as sent.
     */
    private final AtomicLong uploaded;

    public UploadDesktopBookTask(HttpMessenger messenger, URL destination, int productionId, File file, UUID key, int initialChunk) {

        this.messenger = checkNotNull(messenger);
        this.destination = checkNotNull(destination);
        this.productionId = productionId;
        this.file = checkNotNull(file);
        this.key = checkNotNull(key);
        checkArgument(initialChunk >= 1);
        this.initialChunk = initialChunk;

        this.fileLength = file.length();
        this.uploaded = new AtomicLong(0);

    }

    @Override
    protected Void doInBackground() throws IOException, NoSuchAlgorithmException, UnknownMessageException {

        FileInputStream fileInput = null;
        DigestInputStream input = null;

        try {

            // Example: a 10,000,000 byte file gives ceil(2.38) = 3 chunks. An empty file gives 0,
            // and the loop below never runs because the first read returns -1.
            int chunks = (int)Math.ceil(fileLength/(double)CHUNK_SIZE);

            // The listener is attached only for this run, and the finally block removes it.
            messenger.addPropertyChangeListener(this);

            fileInput = new FileInputStream(file);
            // Every byte read through input, including skipped chunks, goes into this digest. That
            // is why skipped chunks are still read rather than jumped over.
            input = new DigestInputStream(fileInput, MessageDigest.getInstance("MD5"));

            int chunk = 0, read = 0;
            byte[] buffer = new byte[CHUNK_SIZE];

            while ((read = input.read(buffer)) != -1) {

                // skip all chunks previously uploaded
                if (++chunk < initialChunk) {

                    // update uploaded bytes based on assumption that all but the last chunk is CHUNK_SIZE bytes long
                    long last = uploaded.getAndAdd(CHUNK_SIZE);
                    firePropertyChange(BYTES_UPLOADED, last, uploaded.get());

                    // test for cancellation
                    if (isCancelled()) {
                        System.out.println("Task cancelled. Breaking out of upload loop");
                        break;
                    }

                    continue;
                }

                // notify the current chunk
                firePropertyChange(CURRENT_CHUNK, chunk == initialChunk ? null : chunk-1, chunk);

                MessageAttachment attachment = null;

                // handle last block
                if (read < CHUNK_SIZE) {

                    byte[] messageBuffer = new byte[read];
                    System.arraycopy(buffer, 0, messageBuffer, 0, read);

                    attachment = new ByteArrayMessageAttachment(
                            String.valueOf(chunk),
                            MessageDigest.getInstance("MD5").digest(messageBuffer),
                            "MD5",
                            messageBuffer);

                } else {
                    attachment = new ByteArrayMessageAttachment(
                            String.valueOf(chunk),
                            MessageDigest.getInstance("MD5").digest(buffer),
                            "MD5",
                            buffer);
                }

                // if this is the final block, include the md5sum for the entire file
                byte[] digest = null;
                // Only when the final chunk is reached has the digest seen the whole file. Calling
                // digest() there yields its MD5.
                if (chunk == chunks) {
                    digest = input.getMessageDigest().digest();
                }

                PutDesktopBookRequest request = new PutDesktopBookRequest(
                        productionId,
                        null,
                        key,
                        digest, "MD5",
                        chunk,
                        chunks,
                        attachment);

                // deliver message and wait for reply
                Reply reply = messenger.deliverMessageAndWaitForReply(destination, request);

                // A null reply gives a null class, which matches neither branch below and so
                // raises UnknownMessageException.
                Class<?> replyClass = reply != null ? reply.getClass() : null;
                if (ExceptionReply.class.equals(replyClass)) {
                    // The server-side exception is rethrown through Guava propagate, which wraps
                    // checked exceptions in RuntimeException. get then reports it as the task's
                    // failure.
                    propagate(((ExceptionReply)reply).getException());
                } else if (!PutDesktopBookReply.class.equals(replyClass)) {
                    throw new UnknownMessageException("Received reply of type " + (replyClass != null ? replyClass.getName() : "null"));
                }

                // test for cancellation
                if (isCancelled()) {
                    System.out.println("Task cancelled. Breaking out of upload loop");
                    break;
                }
            }

        } finally {

            // remove the property change listener
            messenger.removePropertyChangeListener(this);

            closeQuietly(input);
            closeQuietly(fileInput);
        }

        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        String propertyName = event.getPropertyName();

        if (HttpMessenger.BYTES_SENT.equals(propertyName)) {

            // update properties
            long last = uploaded.getAndAdd((Long)event.getNewValue() - (Long)event.getOldValue());
            // The value is the ratio of bytes uploaded to file length, for example 0.25 after a
            // quarter of the file.
            setProgress( (double)uploaded.get()/fileLength );
            firePropertyChange(BYTES_UPLOADED, last, uploaded.get());
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // test main()
    ///////////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) throws MalformedURLException, InterruptedException, ExecutionException {

        // create messenger
        final HttpMessenger messenger = new HttpMessenger(
                new DefaultHttpClient(),
                new JSONMessageConverterService(new JSONConverterService()));

        URL destination = new URL("http://localhost:8080/dorvevo13");
        final File file = new File("/Users/user/Temporary Documents/DorveVo 13 Test Books/big_book.ezb");

        // Starting at chunk 100 means chunks 1 to 99 are only read and counted before any data is
        // sent.
        final UploadDesktopBookTask task = new UploadDesktopBookTask(messenger, destination, 1, file, UUID.randomUUID(), 100);
        task.addPropertyChangeListener(new PropertyChangeListener() {

            private long bytesUploaded = 0L;

            private Stopwatch sw = new Stopwatch();
            private Stopwatch stopwatch = new Stopwatch();
            private long bytesThisSecond = 0;

            @Override
            public void propertyChange(PropertyChangeEvent event) {

                String propertyName = event.getPropertyName();

                final Object oldValue = event.getOldValue();
                final Object newValue = event.getNewValue();

                if ("state".equals(propertyName) && StateValue.STARTED.equals(newValue)) {

                    sw.start();

                } else if ("state".equals(propertyName) && StateValue.DONE.equals(newValue)) {

                    System.out.println("Finished uploaded in " + sw.elapsedMillis() + "ms");

                    sw.reset();
                    stopwatch.reset();

                    // Shuts the messenger down once the task reports DONE.
                    messenger.shutdown();

                } else if (CURRENT_CHUNK.equals(propertyName)) {
                    if (oldValue == null) {
                        // The speed window starts when the first chunk is actually sent, not
                        // during skipping.
                        stopwatch.start();
                    } else  if ((Integer)newValue == 30) {
                    }
                } else if (BYTES_UPLOADED.equals(propertyName)) {

                    bytesUploaded = (Long)newValue;

                    // track bytes uploaded
                    bytesThisSecond += (Long)newValue - (Long)oldValue;

                    // Reports at most about once per second, based on BYTES_UPLOADED events.
                    // Example: 2,097,152 bytes in 2.0 s gives 1024 KB/s, so 10,485,760 bytes left
                    // prints "00:00:10".
                    if (stopwatch.elapsedTime(SECONDS) >= 1) {
                        // calculate speed
                        double kbps = bytesThisSecond/ 1024.0 / (stopwatch.elapsedMillis() / 1000.0);

                        // calculate time remaining
                        long remaining = (long) ((file.length() - bytesUploaded) / 1024.0 / kbps);
                        long hours = SECONDS.toHours(remaining);
                        remaining -= HOURS.toSeconds(hours);
                        long minutes = SECONDS.toMinutes(remaining);
                        remaining -= MINUTES.toSeconds(minutes);
                        long seconds = SECONDS.toSeconds(remaining);

                        String formatted = String.format("%s:%s:%s",
                                leftPad(String.valueOf(hours), 2, '0'),
                                leftPad(String.valueOf(minutes), 2, '0'),
                                leftPad(String.valueOf(seconds), 2, '0'));

                        System.out.println(bytesUploaded + ": " + kbps + "KB/s " + remaining + "s (" + formatted + ") remaining");

                        // Resets the byte count and stopwatch so the next report measures a fresh
                        // window.
                        bytesThisSecond = 0;
                        stopwatch.reset();
                        stopwatch.start();
                    }

                } else if ("progress".equals(propertyName)) {
                    System.out.println("Progress: " + (Integer)newValue);
                }
            }
        });

        task.execute();

        // Blocks main until the upload ends, rethrowing any failure as ExecutionException.
        task.get();
    }


}
