/*
 * Holds nineteen optional yearbook settings on top of a Resource: counts, color formats, page
 * size, plans, binding, role, portrait typeface and text size, production and activation data,
 * title, cover materials, brand and application version. Each setter saves the old value, stores
 * the new one and then reports both through the inherited pcs under one of the name constants, so
 * observers see every change made after construction. The constructors and copy() fill fields by
 * direct assignment and report nothing. contentEquals decides equality from these nineteen fields
 * alone.
 */
package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Every field is a boxed or reference type, so null stands for "not set" throughout, and a new
 * instance starts with all nineteen settings null unless the full constructor is used.
 */
public class YearbookProperties extends Resource {
  /**
   * Each name is the fully qualified class name plus a suffix, for example
   * com.cyrolin.dorvevo.resources.YearbookProperties.expectedBookCount. Listeners must match these
   * exact strings.
   */
  public static final String EXPECTED_BOOK_COUNT_PROPERTY
          = YearbookProperties.class.getName() + ".expectedBookCount";
  /**
   * Each constant pairs with exactly one setter below, which passes it as the event name; a
   * listener that compares against EXPECTED_BOOK_COUNT_PROPERTY receives events from
   * setExpectedBookCount and nothing else.
   */
  public static final String EXPECTED_PAGE_COUNT_PROPERTY
          = YearbookProperties.class.getName() + ".expectedPageCount";
  public static final String BODY_FORMAT_PROPERTY
          = YearbookProperties.class.getName() + ".bodyFormat";
  public static final String COVER_FORMAT_PROPERTY
          = YearbookProperties.class.getName() + ".coverFormat";
  public static final String BODY_SIZE_PROPERTY
          = YearbookProperties.class.getName() + ".bodySize";
  public static final String YEARBOOK_PLAN_PROPERTY
          = YearbookProperties.class.getName() + ".yearbookPlan";
  public static final String COVER_PLAN_PROPERTY
          = YearbookProperties.class.getName() + ".coverPlan";
  public static final String BINDING_PROPERTY
          = YearbookProperties.class.getName() + ".binding";
  public static final String ROLE_PROPERTY
          = YearbookProperties.class.getName() + ".bookRole";
  public static final String PORTRAIT_TYPEFACE_PROPERTY
          = YearbookProperties.class.getName() + ".portraitTypeface";
  public static final String PORTRAIT_TEXT_SIZE_PROPERTY
          = YearbookProperties.class.getName() + ".portraitTextSize";
  public static final String PRODUCTION_ID_PROPERTY
          = YearbookProperties.class.getName() + ".productionId";
  public static final String ACTIVATION_CODE_PROPERTY
          = YearbookProperties.class.getName() + ".activationCode";
  public static final String ACTIVATION_TIMESTAMP_PROPERTY
          = YearbookProperties.class.getName() + ".activationTimestamp";
  public static final String TITLE_PROPERTY
          = YearbookProperties.class.getName() + ".title";
  public static final String COVER_BOARD_PROPERTY
          = YearbookProperties.class.getName() + ".coverBoard";
  public static final String COVER_PAPER_PROPERTY
          = YearbookProperties.class.getName() + ".coverPaper";
  public static final String BRAND_PROPERTY
          = YearbookProperties.class.getName() + ".brand";
  public static final String APPLICATION_VERSION_PROPERTY
          = YearbookProperties.class.getName() + ".applicationVersion";
  /**
   * These fields are read directly, not through the final getters, by the copy constructor and
   * contentEquals, so a new field has to be added in both places as well as in the full
   * constructor.
   */
  private Integer expectedBookCount;
  private Integer expectedPageCount;
  private OutputColorFormat bodyFormat;
  private OutputColorFormat coverFormat;
  private PageSize bodySize;
  private YearbookPlan yearbookPlan;
  private CoverPlan coverPlan;
  private Binding binding;
  private BookRole bookRole;
  /**
   * Stored as a handle to another resource rather than as the typeface itself, so equality and
   * copying work on the handle reference.
   */
  private ResourceHandle portraitTypeface;
  private Float portraitTextSize;
  private Integer productionId;
  private UUID activationCode;
  /**
   * A mutable Date; getters and the copy constructor pass this same object along, so changing it
   * through setTime alters every holder and fires no event.
   */
  private Date activationTimestamp;
  private String title;
  private BoardThickness coverBoard;
  private PaperWeight coverPaper;
  private Brand brand;
  private Integer applicationVersion;

