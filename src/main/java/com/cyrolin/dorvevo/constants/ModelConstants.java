/*
 * Holds model-wide defaults (resolution values, text and page measurements, portrait font sizes)
 * and the string keys that name model properties. All members are static and fixed at class load,
 * and the private constructor prevents instances. The property keys carry no behaviour of their
 * own: code matches them by string value. Two keys with the same text would therefore be treated
 * as one, and renaming a field is harmless while editing its value changes the identifier.
 */
package com.cyrolin.dorvevo.constants;

import com.cyrolin.dorvevo.enumerations.PageSize;

import java.awt.Color;

public class ModelConstants
{
  /**
   * The resolution constants mix float, double and int, so arithmetic between them follows Java
   * promotion. IMAGE_DPI / WARNING_DPI is integer division giving 1, not 1.5, while DPI /
   * PROOF_DPI is computed in double as 0.36.
   */
  public static final float DPI = 72F;
  public static final double PROOF_DPI = 200.0;
  public static final int IMAGE_DPI = 300;
  /**
   * Holds the same number as PROOF_DPI, 200, but as an int rather than a double, so the two are
   * separate constants that change independently.
   */
  public static final int WARNING_DPI = 200;

  public static final int MAX_THUMBNAIL_SIZE = 150;

  public static final float DEFAULT_TEXT_SIZE = 12.0F;

  /**
   * Three separate names, one per style. The bold and italic names are full strings rather than
   * being derived from the base name, so renaming the base does not change them.
   */
  public static final String DEFAULT_TYPEFACE_NAME = "Lynn";
  public static final String DEFAULT_BOLD_TYPEFACE_NAME = "Lynn Bold";
  public static final String DEFAULT_ITALIC_TYPEFACE_NAME = "Lynn Italic";

  /**
   * The gutter default is half the page margin, 0.25 against 0.5. Both are bare floats with no
   * unit attached here.
   */
  public static final float DEFAULT_PAGE_MARGIN = 0.5F;
  public static final float DEFAULT_GUTTER_WIDTH = 0.25F;

  /**
   * Holds one page size. As with any final array field, final fixes only the reference, not the
   * elements.
   */
  public static final PageSize[] RESTRICTED_PAGE_SIZES = {PageSize._9_0x12_0};

  /**
   * Six sizes from 7 to 12 in steps of 1, in ascending order; the default of 10 is the fourth
   * entry, at index 3. DEFAULT_PORTRAIT_FONT_SIZE is a separate literal, not read from the array,
   * so changing the array does not change it.
   */
  public static final float[] PORTRAIT_FONT_SIZES = {7.0F, 8.0F, 9.0F, 10.0F, 11.0F, 12.0F};
  public static final float DEFAULT_PORTRAIT_FONT_SIZE = 10.0F;

  private ModelConstants() {}

  /**
   * Same RGB as ApplicationConstants.DORVEVO_GREEN, but a separate Color object, so change both
   * together.
   */
  public static final Color DORVEVO_GREEN = new Color(52, 110, 130);

  public static final String UUID_PROPERTY = "com.cyrolin.dorvevo.model.uuid_property";
  /**
   * Each coordinate has its own key, so X, Y and Z are named separately rather than as one
   * position key.
   */
  public static final String X_PROPERTY = "com.cyrolin.dorvevo.model.x_property";
  public static final String Y_PROPERTY = "com.cyrolin.dorvevo.model.y_property";
  public static final String Z_PROPERTY = "com.cyrolin.dorvevo.model.z_property";
  public static final String ROTATION_PROPERTY = "com.cyrolin.dorvevo.model.rotation_property";
  public static final String WIDTH_PROPERTY = "com.cyrolin.dorvevo.model.width_property";
  public static final String HEIGHT_PROPERTY = "com.cyrolin.dorvevo.model.height_property";
  public static final String GROUP_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.group_size_property";
  public static final String SHAPE_PROPERTY = "com.cyrolin.dorvevo.model.shape_property";
  public static final String PICTURE_PROPERTY = "com.cyrolin.dorvevo.model.picture_property";
  public static final String FONT_PROPERTY = "com.cyrolin.dorvevo.model.font_property";
  public static final String TEXT_PROPERTY = "com.cyrolin.dorvevo.model.text_property";
  public static final String STROKE_PROPERTY = "com.cyrolin.dorvevo.model.stroke_property";

