/*
 * Holds the string keys the submission wizard uses for its wizard properties, plus two float
 * constants for preview images. Each key is this class's name plus a suffix;
 * StockCoverPanelDescriptor, for example, reads its ExportProperties from the wizard under
 * EXPORT_PROPERTIES.
 */
package net.dorvevo.submission;

public class SubmissionConstants {

  public static final String ATTACHMENT_MANAGER = SubmissionConstants.class.getName() + ".attachmentManager";
  public static final String APPLICATION_SETTINGS = SubmissionConstants.class.getName() + ".applicationSettings";
  public static final String DATA_STORE = SubmissionConstants.class.getName() + ".dataStore";
  public static final String BOOK_SECTION = SubmissionConstants.class.getName() + ".bookSection";
  public static final String EXPORT_PROPERTIES = SubmissionConstants.class.getName() + ".exportProperties";
  public static final String YEARBOOK_PROPERTIES = SubmissionConstants.class.getName() + ".yearbookProperties";
  public static final String CONTAINERS_TO_EXPORT = SubmissionConstants.class.getName() + ".containersToExport";
  public static final String CONTAINERS_EXPORT_WARNINGS = SubmissionConstants.class.getName() + ".containerExportWarnings";
  public static final String UNFLOWED_PEOPLE = SubmissionConstants.class.getName() + ".unflowedPeople";
  public static final String REQUESTED_PRODUCTION_ID = SubmissionConstants.class.getName() + ".requestedProductionId";
  public static final String REQUESTED_UNFLOWED_APPROVAL = SubmissionConstants.class.getName() + ".requestedUnflowedApproval";
  public static final String EXPORTED_DATA_STORE = SubmissionConstants.class.getName() + ".exportFile";

  public static final float PREVIEW_IMAGE_DPI = 144f;
  public static final float PREVIEW_IMAGE_QUALITY = 0.85f;

  /**
   * The private constructor keeps this holder of static constants from being instantiated.
   */
  private SubmissionConstants() {}

}