  /**
   * Leaves all fields null and implicitly runs Resource's no-argument constructor instead of one
   * taking a handle; it can only be called from inside this class.
   */
  private YearbookProperties() {
  }

  /**
   * Only the handle is supplied; every setting stays null until a setter fills it and fires its
   * event.
   */
  public YearbookProperties(ResourceHandle handle) {
    super(handle);
  }

  /**
   * Parameters are positional with several repeated types (two OutputColorFormat, three Integer
   * plus one Float among them), so swapping for example bodyFormat and coverFormat still compiles
   * and silently stores them the wrong way round.
   */
  public YearbookProperties(ResourceHandle handle,
          Integer expectedBookCount,
          Integer expectedPageCount,
          OutputColorFormat bodyFormat,
          OutputColorFormat coverFormat,
          PageSize bodySize,
          YearbookPlan yearbookPlan,
          CoverPlan coverPlan,
          Binding binding,
          BookRole bookRole,
          ResourceHandle portraitTypeface,
          Float portraitTextSize,
          Integer productionId,
          UUID activationCode,
          Date activationTimestamp,
          String title,
          BoardThickness coverBoard,
          PaperWeight coverPaper,
          Brand brand,
          Integer applicationVersion) {
    // The Resource part must be built first; the assignments after it fire no property events.
    super(handle);
    this.expectedBookCount = expectedBookCount;
    this.expectedPageCount = expectedPageCount;
    this.bodyFormat = bodyFormat;
    this.coverFormat = coverFormat;
    this.bodySize = bodySize;
    this.yearbookPlan = yearbookPlan;
    this.coverPlan = coverPlan;
    this.binding = binding;
    this.bookRole = bookRole;
    this.portraitTypeface = portraitTypeface;
    this.portraitTextSize = portraitTextSize;
    this.productionId = productionId;
    this.activationCode = activationCode;
    this.activationTimestamp = activationTimestamp;
    this.title = title;
    this.coverBoard = coverBoard;
    this.coverPaper = coverPaper;
    this.brand = brand;
    this.applicationVersion = applicationVersion;
  }

  /**
   * Hands the source to Resource's copy constructor, then copies each field by reference, so the
   * new instance shares the source's Date, UUID and ResourceHandle objects.
   */
  public YearbookProperties(YearbookProperties properties) {
    super(properties);
    this.expectedBookCount = properties.expectedBookCount;
    this.expectedPageCount = properties.expectedPageCount;
    this.bodyFormat = properties.bodyFormat;
    this.coverFormat = properties.coverFormat;
    this.bodySize = properties.bodySize;
    this.yearbookPlan = properties.yearbookPlan;
    this.coverPlan = properties.coverPlan;
    this.binding = properties.binding;
    this.bookRole = properties.bookRole;
    this.portraitTypeface = properties.portraitTypeface;
    this.portraitTextSize = properties.portraitTextSize;
    this.productionId = properties.productionId;
    this.activationCode = properties.activationCode;
    this.activationTimestamp = properties.activationTimestamp;
    this.title = properties.title;
    this.coverBoard = properties.coverBoard;
    this.coverPaper = properties.coverPaper;
    this.brand = properties.brand;
    this.applicationVersion = properties.applicationVersion;
  }

  /**
   * Builds the copy through the copy constructor, so no property change events are fired for the
   * values it receives.
   */
  public YearbookProperties copy() {
    return new YearbookProperties(this);
  }

  /**
   * Returns true for the same reference, false for null or any other runtime class, and otherwise
   * compares only the nineteen fields declared here, leaving out whatever Resource holds.
   */
  @Override
  public boolean contentEquals(Object other) {
    if (other == null) {
      return false;
    }
    if (other == this) {
      return true;
    }
    // Requires the exact same class, so an instance of a subclass is never content-equal to a
    // plain YearbookProperties even when every field matches.
    if (!other.getClass().equals(getClass())) {
      return false;
    }
    YearbookProperties yp = (YearbookProperties) other;
    // EqualsBuilder compares each pair with equals and treats two nulls as equal; objects that
    // differ only in title, "A" against null, give false, while two with all fields null give
    // true.
    return new EqualsBuilder().
            append(this.expectedBookCount, yp.expectedBookCount).
            append(this.expectedPageCount, yp.expectedPageCount).
            append(this.bodyFormat, yp.bodyFormat).
            append(this.coverFormat, yp.coverFormat).
            append(this.bodySize, yp.bodySize).
            append(this.yearbookPlan, yp.yearbookPlan).
            append(this.coverPlan, yp.coverPlan).
            append(this.binding, yp.binding).
            append(this.bookRole, yp.bookRole).
            append(this.portraitTypeface, yp.portraitTypeface).
            append(this.portraitTextSize, yp.portraitTextSize).
            append(this.productionId, yp.productionId).
            append(this.activationCode, yp.activationCode).
            append(this.activationTimestamp, yp.activationTimestamp).
            append(this.title, yp.title).
            append(this.coverBoard, yp.coverBoard).
            append(this.coverPaper, yp.coverPaper).
            append(this.brand, yp.brand).
            append(this.applicationVersion, yp.applicationVersion).
            isEquals();
  }

