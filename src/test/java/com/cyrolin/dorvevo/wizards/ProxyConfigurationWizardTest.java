/*
 * Starts one local HTTP server for the whole class, which records each request URI and answers 200
 * "ok", and sets the online server address property the wizard's test request goes to. The test
 * fills the proxy settings wizard three times: with a non-numeric port, with a port that has
 * nothing listening, and with the server's real port. The first two must reach the error page and
 * go back; the last must be saved. It then checks that the request went through this server and
 * that a new ProxyServices reports the saved host and port.
 */
package com.cyrolin.dorvevo.wizards;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.FileProxyAction;
import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Configure Proxy Server: a proxy on this machine answers, and the book server address the
 * test request goes to is set to this machine too.
 */
public class ProxyConfigurationWizardTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    EditorWindowFixture w;
    /**
     * The server is started once and shared by the class. requests is a CopyOnWriteArrayList
     * because the server's handler thread adds to it while the test thread reads it.
     */
    static HttpServer proxy;
    static final List<String> requests = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startProxy() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 means the system default.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A client sending through an HTTP proxy puts the full target URL in the request
                // line, which is why the whole server address can be found in this list later.
                requests.add(exchange.getRequestURI().toString());
                byte[] body = "ok".getBytes("UTF-8");
                // The content length must be sent before the body is written, and close ends the
                // exchange.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        proxy.start();
        // The property is cleared again in stopProxy, so it does not outlive this class.
        System.setProperty("dorvevo.public.online.server.address", "http://127.0.0.1:9/ping");
    }

    @AfterClass
    public static void stopProxy() {
        proxy.stop(0);
        System.clearProperty("dorvevo.public.online.server.address");
    }

    @Before
    public void startEditor() throws Exception {
        w = new EditorWindowFixture(folder.newFolder(), null, "enable-online-features=true");
    }

    @After
    public void stopEditor() throws Exception {
        w.dispose();
    }

    /**
     * Takes the first two text fields of the dialog, in component order, as host then port, and
     * sets both in one event-thread task.
     */
    private void fill(JDialog dialog, final String host, final String port) throws Exception {
        final List<JTextField> fields = findAll(dialog.getContentPane(), JTextField.class);
        onEdt(new Runnable() { public void run() {
            fields.get(0).setText(host);
            fields.get(1).setText(port);
        }});
    }

    @Test
    public void badPortAndUnreachableProxyGoToErrorAndBackThenAWorkingOneIsSaved() throws Exception {
        // Binding port 0 and closing the socket yields a port that was free a moment ago, so
        // nothing is expected to answer there.
        ServerSocket closed = new ServerSocket(0);
        int closedPort = closed.getLocalPort();
        closed.close();

        w.start(w.action(FileProxyAction.class));
        final JDialog dialog = awaitDialog("Proxy Server Settings");

        // A port that is not a number goes to the error panel within the click: a test request runs on
        // its own thread and could show its outcome only after the click leaves the event thread.
        fill(dialog, "127.0.0.1", "80a");
        final AbstractButton next = find(dialog, AbstractButton.class, "Wizard.NextButton");
        final List<String> shown = new CopyOnWriteArrayList<String>();
        // The click and the label scan share one event-thread task, so the labels are read before
        // any other queued event can change the page.
        onEdt(new Runnable() { public void run() {
            next.doClick();
            for (JLabel label : findAll(dialog.getContentPane(), JLabel.class)) {
                if (label.isShowing()) shown.add(label.getText());
            }
        }});
        assertTrue(shown.toString(), shown.contains("Problem While Testing Proxy"));
        press(dialog, "Back");

        fill(dialog, "127.0.0.1", String.valueOf(closedPort));
        press(dialog, "Next");
        awaitLabel(dialog, "Problem While Testing Proxy");
        press(dialog, "Back");

        fill(dialog, "127.0.0.1", String.valueOf(proxy.getAddress().getPort()));
        press(dialog, "Next");
        awaitLabel(dialog, "Proxy Settings Saved");
        press(dialog, "Finish");
        awaitClosed(dialog);

        // The recorded URI is the configured server address, so the wizard's test request went
        // through this proxy.
        assertTrue(requests.contains("http://127.0.0.1:9/ping"));
        File saved = new File(w.appSettings.getUserSettingsDirectory(false), "proxy_settings.properties");
        assertTrue(saved.exists());
        // A new ProxyServices built from the same settings must report the host and port the
        // wizard saved.
        ProxyServices reread = new ProxyServices(w.appSettings);
        assertEquals("127.0.0.1", reread.getProxyHost());
        assertEquals(proxy.getAddress().getPort(), reread.getProxyPort());
    }
}
