/*
 * Wizard step that shows an OpenOnlineBookPanel and is typed for a SwingTask<HttpDataStore, Void>,
 * whose finish hook receives the resulting HttpDataStore. It keeps a messenger and a destination
 * URL, both required at construction, and its start, finish and failure hooks take no action.
 */
package net.dorvevo.setup.online;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.net.URL;

public class OpenOnlineBookPanelDescriptor extends AbstractProgressPanelDescriptor<HttpDataStore, Void> {
   public static final String IDENTIFIER = OpenOnlineBookPanelDescriptor.class.getName();

   private final HttpMessenger messenger;
   private final URL destination;

   protected OpenOnlineBookPanelDescriptor(OpenOnlineBookPanel panel, HttpMessenger messenger, URL destination) {
      super(IDENTIFIER, panel);

      // checkNotNull returns its argument, so a null messenger or destination fails here with
      // NullPointerException before anything is stored.
      this.messenger = Preconditions.checkNotNull(messenger);
      this.destination = Preconditions.checkNotNull(destination);
   }

   @Override
   protected SwingTask<HttpDataStore, Void> initTask() {
      return null;
   }

   @Override
   protected void taskStarted(SwingTask<HttpDataStore, Void> task) {
      // Do nothing...
   }

   @Override
   protected void taskFinished(Wizard wizard, SwingTask<HttpDataStore, Void> task, HttpDataStore value) {
      // Do nothing...
   }

   @Override
   protected void taskFailed(Wizard wizard, SwingTask<HttpDataStore, Void> task, Throwable throwable) {
      // Do nothing...
   }
}