  public final Integer getExpectedBookCount() {
    return this.expectedBookCount;
  }

  /**
   * Like every setter here, the method is final, so subclasses cannot skip the event step.
   */
  public final void setExpectedBookCount(Integer expectedBookCount) {
    // The old value has to be read before the assignment; read afterwards, the event would carry
    // the new count as both old and new value.
    Integer oldBookCount = this.expectedBookCount;
    this.expectedBookCount = expectedBookCount;
    // The event goes out only after the field holds the new value, so a listener that calls
    // getExpectedBookCount sees the updated count.
    this.pcs.firePropertyChange(EXPECTED_BOOK_COUNT_PROPERTY, oldBookCount,
            this.expectedBookCount);
  }

  public final Integer getExpectedPageCount() {
    return this.expectedPageCount;
  }

  public final void setExpectedPageCount(Integer expectedPageCount) {
    Integer oldPageCount = this.expectedPageCount;
    this.expectedPageCount = expectedPageCount;
    this.pcs.firePropertyChange(EXPECTED_PAGE_COUNT_PROPERTY, oldPageCount,
            this.expectedPageCount);
  }

  public final OutputColorFormat getBodyFormat() {
    return this.bodyFormat;
  }

  /**
   * bodyFormat and coverFormat share the type OutputColorFormat but report under different names,
   * so listeners tell them apart by the event name alone.
   */
  public final void setBodyFormat(OutputColorFormat bodyFormat) {
    OutputColorFormat oldFormat = this.bodyFormat;
    this.bodyFormat = bodyFormat;
    this.pcs.firePropertyChange(BODY_FORMAT_PROPERTY, oldFormat,
            this.bodyFormat);
  }

  public final OutputColorFormat getCoverFormat() {
    return this.coverFormat;
  }

  public final void setCoverFormat(OutputColorFormat coverFormat) {
    OutputColorFormat oldFormat = this.coverFormat;
    this.coverFormat = coverFormat;
    this.pcs.firePropertyChange(COVER_FORMAT_PROPERTY, oldFormat,
            this.coverFormat);
  }

  public final PageSize getBodySize() {
    return this.bodySize;
  }

  public final void setBodySize(PageSize bodySize) {
    PageSize oldSize = this.bodySize;
    this.bodySize = bodySize;
    this.pcs.firePropertyChange(BODY_SIZE_PROPERTY, oldSize,
            this.bodySize);
  }

  public final YearbookPlan getYearbookPlan() {
    return this.yearbookPlan;
  }

  public final void setYearbookPlan(YearbookPlan yearbookPlan) {
    YearbookPlan oldPlan = this.yearbookPlan;
    this.yearbookPlan = yearbookPlan;
    this.pcs.firePropertyChange(YEARBOOK_PLAN_PROPERTY, oldPlan,
            this.yearbookPlan);
  }

  public final CoverPlan getCoverPlan() {
    return this.coverPlan;
  }

  public final void setCoverPlan(CoverPlan coverPlan) {
    CoverPlan oldPlan = this.coverPlan;
    this.coverPlan = coverPlan;
    this.pcs.firePropertyChange(COVER_PLAN_PROPERTY, oldPlan,
            this.coverPlan);
  }

  public final Binding getBinding() {
    return this.binding;
  }

  public final void setBinding(Binding binding) {
    Binding oldBinding = this.binding;
    this.binding = binding;
    this.pcs.firePropertyChange(BINDING_PROPERTY, oldBinding,
            this.binding);
  }

  public final BookRole getBookRole() {
    return this.bookRole;
  }

