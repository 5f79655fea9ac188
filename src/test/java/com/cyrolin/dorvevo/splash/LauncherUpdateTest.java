/*
 * Runs the launcher, Splash.main, against an UpdateServer that serves files from a temporary
 * folder, and also drives ProgramUpdateHandler on its own. The local jar folder starts with an
 * older application jar and the server offers a newer one. An update check must therefore replace
 * the old file with a byte-for-byte copy of the served one. Launcher settings are passed as system
 * properties set in startUpdateServer and in each test. stopUpdateServer clears them all, along
 * with the properties the launcher sets itself, so none of them leaks into other tests.
 */
package com.cyrolin.dorvevo.splash;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.dialog.UpdateNotificationDialog;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.jar.JarOutputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.updateserver.UpdateServer;

/**
 * The launcher against the update server stand-in: newer program files are downloaded and checked,
 * and the editor is started. The jars here hold one dummy entry, so the editor's classes come from
 * the test's class path, not from the jar folder.
 */
public class LauncherUpdateTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private UpdateServer server;
    /**
     * served is the server's root folder; jars and natives are the launcher's local program
     * folders.
     */
    private File served, jars, natives;

    @Before
    public void startUpdateServer() throws Exception {
        served = folder.newFolder("served");
        jars = folder.newFolder("jars");
        natives = folder.newFolder("natives");
        // The local jar is 13.0 and the served one, under jar-path, is 13.1, so the launcher has a
        // newer file to fetch.
        jar(new File(jars, "dorvevo-application-13.0.jar"), "old");
        jar(new File(new File(served, "jar-path"), "dorvevo-application-13.1.jar"), "new");
        FileUtils.writeStringToFile(new File(served, "release-notes.txt"), "Faster page loading", "UTF-8");
        // The server's port is read back with getPort, so the URL below always matches it.
        server = new UpdateServer(0, served);
        System.setProperty("update.url", "http://127.0.0.1:" + server.getPort() + "/update");
        System.setProperty("dorvevo.user.directory", folder.newFolder("user").getPath());
    }

    @After
    public void stopUpdateServer() {
        server.stop();
        // Clears both the properties the tests set and the two the launcher sets, so none carries
        // into another test.
        for (String p : new String[] { "update.url", "jar.path", "native.path", "enable-update", "dorvevo.user.directory",
                SplashConstants.PROGRAM_UPDATED_PROPERTY, SplashConstants.UPDATE_MESSAGES_PROPERTY }) {
            System.clearProperty(p);
        }
        // Disposes every frame, including the editor frame the launcher opened.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    @Test
    public void launcherUpdatesProgramFilesAndStartsEditor() throws Exception {
        System.setProperty("jar.path", jars.getPath());
        System.setProperty("native.path", natives.getPath());
        System.setProperty("enable-update", "true");

        // The launcher runs on its own thread because it does not return while the notice is open.
        Thread launcher = new Thread(() -> Splash.main(new String[0]));
        launcher.start();
        // The editor tells of the update in a modal dialog before Splash.main returns.
        UpdateNotificationDialog notice = null;
        // Polls up to 600 times at 50 ms each, about 30 seconds, for a showing notice dialog.
        for (int i = 0; i < 600 && notice == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof UpdateNotificationDialog && w.isShowing()) notice = (UpdateNotificationDialog) w;
            }
            Thread.sleep(50);
        }
        assertNotNull("the update notice is shown", notice);
        final UpdateNotificationDialog shown = notice;
        // Disposing the notice on the event thread lets Splash.main go on and return.
        SwingUtilities.invokeAndWait(() -> shown.dispose());
        launcher.join(30000);
        // join waits at most 30 seconds, and a launcher still alive after that never returned.
        assertFalse(launcher.isAlive());

        // Only the new jar remains: the old one was removed, not kept next to it.
        assertEquals(Arrays.asList("dorvevo-application-13.1.jar"), Arrays.asList(jars.list()));
        assertArrayEquals(FileUtils.readFileToByteArray(new File(served, "jar-path/dorvevo-application-13.1.jar")),
                FileUtils.readFileToByteArray(new File(jars, "dorvevo-application-13.1.jar")));
        assertEquals("true", System.getProperty(SplashConstants.PROGRAM_UPDATED_PROPERTY));
        assertEquals("Faster page loading", System.getProperty(SplashConstants.UPDATE_MESSAGES_PROPERTY));
        boolean editorShown = false;
        for (Frame f : Frame.getFrames()) {
            editorShown |= f instanceof JFrame && f.isShowing();
        }
        assertTrue("the editor's frame is shown", editorShown);
    }

    @Test
    public void filesAlreadyCurrentAreNotDownloadedAgain() throws Exception {
        ProgramUpdateHandler handler = new ProgramUpdateHandler(jars, natives);
        // The first check downloads 13.1 and reports true.
        assertTrue(handler.checkForProgramUpdates());
        File updated = new File(jars, "dorvevo-application-13.1.jar");
        long modified = updated.lastModified();
        // Backdating the file by 10 seconds makes any rewrite show up as a changed timestamp.
        updated.setLastModified(modified - 10000);

        // A second handler finds nothing newer, returns false and leaves the timestamp as it was
        // set.
        assertFalse(new ProgramUpdateHandler(jars, natives).checkForProgramUpdates());
        assertEquals(modified - 10000, updated.lastModified());
    }

    /** A small jar file whose one entry tells the versions apart. */
    private static void jar(File file, String entry) throws Exception {
        // Creates jar-path under served when the file goes there.
        file.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        // The entry holds no data; its name alone makes the two jars differ, which is enough for
        // the byte comparison.
        out.putNextEntry(new java.util.zip.ZipEntry(entry));
        out.close();
    }
}
