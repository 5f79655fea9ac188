/*
 * Holds version numbers, file extensions and the brand colour as static constants.
 */
package com.cyrolin.dorvevo.constants;

import java.awt.Color;

public class ApplicationConstants
{
  /**
   * Must equal the first component of VERSION, since both are separate literals.
   */
  public static final int MAJOR_VERSION = 13;

  public static final String VERSION = "13.1.4";

  /**
   * Extensions are stored without a leading dot.
   */
  public static final String DORVEVO_EXTENSION = "ezb";
  public static final String DORVEVO_LIBRARY_EXTENSION = "ezl";
  public static final String DORVEVO_EXPORT_EXTENSION = "ezx";
  public static final String PDF_EXTENSION = "pdf";
  public static final Color DORVEVO_GREEN = new Color(52, 110, 130);
}
