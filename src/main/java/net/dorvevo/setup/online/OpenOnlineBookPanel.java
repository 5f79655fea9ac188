/*
 * Progress panel whose fixed title and message tell the user a new book is being set up.
 */
package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

public class OpenOnlineBookPanel extends ProgressPanel {
   public OpenOnlineBookPanel() {
      super("Starting New Book", "Your book is being set up.  This may take a few moments.");
   }
}
