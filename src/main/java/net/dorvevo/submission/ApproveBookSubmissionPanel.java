/*
 * Form panel where the submitter approves a book or cover submission. The constructor chooses the
 * title from the section and builds up to three HTML notice labels, whose text depends on the
 * brand and the section; each label whose text is null is hidden. It then registers the name and
 * title fields with the form. A MigLayout stacks the notices in full-width rows above two
 * label-and-field rows. getSubmitter turns the two field values into a Contact, and setSubmitter
 * writes a Contact back into the fields on the event thread.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.workflow.BookSection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ApproveBookSubmissionPanel extends FormPanel {
   /**
    * Each key is both the field's component name and the key getSubmitter passes to getFieldValue.
    */
   public static final String SUBMITTER_NAME = ApproveBookSubmissionPanel.class.getName() + ".submitterName";
   public static final String SUBMITTER_TITLE = ApproveBookSubmissionPanel.class.getName() + ".submitterTitle";

   private JLabel copyrightInformationLabel;
   private JLabel specialInstructionsLabel;
   private JTextArea specialInstructionsArea;
   private JLabel legalInformationLabel;
   private JLabel submitterLabel;
   private JTextField submitterField;
   private JLabel titleLabel;
   private JTextField titleField;

   public ApproveBookSubmissionPanel(DorveVoResources resources, BookSection section, Brand brand) {
      // Only COVER gets the cover title; INTERIOR, any other section and null all get the book
      // title.
      super(resources, (BookSection.COVER.equals(section) ? "Approve Cover Submission"
            : "Approve Book Submission"));

      String copyrightText = getCopyrightText(section, brand);
      copyrightInformationLabel = new JLabel(copyrightText);
      // With hideMode(3) on the layout below, a hidden label takes no grid cell and no space.
      copyrightInformationLabel.setVisible(copyrightText != null);

      String legal = getLegalText(section, brand);
      legalInformationLabel = new JLabel(legal);
      legalInformationLabel.setVisible(legal != null);

      String correctionsText = getCorrectionsText(section, brand);
      // The corrections label is referenced only here, so it stays a local variable rather than a
      // field.
      JLabel correctionsLabel = new JLabel(correctionsText);
      correctionsLabel.setVisible(correctionsText != null);

      /**
       * Build Central Panel - Contact
       */
      submitterLabel = new JLabel("Submitter");
      // 40 columns sets the field's preferred width.
      submitterField = new JTextField(40);
      submitterField.setName(SUBMITTER_NAME);
      registerTextField(submitterField, submitterLabel, null, true);

      titleLabel = new JLabel("Title");
      titleField = new JTextField(40);
      titleField.setName(SUBMITTER_TITLE);
      registerTextField(titleField, titleLabel, null, true);

      /**
       * Build Central Panel
       */
      MigLayout centralLayout = new MigLayout();
      // Fills horizontally, with insets of 8 at top and bottom and 16 at left and right; hideMode
      // 3 makes invisible components leave no gap.
      centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
      centralLayout.setColumnConstraints(new AC().fill());
      // For the interior only, the third row, which holds the legal label when all three notices
      // are shown, takes spare height while the other rows keep their size.
      if (BookSection.INTERIOR.equals(section)) {
         centralLayout.setRowConstraints(new AC().grow(1f, new int[] { 2 }).grow(0f, new int[] { 0, 1, 3, 4, 5 }));
      }

      JPanel centralPanel = new JPanel();
      centralPanel.setLayout(centralLayout);
      // spanX with wrap gives each notice its own full-width row, while the submitter and title
      // labels each share a row with their field.
      centralPanel.add(correctionsLabel, new CC().spanX().gapBottom("16").wrap());
      centralPanel.add(copyrightInformationLabel, new CC().spanX().wrap());
      // Bottom alignment keeps the legal text next to the fields when its row is stretched.
      centralPanel.add(legalInformationLabel, new CC().spanX().alignY("bottom").gapBottom("16").wrap());
      centralPanel.add(submitterLabel);
      centralPanel.add(submitterField, new CC().wrap());
      centralPanel.add(titleLabel);
      centralPanel.add(titleField, new CC().wrap());

      // The assembled panel becomes the form's central area.
      setCentralComponent(centralPanel);
   }

   /**
    * Returns the submitter entered on the form, or null if the name or title
    * is missing.
    */
   public Contact getSubmitter() {
      Contact contact = null;

      String title = (String) getFieldValue(SUBMITTER_TITLE);
      String name = (String) getFieldValue(SUBMITTER_NAME);

      // Both values must be present, and if either is null the result is null. Contact takes the
      // title first, then the name, and the other three parts are left null.
      if (title != null && name != null) {
         contact = new Contact(title, name, null, null, null);
      }

      return contact;
   }

   public void setSubmitter(final Contact contact) {
      // The update is queued on the event thread, so the fields may still hold the old text when
      // this method returns; a null contact clears both fields.
      SwingHelper.runOnEdtLater(new Runnable() {
         @Override
         public void run() {
            submitterField.setText(contact != null ? contact.getName() : null);
            titleField.setText(contact != null ? contact.getTitle() : null);
         }
      });

   }

   /**
    * Retrieves the correct corrections text based on the book section and the brand.  For
    * DorveVo the corrections text is only shown for interior submissions.
    */
   private String getCorrectionsText(BookSection section, Brand brand) {
      // DorveVo shows this text only for the interior. STAGES shows it for every section. Any other
      // combination gets null, which hides the label.
      String text = null;

      if (Brand.DORVEVO.equals(brand) && BookSection.INTERIOR.equals(section)) {
         StringBuilder builder = new StringBuilder();
         // The <html> wrapper makes the JLabel render HTML, so the long text can wrap and <b>
         // shows in bold.
         builder.append("<html>");
         builder.append("<b>We, the publisher, reserve the right to correct any errors up to $100.00 without prior approval.</b> ");
         builder.append("We, the publisher, reserve the right to return any book that does not meet our standards, as listed in the DorveVo Instruction Booklet.  Resubmission of an DorveVo may incur an additional charge and additional production  time.");
         builder.append("</html>");
         text = builder.toString();
      } else if (Brand.STAGES.equals(brand)) {
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("Anderson's reserves the right to return any book that does not meet our standards, as listed in the STAGES\u2122 Instruction Manual.");
         builder.append("</html>");
         text = builder.toString();
      }

      // The constructor uses a null return to hide the corrections label.
      return text;
   }

   /**
    * Builds the copyright text correctly based on the brand and book section.
    */
   private String getCopyrightText(BookSection section, Brand brand) {
      String text = null;

      if (Brand.DORVEVO.equals(brand) && BookSection.INTERIOR.equals(section)) {
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("<b>");
         builder.append("We, the publisher, reserve the right to refuse to print any materials provided for any reason, ");
         builder.append("including but not limited to, materials determined by us, at our discretion, to be offensive, illegal, ");
         builder.append("or in violation of any copyright or other proprietary rights.");
         builder.append("</b> ");
         builder.append("By submitting this order, and providing photos, trademarks, tradenames, images or other content to ");
         builder.append("us, you are representing that you have the right to have the order printed, with the inclusion of the ");
         builder.append("content supplied, and that our printing of the order and the use of the content, will not infringe the ");
         builder.append("intellectual property right of any third party. You will defend, indemnify and hold us harmless from any ");
         builder.append("claims, costs, losses or liability (including reasonable attorneys fees and expenses) arising out of, ");
         builder.append("or related to the content or the production of the order as directed by you.");
         builder.append("</html>");
         text = builder.toString();
      } else if (Brand.STAGES.equals(brand) && BookSection.INTERIOR.equals(section)) {
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("Anderson's reserves the right to refuse to print any materials provided for any reason, including ");
         builder.append("but not limited to materials determined by us, at our discretion, to be offensive, illegal, or in ");
         builder.append("violation of any copyright or other proprietary rights. By submitting this order, and providing photos, ");
         builder.append("trademarks, tradenames, images or other content to us, you are representing that you have the right to ");
         builder.append("have the order printed, with the inclusion of the content supplied, and that our printing of the order, and ");
         builder.append("the use of the content, will not infringe the intellectual property right of any third party. You will ");
         builder.append("defend, indemnify and hold us harmless from any claims, costs, losses or liability (including ");
         builder.append("reasonable attorney's fees and expenses) arising out of, or related to the content or the production of ");
         builder.append("the order as directed by you.");
         builder.append("</html>");
         text = builder.toString();
      }

      return text;
   }

   /**
    * DorveVo uses different text for the cover and the interior. STAGES uses the same text for
    * every section. DorveVo with any other section, or any other brand, gets null.
    */
   private String getLegalText(BookSection section, Brand brand) {
      String text = null;

      if (Brand.DORVEVO.equals(brand) && BookSection.COVER.equals(section)) {
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("I acknowledge that all of the entered information is complete and correct.");
         builder.append("</html>");
         text = builder.toString();
      } else if (Brand.DORVEVO.equals(brand) && BookSection.INTERIOR.equals(section)) {
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("<b>I have read and agree to the terms as outlined in the Yearbook Plans and Pricing Guide.</b>  ");
         builder.append("Cancellation fees for projects cancelled after the job has been processed will be dependent on the amout of work done.");
         // <br><br> leaves a blank line between the terms paragraph and the acknowledgement.
         builder.append("<br><br>");
         builder.append("I acknowledge that all of the entered information is complete and correct.");
         builder.append("</html>");
         text = builder.toString();
      } else if (Brand.STAGES.equals(brand)) {
         StringBuilder builder = new StringBuilder();
         builder.append("<html>");
         builder.append("I have read and agree to the terms as outlined on this form. Cancellation fees for projects cancelled ");
         builder.append("after job has been processed will be dependent on the amount of work done. CDs/DVDs/Disks will not be ");
         builder.append("returned unless requested.");
         builder.append("<br><br>");
         builder.append("I acknowledge that all of the above information is complete and correct.");
         builder.append("</html>");
         text = builder.toString();
      }

      return text;
   }
}