  public static final String STROKE_COLOR_PROPERTY = "com.cyrolin.dorvevo.model.stroke_color_property";
  public static final String FILL_COLOR_PROPERTY = "com.cyrolin.dorvevo.model.fill_color_property";

  /**
   * These PICTURE_ field names map to values containing image_, not picture_. Code matching the
   * text must use the image_ spelling.
   */
  public static final String PICTURE_OFFSET_X_PROPERTY = "com.cyrolin.dorvevo.model.image_offset_x_property";
  public static final String PICTURE_OFFSET_Y_PROPERTY = "com.cyrolin.dorvevo.model.image_offset_y_property";
  public static final String PICTURE_WIDTH_PROPERTY = "com.cyrolin.dorvevo.model.image_width_property";
  public static final String PICTURE_HEIGHT_PROPERTY = "com.cyrolin.dorvevo.model.image_height_property";
  public static final String PICTURE_ROTATION_PROPERTY = "com.cyrolin.dorvevo.model.image_rotation_property";

  public static final String RESIZE_HINT_PROPERTY = "com.cyrolin.dorvevo.model.resize_hint_property";
  public static final String TEXT_COLOR_PROPERTY = "com.cyrolin.dorvevo.model.text_color_property";
  public static final String OUTLINE_COLOR_PROPERTY = "com.cyrolin.dorvevo.model.outline_color_property";
  public static final String MOVE_HINT_PROPERTY = "com.cyrolin.dorvevo.model.move_hint_property";
  public static final String TEXT_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.text_size_property";
  public static final String ROTATE_HINT_PROPERTY = "com.cyrolin.dorvevo.model.rotate_hint_property";

  public static final String DPI_PROPERTY = "com.cyrolin.dorvevo.model.dpi_property";

  public static final String SHADOW_OPACITY_PROPERTY = "com.cyrolin.dorvevo.model.shadow_opacity_property";
  public static final String SHADOW_FUZZINESS_PROPERTY = "com.cyrolin.dorvevo.model.shadow_fuzziness_property";
  public static final String SHADOW_COLOR_PROPERTY = "com.cyrolin.dorvevo.model.shadow_color_property";
  public static final String SHADOW_X_OFFSET_PROPERTY = "com.cyrolin.dorvevo.model.shadow_x_offset_property";
  public static final String SHADOW_Y_OFFSET_PROPERTY = "com.cyrolin.dorvevo.model.shadow_y_offset_property";

  /**
   * GRID_SIZE_PROPERTY's value reads grid_resize_property, so the text differs from the field
   * name.
   */
  public static final String GRID_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.grid_resize_property";
  public static final String GRID_OFFSET_PROPERTY = "com.cyrolin.dorvevo.model.grid_offset_property";
  public static final String GRID_COLOR_PROPERTY = "com.cyrolin.dorvevo.model.grid_color_property";
  /**
   * Has exactly the same value as VIEW_MODE_PROPERTY below, so wherever keys are compared by value
   * the two are the same key.
   */
  public static final String DISPLAY_MODE_PROPERTY = "com.cyrolin.dorvevo.model.view_mode_property";
  public static final String PAGE_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.page_size_property";
  public static final String MARGIN_COLOR_PROPERTY = "com.cyrolin.dorvevo.model.margin_color_property";

  public static final String SELECTION_MODE_PROPERTY = "com.cyrolin.dorvevo.model.selection_mode_property";
  public static final String CURRENT_OPERATION_PROPERTY = "com.cyrolin.dorvevo.model.current_operation_property";
  public static final String SELECTION_CONTENTS_PROPERTY = "com.cyrolin.dorvevo.model.selection_contents_property";

  public static final String SELECTION_BOUNDS_PROPERTY = "com.cyrolin.dorvevo.model.selection_bounds_property";
  public static final String CROP_BOUNDS_PROPERTY = "com.cyrolin.dorvevo.model.crop_bounds_property";

  public static final String CONTENT_BOUNDS_PROPERTY = "com.cyrolin.dorvevo.model.content_bounds_property";
  public static final String DRAG_BOUNDS_PROPERTY = "com.cyrolin.dorvevo.model.drag_bounds_property";
  public static final String HANDLE_BOUNDS_PROPERTY = "com.cyrolin.dorvevo.model.handle_bounds_property";

  public static final String SELECTION_ROTATION_PROPERTY = "com.cyrolin.dorvevo.model.selection_rotation_property";
  public static final String CONTENT_ROTATION_PROPERTY = "com.cyrolin.dorvevo.model.content_rotation_property";

