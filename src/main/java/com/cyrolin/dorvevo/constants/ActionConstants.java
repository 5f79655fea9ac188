/*
 * Holds the string keys that name each user action, plus two values taken from the AWT default
 * toolkit when the class is first initialized. Both toolkit calls run once during static
 * initialization. Loading this class in a headless JVM therefore makes them throw
 * HeadlessException, and the class fails to initialize. The key strings carry no behaviour of
 * their own. Code elsewhere compares them to pick an action, so the string value, not the field
 * name, is what identifies each action.
 */
package com.cyrolin.dorvevo.constants;

import com.cyrolin.dorvevo.DorveVoResources;

import java.awt.Toolkit;

public class ActionConstants
{
  /**
   * Modifier mask of the platform's menu shortcut key (Control on most systems, Command on macOS),
   * read once at class initialization for combining with a key code when building accelerators.
   */
  public static final int DefaultShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  /**
   * The private constructor stops instantiation, so members are reached only through the class
   * name.
   */
  private ActionConstants () {}

  /**
   * Chosen once from the primary screen width at class initialization. The test is strictly
   * greater than 1024, so a screen 1024 pixels wide gets Small and one 1280 pixels wide gets
   * Medium. Later changes to screen resolution do not update it.
   */
  public static final DorveVoResources.IconSize DEFAULT_ICON_SIZE = (Toolkit.getDefaultToolkit().getScreenSize().width > 1024 ? DorveVoResources.IconSize.Medium : DorveVoResources.IconSize.Small);

  /**
   * Each key below is a dotted string under a package-style prefix. Keys must stay distinct, since
   * two equal values could not be told apart wherever they are compared.
   */
  public static final String CREATE_SPREAD = "com.cyrolin.dorvevo.actions.create_spread";
  public static final String IMPORT_IMAGE = "com.cyrolin.dorvevo.actions.import_image";

  public static final String DELETE_ITEM = "com.cyrolin.dorvevo.actions.delete_item";
  public static final String DELETE_PAGE = "com.cyrolin.dorvevo.actions.delete_page";
  public static final String FILL_COLOR = "com.cyrolin.dorvevo.actions.fill_color";
  public static final String FONT_COLOR = "com.cyrolin.dorvevo.actions.font_color";
  public static final String INSERT_PAGE = "com.cyrolin.dorvevo.actions.insert_page";
  public static final String LINE_COLOR = "com.cyrolin.dorvevo.actions.line_color";

  public static final String GRID = "com.cyrolin.dorvevo.actions.grid";

  public static final String MOVE_BACKWARD = "com.cyrolin.dorvevo.actions.move_backward";
  public static final String MOVE_FORWARD = "com.cyrolin.dorvevo.actions.move_forward";
  public static final String NORMAL_MODE = "com.cyrolin.dorvevo.actions.normal_mode";
  public static final String PINNED_MODE = "com.cyrolin.dorvevo.actions.pinned_mode";
  public static final String CROP_MODE = "com.cyrolin.dorvevo.actions.crop_mode";
  public static final String REMOVE_BACKGROUND = "com.cyrolin.dorvevo.actions.remove_background";
  public static final String ROTATE_LEFT = "com.cyrolin.dorvevo.actions.rotate_left";
  public static final String ROTATE_RIGHT = "com.cyrolin.dorvevo.actions.rotate_right";
  public static final String TEXT_ALIGN_CENTER = "com.cyrolin.dorvevo.actions.text_align_center";
  public static final String TEXT_ALIGN_LEFT = "com.cyrolin.dorvevo.actions.text_align_left";
  public static final String TEXT_ALIGN_RIGHT = "com.cyrolin.dorvevo.actions.text_align_right";

  public static final String ONE_PAGE_VIEW = "com.cyrolin.dorvevo.actions.one_page_view";
  public static final String TWO_PAGE_VIEW = "com.cyrolin.dorvevo.actions.two_page_view";

  public static final String ZOOM_IN = "com.cyrolin.dorvevo.actions.zoom_in";
  public static final String ZOOM_OUT = "com.cyrolin.dorvevo.actions.zoom_out";
  public static final String ZOOM_TO_FIT = "com.cyrolin.dorvevo.actions.zoom_to_fit";

  public static final String EDIT_BOOK = "com.cyrolin.dorvevo.actions.edit_book";