  /**
   * The name constant is ROLE_PROPERTY but its suffix is ".bookRole", so listeners must match that
   * suffix, not ".role".
   */
  public final void setBookRole(BookRole bookRole) {
    BookRole oldRole = this.bookRole;
    this.bookRole = bookRole;
    this.pcs.firePropertyChange(ROLE_PROPERTY, oldRole, this.bookRole);
  }

  public final ResourceHandle getPortraitTypeface() {
    return this.portraitTypeface;
  }

  /**
   * Replaces only the handle; the referenced typeface resource is neither changed nor checked.
   */
  public final void setPortraitTypeface(ResourceHandle portraitTypeface) {
    ResourceHandle oldTypeface = this.portraitTypeface;
    this.portraitTypeface = portraitTypeface;
    this.pcs.firePropertyChange(PORTRAIT_TYPEFACE_PROPERTY, oldTypeface,
            this.portraitTypeface);
  }

  public final Float getPortraitTextSize() {
    return this.portraitTextSize;
  }

  /**
   * Accepts any Float, including null; contentEquals compares through Float.equals, so NaN matches
   * NaN while 0.0f and -0.0f count as different.
   */
  public final void setPortraitTextSize(Float portraitTextSize) {
    Float oldSize = this.portraitTextSize;
    this.portraitTextSize = portraitTextSize;
    this.pcs.firePropertyChange(PORTRAIT_TEXT_SIZE_PROPERTY, oldSize,
            this.portraitTextSize);
  }

  public final Integer getProductionId() {
    return this.productionId;
  }

  public final void setProductionId(Integer productionId) {
    Integer oldId = this.productionId;
    this.productionId = productionId;
    this.pcs.firePropertyChange(PRODUCTION_ID_PROPERTY, oldId,
            this.productionId);
  }

  public final UUID getActivationCode() {
    return this.activationCode;
  }

  public final void setActivationCode(UUID activationCode) {
    UUID oldCode = this.activationCode;
    this.activationCode = activationCode;
    this.pcs.firePropertyChange(ACTIVATION_CODE_PROPERTY, oldCode,
            this.activationCode);
  }

  public final Date getActivationTimestamp() {
    return this.activationTimestamp;
  }

  /**
   * Stores the caller's Date object itself, so later changes the caller makes to that object show
   * up here without an event.
   */
  public final void setActivationTimestamp(Date activationTimestamp) {
    Date oldTimestamp = this.activationTimestamp;
    this.activationTimestamp = activationTimestamp;
    this.pcs.firePropertyChange(ACTIVATION_TIMESTAMP_PROPERTY, oldTimestamp,
            this.activationTimestamp);
  }

  public final String getTitle() {
    return this.title;
  }

  /**
   * A null or empty title is stored as given; no check is made on the text.
   */
  public final void setTitle(String title) {
    String oldTitle = this.title;
    this.title = title;
    this.pcs.firePropertyChange(TITLE_PROPERTY, oldTitle, this.title);
  }

  public final BoardThickness getCoverBoard() {
    return this.coverBoard;
  }

  public final void setCoverBoard(BoardThickness coverBoard) {
    BoardThickness oldBoard = this.coverBoard;
    this.coverBoard = coverBoard;
    this.pcs.firePropertyChange(COVER_BOARD_PROPERTY, oldBoard,
            this.coverBoard);
  }

  public final PaperWeight getCoverPaper() {
    return this.coverPaper;
  }

  public final void setCoverPaper(PaperWeight coverPaper) {
    PaperWeight oldPaper = this.coverPaper;
    this.coverPaper = coverPaper;
    this.pcs.firePropertyChange(COVER_PAPER_PROPERTY, oldPaper,
            this.coverPaper);
  }

  public final Brand getBrand() {
    return this.brand;
  }

  public final void setBrand(Brand brand) {
    Brand oldBrand = this.brand;
    this.brand = brand;
    this.pcs.firePropertyChange(BRAND_PROPERTY, oldBrand, this.brand);
  }

  public final Integer getApplicationVersion() {
    return this.applicationVersion;
  }

  /**
   * The last of the nineteen setters; it follows the same read-old, assign, fire order as the
   * others.
   */
  public final void setApplicationVersion(Integer applicationVersion) {
    Integer oldVersion = this.applicationVersion;
    this.applicationVersion = applicationVersion;
    this.pcs.firePropertyChange(APPLICATION_VERSION_PROPERTY, oldVersion,
            this.applicationVersion);
  }

}