  public static final String LEFT_PAGE_PROPERTY = "com.cyrolin.dorvevo.model.left_page_property";
  public static final String RIGHT_PAGE_PROPERTY = "com.cyrolin.dorvevo.model.right_page_property";
  public static final String FOCUSED_PAGE_PROPERTY = "com.cyrolin.dorvevo.model.focused_page_property";
  public static final String PERSON_LIST_PROPERTY = "com.cyrolin.dorvevo.model.person_list_property";
  /**
   * This value lacks the dorvevo segment that every other key in this class has.
   */
  public static final String PICTURE_LIST_PROPERTY = "com.cyrolin.model.picture_list_property";
  public static final String PAGE_NUMBER_PROPERTY = "com.cyrolin.dorvevo.model.page_number_property";
  public static final String PAGE_PARTNER_PROPERTY = "com.cyrolin.dorvevo.model.page_partner_property";
  public static final String PAGE_CONTENT_PROPERTY = "com.cyrolin.dorvevo.model.page_content_property";
  public static final String PAGE_CONTENT_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.page_content_size_property";

  public static final String PAGE_BACKGROUND_PROPERTY = "com.cyrolin.dorvevo.model.page_background_property";

  public static final String VIEW_MODE_PROPERTY = "com.cyrolin.dorvevo.model.view_mode_property";

  public static final String SCALE_PROPERTY = "com.cyrolin.dorvevo.model.scale_property";

  public static final String PRINT_QUALITY_PROPERTY = "com.cyrolin.dorvevo.model.print_quality_property";

  public static final String DISPLAY_GRID_PROPERTY = "com.cyrolin.dorvevo.model.display_grid_property";

  public static final String CURSOR_TYPE_PROPERTY = "com.cyrolin.dorvevo.model.cursor_type_property";

  public static final String TAG_LIST_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.tag_list_size_property";

  public static final String SELECTION_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.selection_size_property";

  public static final String TEXT_MODE_PROPERTY = "com.cyrolin.dorvevo.model.text_mode_property";
  public static final String HORIZONTAL_ALIGNMENT_PROPERTY = "com.cyrolin.dorvevo.model.h_align_property";

  public static final String NAME_PROPERTY = "com.cyrolin.dorvevo.model.name_property";
  public static final String CATEGORY_PROPERTY = "com.cyrolin.dorvevo.model.category_property";
  public static final String CURRENT_DOCUMENT_PROPERTY = "com.cyrolin.dorvevo.model.current_document_property";
  public static final String GUIDES_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.guides_size_property";
  public static final String COVER_TEMPLATE_PROPERTY = "com.cyrolin.dorvevo.model.cover_template_property";

  public static final String EDIT_HINT_PROPERTY = "com.cyrolin.dorvevo.model.edit_hint_property";

  /**
   * These two values break the _property suffix pattern: the first has no suffix and the second
   * ends in _stores. The literal text is still the key.
   */
  public static final String AVAILABLE_DATA_STORES_PROPERTY = "com.cyrolin.dorvevo.model.available_data_stores";
  public static final String LOCATIONS_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.locations_size_stores";

  public static final String READ_ONLY_LEFT_PROPERTY = "com.cyrolin.dorvevo.model.read_only_left_property";
  public static final String READ_ONLY_RIGHT_PROPERTY = "com.cyrolin.dorvevo.model.read_only_right_property";

  /**
   * Holds a different value from CURSOR_TYPE_PROPERTY (cursor_change_property versus
   * cursor_type_property), so the two are distinct keys despite the similar names.
   */
  public static final String CURSOR_PROPERTY = "com.cyrolin.dorvevo.model.cursor_change_property";

  public static final String MODEL_TYPEFACE = "com.cyrolin.dorvevo.model.model_typeface";

  public static final String SHADOW_PROPERTY = "com.cyrolin.dorvevo.model.shadow_property";

  public static final String LOCATION_PROPERTY = "com.cyrolin.dorvevo.model.location_property";

  /**
   * Separate keys for the undo and redo stack sizes, so the two counts are named independently.
   */
  public static final String UNDO_STACK_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.undo_stack_size_property";
  public static final String REDO_STACK_SIZE_PROPERTY = "com.cyrolin.dorvevo.model.redo_stack_size_property";

  public static final String CURRENT_DOCUMENT_APPLICATION_VERSION_PROPERTY = "com.cyrolin.dorvevo.model.current_document_application_version_property";

}