  public static final String DELETE_UNUSED_IMAGES = "com.cyrolin.dorvevo.actions.delete_unused_images";
  /**
   * The value uses the segment action rather than actions, as do several other keys below. The
   * literal text is the identifier, so any code or stored data matching it must use this exact
   * spelling.
   */
  public static final String SHOW_IMPORT_EXPORT = "com.cyrolin.dorvevo.action.show_import_export";
  public static final String IMPORT_DATABASE = "com.cyrolin.dorvevo.actions.import_database";
  public static final String EDIT_DATABASE = "com.cyrolin.dorvevo.actions.edit_database";
  public static final String DELETE_DATABASE = "com.cyrolin.dorvevo.actions.delete_database";

  public static final String CREATE_BACKGROUND_GROUP = "com.cyrolin.dorvevo.actions.create_background_group";
  public static final String CREATE_TWO_PAGE_BACKGROUND_GROUP = "com.cyrolin.dorvevo.actions.create_two_page_background_group";
  public static final String CREATE_CANDID_GROUP = "com.cyrolin.dorvevo.actions.create_candid_group";
  public static final String CREATE_CLIPART_GROUP = "com.cyrolin.dorvevo.actions.create_clipart_group";
  public static final String CREATE_COVER_GROUP = "com.cyrolin.dorvevo.actions.create_cover_group";
  public static final String CREATE_TEMPLATE_GROUP = "com.cyrolin.dorvevo.actions.create_template_group";
  public static final String CREATE_EMPTY_GROUP = "com.cyrolin.dorvevo.actions.create_empty_group";

  public static final String CUT = "com.cyrolin.dorvevo.actions.cut";
  public static final String COPY = "com.cyrolin.dorvevo.actions.copy";
  public static final String PASTE = "com.cyrolin.dorvevo.actions.paste";

  public static final String UNDO = "com.cyrolin.dorvevo.actions.undo";
  public static final String REDO = "com.cyrolin.dorvevo.actions.redo";

  public static final String FLOW_PORTRAITS = "com.cyrolin.dorvevo.action.flow_portraits";

  public static final String OPEN_LOCAL_BOOK = "com.cyrolin.dorvevo.action.open_local_book";
  public static final String CLOSE_BOOK = "com.cyrolin.dorvevo.action.close_book";
  public static final String SAVE = "com.cyrolin.dorvevo.actions.save";
  public static final String OPEN_REMOTE_BOOK = "com.cyrolin.dorvevo.action.open_remote_book";

  public static final String TOGGLE_TAB_PANEL = "com.cyrolin.dorvevo.action.toggle_tab_panel";

  public static final String REFRESH_VIEW = "com.cyrolin.dorvevo.actions.refresh_view";

  public static final String EXIT = "com.cyrolin.dorvevo.actions.exit";
  public static final String EXPORT = "com.cyrolin.dorvevo.actions.export";
  public static final String EXPORT_COVER = "com.cyrolin.dorvevo.actions.export_cover";
  public static final String MERGE = "com.cyrolin.dorvevo.actions.merge";
  public static final String NEW_LOCAL_BOOK = "com.cyrolin.dorvevo.actions.new_local_book";
  public static final String PRINT = "com.cyrolin.dorvevo.actions.print";
  public static final String PRINT_COVER = "com.cyrolin.dorvevo.actions.print_cover";
  public static final String SAVE_AS = "com.cyrolin.dorvevo.actions.save_as";
  public static final String SAVE_AS_TEMPLATE = "com.cyrolin.dorvevo.actions.save_as_template";
  public static final String SAVE_AS_ONLINE = "com.cyrolin.dorvevo.actions.save_as_online";

  public static final String FILE_PROXY = "com.cyrolin.dorvevo.actions.file_proxy";

  // Navigation action constants
  public static final String FIRST_PAGE = "com.cyrolin.dorvevo.actions.first_page";
  public static final String PREV_PAGE = "com.cyrolin.dorvevo.actions.prev_page";
  public static final String NEXT_PAGE = "com.cyrolin.dorvevo.actions.next_page";
  public static final String LAST_PAGE = "com.cyrolin.dorvevo.actions.last_page";

  public static final String REPAIR_PORTRAIT_FLOWS = "com.cyrolin.dorvevo.actions.repair_portrait_flows";
  public static final String RECALCULATE_PICTURE_USAGE = "com.cyrolin.dorvevo.actions.recalculate_picture_usage";

  /**
   * Remote counterpart of NEW_LOCAL_BOOK; the two keys differ only in their last segment.
   */
  public static final String NEW_REMOTE_BOOK = "com.cyrolin.dorvevo.actions.new_remote_book";

}
