/*
 * Runs the chunked upload of the exported store file for the desktop submission step and mirrors
 * its progress on UploadDesktopBookPanel. aboutToDisplayPanel closes the exported SQLite store,
 * measures its file and starts an UploadDesktopBookTask, whose state, progress, byte and chunk
 * events come back through propertyChange. A one-second Swing timer, started by the first byte
 * report, turns the shared byte counter into a rate and an hh:mm:ss estimate. When the task ends,
 * nextPanelDescriptor is set to the cancel, conclusion or retry panel before the wizard advances.
 * The key and last finished chunk persist across displays, so a later task skips chunks already
 * sent.
 */
package net.dorvevo.submission;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.cyrolin.dorvevo.ui.SwingHelper.runOnEdtLater;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker.StateValue;
import javax.swing.Timer;

public class UploadDesktopBookPanelDescriptor extends WizardPanelDescriptor
        implements ActionListener, PropertyChangeListener {

    public static final String IDENTIFIER = UploadDesktopBookPanelDescriptor.class.getName();

    /**
     * Pads to two digits, so 5 formats as "05" and 12 as "12".
     */
    private static final NumberFormat TIME_FORMAT = new DecimalFormat("00");

    private final HttpMessenger messenger;
    private final URL destination;
    private final Timer countdown;

    /**
     * Replaced with a new task each time aboutToDisplayPanel runs with a wizard attached.
     */
    private UploadDesktopBookTask task;

    /**
     * Generated once per descriptor, and the same key is passed to every task this descriptor
     * starts.
     */
    private UUID key;

    /**
     * Length of the store file in bytes, taken when the panel is displayed and used as the total
     * in the status text and estimate.
     */
    private long uploadSize;
    /**
     * Last chunk number that a task moved past, taken from the old value of CURRENT_CHUNK events.
     * It stays 0 until then, so the first task starts at chunk 1.
     */
    private long lastChunk;
    /**
     * Written by handleUploadedBytes from task events and read by the timer runnable.
     */
    private final AtomicLong bytesUploaded;
    /**
     * Byte count seen at the previous timer tick. A value of 0 means there was no previous tick.
     */
    private long bytesLastSecond;

    /**
     * Stays null until a task-finish handler picks the following panel.
     */
    private Object nextPanelDescriptor;

    public UploadDesktopBookPanelDescriptor(UploadDesktopBookPanel panel, HttpMessenger messenger, URL destination) {
        super(IDENTIFIER, panel);

        this.key = UUID.randomUUID();

        this.messenger = checkNotNull(messenger);
        this.destination = checkNotNull(destination);

        // Fires actionPerformed every 1000 ms once started. Starting happens in
        // handleUploadedBytes, and stopping in handleTaskStop.
        this.countdown = new Timer((int)MILLISECONDS.convert(1, SECONDS), this);
        this.bytesUploaded = new AtomicLong();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Ticks already queued when the timer stops are ignored.
        if (countdown.isRunning()) {
            runOnEdtLater(new Runnable() {
                @Override
                public void run() {
                    long bytesNow = bytesUploaded.get();
                    // Example: 4,000,000 bytes at the last tick and 5,048,576 now gives 1,048,576
                    // bytes this second. On the first tick the whole count is treated as one
                    // second's worth.
                    long bytesThisSecond = bytesLastSecond > 0 ? bytesNow - bytesLastSecond : bytesNow;
                    // The long division truncates before ceil, so 10,000,000 bytes left at
                    // 1,048,576 per second gives 9 seconds. A zero rate gives 0, which clears the
                    // estimate.
                    int seconds = bytesThisSecond > 0 ? (int)Math.ceil((uploadSize-bytesNow)/bytesThisSecond) : 0;
                    String text = byteCountToDisplaySize(bytesNow) + " of " + byteCountToDisplaySize(uploadSize) + " (" + byteCountToDisplaySize(bytesThisSecond) + "/s)";

                    // update status text
                    ((UploadDesktopBookPanel)getPanelComponent()).setUploadStatusText(text);
                    // Example: 3725 seconds splits into 1 hour, then 2 minutes, leaving 5 seconds,
                    // shown as "01:02:05".
                    if (seconds > 0) {
                        long hours = HOURS.convert(seconds, SECONDS);
                        seconds -= SECONDS.convert(hours, HOURS) ;

                        long minutes = MINUTES.convert(seconds, SECONDS);
                        seconds -= SECONDS.convert(minutes, MINUTES);

                        // update time remaining text
                        ((UploadDesktopBookPanel)getPanelComponent()).setTimeRemainingText(
                                TIME_FORMAT.format(hours) + ":" +
                                        TIME_FORMAT.format(minutes) + ":" +
                                        TIME_FORMAT.format(seconds));
                    } else {
                        ((UploadDesktopBookPanel)getPanelComponent()).setTimeRemainingText(null);
                    }

                    // Becomes the baseline for the next tick's rate.
                    bytesLastSecond = bytesNow;
                }
            });
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        String property = event.getPropertyName();

        // monitor task status
        if ("state".equals(property) && StateValue.STARTED.equals(event.getNewValue())) {
            handleTaskStart((UploadDesktopBookTask)event.getSource());
        } else if ("state".equals(property) && StateValue.DONE.equals(event.getNewValue())) {
            handleTaskStop((UploadDesktopBookTask)event.getSource());
        } else if (UploadDesktopBookTask.BYTES_UPLOADED.equals(property)) {
            // The task publishes these values as Long.
            handleUploadedBytes((Long)event.getNewValue());
        } else if ("progress".equals(property)) {
            handleProgress((Integer)event.getNewValue());
        } else if (UploadDesktopBookTask.CURRENT_CHUNK.equals(property)) {
            // The old value is the chunk just completed, or null for the first chunk a task sends.
            // Recording it lets aboutToDisplayPanel start a later task one chunk further on.
            Object old = event.getOldValue();
            if (old != null) {
                this.lastChunk = (Integer) old;
            }
        }
    }

    @Override
    public void aboutToDisplayPanel() {

        // get wizard and wizard properties
        Wizard wizard = getWizard();
        if (wizard != null) {
            // During the upload only cancelling is offered.
            wizard.setCancelButtonEnabled(true);
            wizard.setBackButtonEnabled(false);
            wizard.setNextButtonEnabled(false);

            ExportProperties properties = (ExportProperties)wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
            SQLiteDataStore store = (SQLiteDataStore)wizard.getWizardProperty(SubmissionConstants.EXPORTED_DATA_STORE);
            // The store is closed before its file is measured and handed to the task. It is
            // reopened only after a successful upload in handleTaskStop.
            store.close();

            File storeFile = store.getFile();
            this.uploadSize = storeFile.length();

            // initialize the UploadDesktopBookTask
            task = new UploadDesktopBookTask(
                    messenger,
                    destination,
                    properties.getProductionId(),
                    storeFile,
                    key,
                    (int)(lastChunk + 1L));    // restart from the chunk one past the last one sent
            // Registered before execute, so the STARTED state change is not missed.
            task.addPropertyChangeListener(this);

            // execute the task
            task.execute();
        }
    }

    @Override
    public boolean finishingPanel(final String action) {

        boolean finishPanel = true;

        // Cancelling keeps this panel. The task's DONE event then routes to the cancel
        // confirmation panel through handleTaskStop.
        if ("CancelButtonActionCommand".equals(action)) {
            task.cancel(true);

            finishPanel = false;
        }

        return finishPanel;
    }

    @Override
    public Object getBackPanelDescriptor() {
        // Back navigation is never offered from this step.
        return null;
    }

    @Override
    public Object getNextPanelDescriptor() {
        return nextPanelDescriptor;
    }

    private void handleTaskStart(final UploadDesktopBookTask task) {
        runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                ((UploadDesktopBookPanel)getPanelComponent()).setProgress(0);
            }
        });
    }

    /**
     * Runs on DONE for success, failure and cancellation alike, first stopping the timer and
     * zeroing the counters so a later upload starts its rate from scratch.
     */
    private void handleTaskStop(final UploadDesktopBookTask task) {

        // stop the countdown timer
        countdown.stop();

        // reset the byte counters
        bytesUploaded.set(0);
        bytesLastSecond = 0;

        // deal with a cancelled an uncancelled task separately
        if (task.isCancelled()) {

            // ask user whether they really wish to cancel
            final Wizard wizard = getWizard();
            if (wizard != null) {
                nextPanelDescriptor = CancelUploadPanelDescriptor.IDENTIFIER;
                wizard.getController().displayNextPanel();
            }

        // handle a completed or failed task
        } else {
            try {
                // get rethrows any exception from doInBackground wrapped in ExecutionException,
                // which routes to handleTaskFailed.
                task.get();

                final Wizard wizard = getWizard();
                if (wizard != null) {
                    SQLiteDataStore store = (SQLiteDataStore)wizard.getWizardProperty(SubmissionConstants.EXPORTED_DATA_STORE);
                    // Reopens the store that aboutToDisplayPanel closed before the upload.
                    store.open();

                    nextPanelDescriptor = SubmittedOnlineConclusionPanelDescriptor.IDENTIFIER;
                    wizard.getController().displayNextPanel();
                }

            } catch (InterruptedException e) {
                handleTaskFailed(task, e);
            } catch (ExecutionException e) {
                handleTaskFailed(task, e);
            }
        }
    }


    /**
     * Logs the cause and moves to the retry wait panel. Nothing happens, not even logging, when no
     * wizard is attached.
     */
    private void handleTaskFailed(final UploadDesktopBookTask task, Throwable cause) {
        final Wizard wizard = getWizard();
        if (wizard != null) {
            Logger.getLogger(UploadDesktopBookPanelDescriptor.class.getName())
                    .log(Level.WARNING, "Export file upload has failed.", cause);

            nextPanelDescriptor = WaitForUploadRetryPanelDescriptor.IDENTIFIER;
            wizard.getController().displayNextPanel();
        }
    }

    private void handleUploadedBytes(long uploadedBytes) {
        // The first report also starts the countdown, so the rate display begins with the upload
        // itself.
        bytesUploaded.set(uploadedBytes);

        if (!countdown.isRunning()) {
            countdown.start();
        }
    }

    private void handleProgress(final int progress) {
        // The panel is fetched on the calling thread, and only the progress bar update is posted
        // to the Swing thread.
        final UploadDesktopBookPanel panel = (UploadDesktopBookPanel)getPanelComponent();
        runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                panel.setProgress(progress);
            }
        });
    }

    /**
     * Picks the largest binary unit whose whole count is at least 1 and shows two decimals. For
     * example, 1,572,864 gives "1.50 MB" and 512 gives "512.00 B". Separators follow the default
     * locale.
     */
    private String byteCountToDisplaySize(long bytes)
    {
        String displaySize = null;
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        // 1024 cubed is 1,073,741,824, which still fits in an int, so these divisors do not
        // overflow.
        if ( bytes / (1024 * 1024 * 1024) > 0 )
        {
            displaySize = format.format(bytes / (double)(1024 * 1024 * 1024)) + " GB";
        }
        else if ( bytes / (1024 * 1024) > 0 )
        {
            displaySize = format.format(bytes / (double)(1024 * 1024)) + " MB";
        }
        else if ( bytes / 1024 > 0 )
        {
            displaySize = format.format(bytes / (double)1024) + " KB";
        }
        else
        {
            displaySize = format.format(bytes) + " B";
        }

        return displaySize;
    }
}
