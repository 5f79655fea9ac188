/*
 * Lays out the proxy form as a two-column grid of labels and fields. The fields are
 * package-visible so the descriptor in this package can read and fill them.
 */
package com.cyrolin.dorvevo.wizards.proxy;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The form of the proxy wizard: server address and port, and the optional domain, user name and
 * password.
 */
public class ConfigurationPanel extends WizardPanel {
  private static final long serialVersionUID = 1L;

  final JTextField hostField = new JTextField();
  final JTextField portField = new JTextField();
  final JTextField domainField = new JTextField();
  final JTextField userField = new JTextField();
  final JPasswordField passwordField = new JPasswordField();

  public ConfigurationPanel() {
    super("Configure Proxy Server", "Press \"Next\" To Test the Settings.");

    JPanel body = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTH;
    String[] labels = { "Server", "Port", "Domain", "User Name", "Password" };
    // Each label is paired by index with the field in the same row; JPasswordField is a
    // JTextField, so it fits in this array.
    JTextField[] fields = { hostField, portField, domainField, userField, passwordField };
    for (int i = 0; i < fields.length; i++) {
      gbc.gridy = i;
      gbc.gridx = 0;
      // Labels keep their natural width, and the fields take all the spare width.
      gbc.weightx = 0.0;
      // The last row takes the spare height, keeping the form at the top.
      gbc.weighty = (i == fields.length - 1) ? 1.0 : 0.0;
      gbc.insets = new Insets(0, 0, 4, 0);
      body.add(new JLabel(labels[i]), gbc);
      gbc.gridx = 1;
      gbc.weightx = 1.0;
      // Each row has 4 pixels of space below it, and each field has 12 pixels of space to its
      // left.
      gbc.insets = new Insets(0, 12, 4, 0);
      body.add(fields[i], gbc);
    }
    setBodyComponent(body);
  }
}
