package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverFeature;
import com.cyrolin.dorvevo.enumerations.CoverInkColor;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTypestyle;
import com.cyrolin.dorvevo.enumerations.CurrentEventsInsert;
import com.cyrolin.dorvevo.enumerations.CustomEndsheetPlacement;
import com.cyrolin.dorvevo.enumerations.CustomInsideCoverPlacement;
import com.cyrolin.dorvevo.enumerations.DesktopSubmissionMethod;
import com.cyrolin.dorvevo.enumerations.InsertPlacement;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.enumerations.PersonalizationOption;
import com.cyrolin.dorvevo.enumerations.StockAutographInsert;
import com.cyrolin.dorvevo.enumerations.StockEndsheetDesign;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.util.Arrays;
import java.util.Date;

import net.dorvevo.submission.PaymentMethod;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * This class is a resource containing the export properties of a book, i.e. the book properties needed when
 * producing the book.
 * <p/>
 * In addition to book production details, this class also holds other information, such as logistical details used,
 * for instance, in shipping the book.
 * 
 */
public class ExportProperties extends Resource {

    /**
     * Name of the attachment holding personalization images.
     */
    public static final String PERSONALIZATION_ATTACHMENT = "personalization";

    /**
     * The date this export properties record was created.
     */
    private Date created;

    /**
     * Contact information related to the user who submitted the book.
     */
    private Contact submitter;

    /**
     * The date the book was actually submitted (as opposed to created).
     */
    private Date submitted;

    /**
     * Notes relaying any special instructions regarding the making of this book.
     */
    private String specialInstructions;

    /**
     * The production ID associated with this export properties record.
     */
    private Integer productionId;

    /**
     * The {@link BookSection} submitted for production.
     */
    private BookSection bookSection;

    /**
     * The application that the book being printed was built in.
     */
    private Brand application;

    /**
     * The version of the application that the book being printed was built in.
     */
    private String applicationVersion;

    /**
     * The yearbook plan selected by the user.
     */
    private YearbookPlan yearbookPlan;

    /**
     * The color format used for the body of the book.
     */
    private OutputColorFormat bodyColorFormat;

    /**
     * The page size of the yearbook.
     */
    private PageSize pageSize;

    /**
     * The total number of pages in the yearbook.
     */
    private Integer numberOfPages;

    /**
     * The cover plan of the book.
     */
    private CoverPlan coverPlan;

    /**
     * The color format used for the cover.
     */
    private OutputColorFormat coverColorFormat;

    /**
     * The user-selected binding used for the book.
     */
    private Binding binding;

    /**
     * The thickness of the board used for the cover.
     */
    private BoardThickness coverBoardThickness;

    /**
     * The paper weight of the cover.
     */
    private PaperWeight coverPaperWeight;

    /**
     * The color used for the book cover.
     */
    private String coverColor;

    /**
     * True if the design on the cover bleeds off the edge.
     */
    private Boolean coverBleeds;

    /**
     * The cover design when the stock-production cover is used.
     */
    private String stockCoverDesign;

    /**
     * An array specifying the text fields for the stock-based cover.
     */
    private String[] stockCoverImprint;

    /**
     * The color of the ink used for the various elements of the stock cover imprint.
     */
    private CoverInkColor stockCoverImprintColor;

    /**
     * The cover feature selected by the school.
     */
    private CoverFeature coverFeature;

    /**
     * The custom inside cover placement, if selected.
     */
    private CustomInsideCoverPlacement customInsideCoverPlacement;
    
    /**
     * The color format used on custom inside covers.
     */
    private OutputColorFormat customInsideCoverColorFormat;
    
    /**
     * The custom endsheet placement, if selected.
     */
    private CustomEndsheetPlacement customEndsheetPlacement;
    
    /**
     * The color format used on custom endsheets.
     */
    private OutputColorFormat customEndsheetColorFormat;

    /**
     * The stock inside cover (or endsheet) design chosen by the school.
     */
    private StockEndsheetDesign stockEndsheetDesign;

    /**
     * The text placed on the spine.
     */
    private String spineText;

    /**
     * The typestyle to use for text placed on the spine.
     */
    private String spineTypestyle;

    /**
     * The option selected by the user dictating the style as well as requirements for personalization to be used on
     * the book, as available.
     */
    private PersonalizationOption personalizationOption;

    /**
     * The total number of names to be personalized into the book, if supported.
     */
    private Integer personalizationNames;

    /**
     * The chosen color to be used on personalized cover text, if available.
     */
    private CoverInkColor personalizationColor;

    /**
     * The typestyle to use for print personalization on the cover, if available.
     */
    private CoverTypestyle personalizationTypestyle;

    /**
     * True if a proof book should be sent.
     */
    private Boolean sendProof;

    /**
     * The user the proof book should be sent to.
     */
    private Contact proofContact;

    /**
     * The address the proof book should be sent to.
     */
    private Address proofShippingAddress;

    /**
     * The number of total yearbooks the school has ordered.
     */
    private Integer numberOfBooks;

    /**
     * The user who should be informed of the delivery of the books.
     */
    private Contact deliveryContact;

    /**
     * The address that should receive the delivery of the books.
     */
    private Address deliveryAddress;

    /**
     * The desired delivery date (arrival day) of the books.
     */
    private Date desiredDeliveryDate;

    /**
     * The school the book belongs to.
     */
    private School school;

    /**
     * The primary contact at the school to receive information on the book.
     */
    private Contact primaryContact;

    /**
     * The secondary contact at the school to receive information on the book, may be null.
     */
    private Contact secondaryContact;

    /**
     * The stock autograph insert desired for the book.
     */
    private StockAutographInsert stockAutographInsert;

    /**
     * If the stock autograph insert is desired, the placement location.
     */
    private InsertPlacement stockAutographInsertPlacement;

    /**
     * The Current Events Insert desired for the book.
     */
    private CurrentEventsInsert currentEventsInsert;

    /**
     * If a Current Events insert is desired, the placement location.
     */
    private InsertPlacement currentEventsInsertPlacement;

    /**
     * The method used by the user to submit the files of the job.
     */
    private DesktopSubmissionMethod desktopSubmissionMethod;

    /**
     * If any media supplied as part of the job package should be sent back to the user once the production is complete.
     */
    private Boolean returnMediaByMail;

    /**
     * True if a media mailer has been enclosed.
     */
    private Boolean mediaMailerEnclosed;

    /**
     * The way the school has elected to pay for the job.
     */
    private PaymentMethod paymentMethod;

    /**
     * If the school elected to pay by purchase order, the purchase order number.
     */
    private String purchaseOrderNumber;

    /**
     * Leaves every field null, created included, and runs the superclass's no-argument constructor
     * without any handle. Being private, it is reachable only from inside this class or through
     * reflection.
     */
    private ExportProperties() {}

    /**
     * Creates an empty export properties.
     * 
     * @param handle
     *            The resource handle this export properties uses.
     */
    public ExportProperties(ResourceHandle handle) {
        super(handle);
        // Only this constructor stamps created with the current time. Every other field starts
        // null, so the Boolean and Integer getters return null until set.
        created = new Date();
    }

    /**
     * Creates an export properties that fully defines all fields of the properties.
     * 
     * @param handle
     *            The resource handle this export properties uses.
     * @param created
     *            See created.
     * @param submitter
     *            See submitter.
     * @param submitted
     *            See submitted.
     * @param specialInstructions
     *            See specialInstructions.
     * @param productionId
     *            See productionId.
     * @param bookSection
     *            See bookSection.
     * @param application
     *            See application.
     * @param applicationVersion
     *            See applicationVersion.
     * @param yearbookPlan
     *            See yearbookPlan.
     * @param bodyColorFormat
     *            See bodyColorFormat.
     * @param pageSize
     *            See pageSize;
     * @param numberOfPages
     *            See numberOfPages.
     * @param coverPlan
     *            See coverPlan;
     * @param coverColorFormat
     *            See coverColorFormat.
     * @param binding
     *            See binding.
     * @param coverBoardThickness
     *            See coverBoardThickness.
     * @param coverPaperWeight
     *            See coverPaperWeight.
     * @param coverColor
     *            See coverColor.
     * @param coverBleeds
     *            See coverBleeds.
     * @param stockCoverDesign
     *            See stockCoverDesign.
     * @param stockCoverImprint
     *            See stockCoverImprint.
     * @param stockCoverImprintColor
     *            See stockCoverImprintColor.
     * @param coverFeature
     *            See coverFeature.
     * @param customInsideCoverPlacement
     *            See customInsideCoverPlacement.
     * @param customInsideCoverColorFormat
     *            See customInsideCoverColorFormat.
     * @param customEndsheetPlacement
     *            See customEndsheetPlacement.
     * @param customEndsheetColorFormat
     *            See customEndsheetColorFormat.
     * @param stockEndsheetDesign
     *            See stockEndsheetDesign.
     * @param spineText
     *            See spineText.
     * @param spineTypestyle
     *            See spineTypestyle.
     * @param sendProof
     *            See sendProof.
     * @param proofContact
     *            See proofContact.
     * @param proofShippingAddress
     *            See proofShippingAddress.
     * @param personalizationOption
     *            See personalizationOption.
     * @param personalizationNames
     *            See personalizationNames.
     * @param personalizationColor
     *            See personalizationColor.
     * @param personalizationTypestyle
     *            See personalizationTypestyle.
     * @param numberOfBooks
     *            See numberOfBooks.
     * @param deliveryContact
     *            See deliveryContact.
     * @param deliveryAddress
     *            See deliveryAddress.
     * @param desiredDeliveryDate
     *            See desiredDeliveryDate.
     * @param school
     *            See school.
     * @param primaryContact
     *            See primaryContact.
     * @param secondaryContact
     *            See secondaryContact.
     * @param stockAutographInsert
     *            See stockAutographInsert.
     * @param stockAutographInsertPlacement
     *            See stockAutographInsertPlacement.
     * @param currentEventsInsert
     *            See currentEventsInsert.
     * @param currentEventsInsertPlacement
     *            See currentEventsInsertPlacement.
     * @param desktopSubmissionMethod
     *            See desktopSubmissionMethod.
     * @param returnMediaByMail
     *            See returnMediaByMail.
     * @param mediaMailerEnclosed
     *            See mediaMailerEnclosed.
     * @param paymentMethod
     *            See paymentMethod.
     * @param purchaseOrderNumber
     *            See purchaseOrderNumber.
     */
    public ExportProperties(ResourceHandle handle, Date created, Contact submitter, Date submitted,
            String specialInstructions, Integer productionId, BookSection bookSection, Brand application,
            String applicationVersion, YearbookPlan yearbookPlan, OutputColorFormat bodyColorFormat,
            PageSize pageSize, Integer numberOfPages, CoverPlan coverPlan, OutputColorFormat coverColorFormat,
            Binding binding, BoardThickness coverBoardThickness, PaperWeight coverPaperWeight, String coverColor,
            Boolean coverBleeds, String stockCoverDesign, String[] stockCoverImprint,
            CoverInkColor stockCoverImprintColor, CoverFeature coverFeature,
            CustomInsideCoverPlacement customInsideCoverPlacement, OutputColorFormat customInsideCoverColorFormat,
            CustomEndsheetPlacement customEndsheetPlacement, OutputColorFormat customEndsheetColorFormat,
            StockEndsheetDesign stockEndsheetDesign, String spineText, String spineTypestyle,
            PersonalizationOption personalizationOption, Integer personalizationNames,
            CoverInkColor personalizationColor, CoverTypestyle personalizationTypestyle, Boolean sendProof,
            Contact proofContact, Address proofShippingAddress, Integer numberOfBooks, Contact deliveryContact,
            Address deliveryAddress, Date desiredDeliveryDate, School school, Contact primaryContact,
            Contact secondaryContact, StockAutographInsert stockAutographInsert,
            InsertPlacement stockAutographInsertPlacement, CurrentEventsInsert currentEventsInsert,
            InsertPlacement currentEventsInsertPlacement, DesktopSubmissionMethod desktopSubmissionMethod,
            Boolean returnMediaByMail, Boolean mediaMailerEnclosed, PaymentMethod paymentMethod,
            String purchaseOrderNumber) {
        // Arguments are bound purely by position, and several neighbours share a type: spineText
        // and spineTypestyle, primaryContact and secondaryContact, returnMediaByMail and
        // mediaMailerEnclosed. Swapping such a pair still compiles and silently stores each value
        // in the other's field.
        super(handle);
        // Unlike the handle-only constructor, created is taken as given and is not defaulted to
        // the current time, so a null here stays null. No argument is checked, so any field may
        // start null.
        this.created = created;
        this.submitter = submitter;
        this.submitted = submitted;
        this.specialInstructions = specialInstructions;
        this.productionId = productionId;
        this.bookSection = bookSection;
        this.application = application;
        this.applicationVersion = applicationVersion;
        this.yearbookPlan = yearbookPlan;
        this.bodyColorFormat = bodyColorFormat;
        this.pageSize = pageSize;
        this.numberOfPages = numberOfPages;
        this.coverPlan = coverPlan;
        this.coverColorFormat = coverColorFormat;
        this.binding = binding;
        this.coverBoardThickness = coverBoardThickness;
        this.coverPaperWeight = coverPaperWeight;
        this.coverColor = coverColor;
        this.coverBleeds = coverBleeds;
        this.stockCoverDesign = stockCoverDesign;
        // The caller's array is stored as is, so later changes the caller makes to it show up in
        // this record and in contentEquals.
        this.stockCoverImprint = stockCoverImprint;
        this.stockCoverImprintColor = stockCoverImprintColor;
        this.coverFeature = coverFeature;
        this.customInsideCoverPlacement = customInsideCoverPlacement;
        this.customInsideCoverColorFormat = customInsideCoverColorFormat;
        this.customEndsheetPlacement = customEndsheetPlacement;
        this.customEndsheetColorFormat = customEndsheetColorFormat;
        this.stockEndsheetDesign = stockEndsheetDesign;
        this.spineText = spineText;
        this.spineTypestyle = spineTypestyle;
        this.personalizationOption = personalizationOption;
        this.personalizationNames = personalizationNames;
        this.personalizationColor = personalizationColor;
        this.personalizationTypestyle = personalizationTypestyle;
        this.sendProof = sendProof;
        this.proofContact = proofContact;
        this.proofShippingAddress = proofShippingAddress;
        this.numberOfBooks = numberOfBooks;
        this.deliveryContact = deliveryContact;
        this.deliveryAddress = deliveryAddress;
        this.desiredDeliveryDate = desiredDeliveryDate;
        this.school = school;
        this.primaryContact = primaryContact;
        this.secondaryContact = secondaryContact;
        this.stockAutographInsert = stockAutographInsert;
        this.stockAutographInsertPlacement = stockAutographInsertPlacement;
        this.currentEventsInsert = currentEventsInsert;
        this.currentEventsInsertPlacement = currentEventsInsertPlacement;
        this.desktopSubmissionMethod = desktopSubmissionMethod;
        this.returnMediaByMail = returnMediaByMail;
        this.mediaMailerEnclosed = mediaMailerEnclosed;
        this.paymentMethod = paymentMethod;
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    /**
     * Creates a new export properties as a copy of another export properties.
     * 
     * @param exportProperties
     *            The export properties to copy from.
     */
    public ExportProperties(ExportProperties exportProperties) {

        // The source goes to the superclass copy constructor first, then this class's fields are
        // copied one by one. A field left out of this list is silently null in every copy.
        super(exportProperties);
        this.created = exportProperties.created;
        this.submitter = exportProperties.submitter;
        this.submitted = exportProperties.submitted;
        this.specialInstructions = exportProperties.specialInstructions;
        this.productionId = exportProperties.productionId;
        this.bookSection = exportProperties.bookSection;
        this.application = exportProperties.application;
        this.applicationVersion = exportProperties.applicationVersion;
        this.yearbookPlan = exportProperties.yearbookPlan;
        this.bodyColorFormat = exportProperties.bodyColorFormat;
        this.pageSize = exportProperties.pageSize;
        this.numberOfPages = exportProperties.numberOfPages;
        this.coverPlan = exportProperties.coverPlan;
        this.coverColorFormat = exportProperties.coverColorFormat;
        this.binding = exportProperties.binding;
        this.coverBoardThickness = exportProperties.coverBoardThickness;
        this.coverPaperWeight = exportProperties.coverPaperWeight;
        this.coverColor = exportProperties.coverColor;
        this.coverBleeds = exportProperties.coverBleeds;
        this.stockCoverDesign = exportProperties.stockCoverDesign;
        // Shallow copy: the imprint array is shared rather than cloned, so changing an element
        // through either instance changes both. The Date, Contact, Address and School fields are
        // shared with the source in the same way.
        this.stockCoverImprint = exportProperties.stockCoverImprint;
        this.stockCoverImprintColor = exportProperties.stockCoverImprintColor;
        this.coverFeature = exportProperties.coverFeature;
        this.customInsideCoverPlacement = exportProperties.customInsideCoverPlacement;
        this.customInsideCoverColorFormat = exportProperties.customInsideCoverColorFormat;
        this.customEndsheetPlacement = exportProperties.customEndsheetPlacement;
        this.customEndsheetColorFormat = exportProperties.customEndsheetColorFormat;
        this.stockEndsheetDesign = exportProperties.stockEndsheetDesign;
        this.spineText = exportProperties.spineText;
        this.spineTypestyle = exportProperties.spineTypestyle;
        this.personalizationOption = exportProperties.personalizationOption;
        this.personalizationNames = exportProperties.personalizationNames;
        this.personalizationColor = exportProperties.personalizationColor;
        this.personalizationTypestyle = exportProperties.personalizationTypestyle;
        this.sendProof = exportProperties.sendProof;
        this.proofContact = exportProperties.proofContact;
        this.proofShippingAddress = exportProperties.proofShippingAddress;
        this.numberOfBooks = exportProperties.numberOfBooks;
        this.deliveryContact = exportProperties.deliveryContact;
        this.deliveryAddress = exportProperties.deliveryAddress;
        this.desiredDeliveryDate = exportProperties.desiredDeliveryDate;
        this.school = exportProperties.school;
        this.primaryContact = exportProperties.primaryContact;
        this.secondaryContact = exportProperties.secondaryContact;
        this.stockAutographInsert = exportProperties.stockAutographInsert;
        this.stockAutographInsertPlacement = exportProperties.stockAutographInsertPlacement;
        this.currentEventsInsert = exportProperties.currentEventsInsert;
        this.currentEventsInsertPlacement = exportProperties.currentEventsInsertPlacement;
        this.desktopSubmissionMethod = exportProperties.desktopSubmissionMethod;
        this.returnMediaByMail = exportProperties.returnMediaByMail;
        this.mediaMailerEnclosed = exportProperties.mediaMailerEnclosed;
        this.paymentMethod = exportProperties.paymentMethod;
        this.purchaseOrderNumber = exportProperties.purchaseOrderNumber;
    }

    /**
     * Builds the result through the copy constructor, so it shares the imprint array, dates and
     * contact objects with this record. The return type is ExportProperties, so callers need no
     * cast.
     */
    public ExportProperties copy() {
        return new ExportProperties(this);
    }

    /**
     * Two records are content-equal when every field declared in this class matches. equals and
     * hashCode are not overridden in this class.
     */
    @Override
    public boolean contentEquals(Object obj) {

        // Must come before getClass is called below, which would otherwise throw on null.
        if(obj == null)
            return false;

        // The same instance short-cuts the field-by-field comparison.
        if(obj == this)
            return true;

        // Exact class match rather than instanceof, so a subclass instance is never content-equal
        // to an ExportProperties even when every field matches. This also keeps the comparison
        // symmetric between the two classes.
        if(!ExportProperties.class.equals(obj.getClass()))
            return false;

        // The exact class check above guarantees this cast succeeds.
        ExportProperties ep = (ExportProperties) obj;

        // Only the fields declared in this class take part. The handle passed to the superclass,
        // and anything else Resource holds, are not compared here. EqualsBuilder counts two nulls
        // as equal and one null as unequal. It compares the imprint arrays element by element and
        // the other objects through their own equals. A new field must be appended here as well as
        // in both copying constructors and toString, or two records that differ only in that field
        // will count as equal.
        return (new EqualsBuilder()
            .append(this.created, ep.created)
            .append(this.submitter, ep.submitter)
            .append(this.submitted, ep.submitted)
            .append(this.specialInstructions, ep.specialInstructions)
            .append(this.productionId, ep.productionId)
            .append(this.bookSection, ep.bookSection)
            .append(this.application, ep.application)
            .append(this.applicationVersion, ep.applicationVersion)
            .append(this.yearbookPlan, ep.yearbookPlan)
            .append(this.bodyColorFormat, ep.bodyColorFormat)
            .append(this.pageSize, ep.pageSize)
            .append(this.numberOfPages, ep.numberOfPages)
            .append(this.coverPlan, ep.coverPlan)
            .append(this.coverColorFormat, ep.coverColorFormat)
            .append(this.binding, ep.binding)
            .append(this.coverBoardThickness, ep.coverBoardThickness)
            .append(this.coverPaperWeight, ep.coverPaperWeight)
            .append(this.coverColor, ep.coverColor)
            .append(this.coverBleeds, ep.coverBleeds)
            .append(this.stockCoverDesign, ep.stockCoverDesign)
            .append(this.stockCoverImprint, ep.stockCoverImprint)
            .append(this.stockCoverImprintColor, ep.stockCoverImprintColor)
            .append(this.coverFeature, ep.coverFeature)
            .append(this.customInsideCoverPlacement, ep.customInsideCoverPlacement)
            .append(this.customInsideCoverColorFormat, ep.customInsideCoverColorFormat)
            .append(this.customEndsheetPlacement, ep.customEndsheetPlacement)
            .append(this.customEndsheetColorFormat, ep.customEndsheetColorFormat)
            .append(this.stockEndsheetDesign, ep.stockEndsheetDesign)
            .append(this.spineText, ep.spineText)
            .append(this.spineTypestyle, ep.spineTypestyle)
            .append(this.personalizationOption, ep.personalizationOption)
            .append(this.personalizationNames, ep.personalizationNames)
            .append(this.personalizationColor, ep.personalizationColor)
            .append(this.personalizationTypestyle, ep.personalizationTypestyle)
            .append(this.sendProof, ep.sendProof)
            .append(this.proofContact, ep.proofContact)
            .append(this.proofShippingAddress, ep.proofShippingAddress)
            .append(this.numberOfBooks, ep.numberOfBooks)
            .append(this.deliveryContact, ep.deliveryContact)
            .append(this.deliveryAddress, ep.deliveryAddress)
            .append(this.desiredDeliveryDate, ep.desiredDeliveryDate)
            .append(this.school, ep.school)
            .append(this.primaryContact, ep.primaryContact)
            .append(this.secondaryContact, ep.secondaryContact)
            .append(this.stockAutographInsert, ep.stockAutographInsert)
            .append(this.stockAutographInsertPlacement, ep.stockAutographInsertPlacement)
            .append(this.currentEventsInsert, ep.currentEventsInsert)
            .append(this.currentEventsInsertPlacement, ep.currentEventsInsertPlacement)
            .append(this.desktopSubmissionMethod, ep.desktopSubmissionMethod)
            .append(this.returnMediaByMail, ep.returnMediaByMail)
            .append(this.mediaMailerEnclosed, ep.mediaMailerEnclosed)
            .append(this.paymentMethod, ep.paymentMethod)
            .append(this.purchaseOrderNumber, ep.purchaseOrderNumber)
            .isEquals());
    }

    /**
     * The Date object itself is returned, not a copy. java.util.Date is mutable, so setTime on the
     * result changes this record. The same holds for the other Date getters and setters.
     */
    public Date getCreated() {
        return this.created;
    }

    /**
     * Overwrites the timestamp the handle-only constructor set. Null is accepted, and
     * contentEquals then matches only another null.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    public Contact getSubmitter() {
        return this.submitter;
    }

    public void setSubmitter(Contact submitter) {
        this.submitter = submitter;
    }

    public Date getSubmitted() {
        return this.submitted;
    }

    /**
     * No ordering against created is enforced, so the submitted date may precede it or stay null.
     */
    public void setSubmitted(Date submitted) {
        this.submitted = submitted;
    }

    public String getSpecialInstructions() {
        return this.specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public Integer getProductionId() {
        return this.productionId;
    }

    public void setProductionId(Integer productionId) {
        this.productionId = productionId;
    }

    public BookSection getBookSection() {
        return this.bookSection;
    }

    public void setBookSection(BookSection section) {
        this.bookSection = section;
    }

    public YearbookPlan getYearbookPlan() {
        return this.yearbookPlan;
    }

    public void setYearbookPlan(YearbookPlan yearbookPlan) {
        this.yearbookPlan = yearbookPlan;
    }

    public OutputColorFormat getBodyColorFormat() {
        return this.bodyColorFormat;
    }

    public void setBodyColorFormat(OutputColorFormat bodyColorFormat) {
        this.bodyColorFormat = bodyColorFormat;
    }

    public PageSize getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(PageSize pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getNumberOfPages() {
        return this.numberOfPages;
    }

    /**
     * No range check: null, zero or negative page counts are stored as given. The same holds for
     * setNumberOfBooks and setPersonalizationNames.
     */
    public void setNumberOfPages(Integer numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public CoverPlan getCoverPlan() {
        return this.coverPlan;
    }

    public void setCoverPlan(CoverPlan coverPlan) {
        this.coverPlan = coverPlan;
    }

    public OutputColorFormat getCoverColorFormat() {
        return this.coverColorFormat;
    }

    public void setCoverColorFormat(OutputColorFormat coverColorFormat) {
        this.coverColorFormat = coverColorFormat;
    }

    public Binding getBinding() {
        return this.binding;
    }

    public void setBinding(Binding binding) {
        this.binding = binding;
    }

    public BoardThickness getCoverBoardThickness() {
        return this.coverBoardThickness;
    }

    public void setCoverBoardThickness(BoardThickness coverBoardThickness) {
        this.coverBoardThickness = coverBoardThickness;
    }

    public PaperWeight getCoverPaperWeight() {
        return coverPaperWeight;
    }

    public void setCoverPaperWeight(PaperWeight coverPaperWeight) {
        this.coverPaperWeight = coverPaperWeight;
    }

    public String getCoverColor() {
        return this.coverColor;
    }

    public void setCoverColor(String coverColor) {
        this.coverColor = coverColor;
    }

    /**
     * May return null when never set. Unboxing that null in a boolean condition throws
     * NullPointerException, and the same applies to getSendProof, getReturnMediaByMail and
     * getMediaMailerEnclosed.
     */
    public Boolean getCoverBleeds() {
        return this.coverBleeds;
    }

    public void setCoverBleeds(Boolean coverBleeds) {
        this.coverBleeds = coverBleeds;
    }

    public String getStockCoverDesign() {
        return stockCoverDesign;
    }

    public void setStockCoverDesign(String stockCoverDesign) {
        this.stockCoverDesign = stockCoverDesign;
    }

    /**
     * Returns the stored array itself, so writing into it changes this record and what
     * contentEquals and toString see.
     */
    public String[] getStockCoverImprint() {
        return stockCoverImprint;
    }

    /**
     * Stores the caller's array without copying. Null is accepted and compares equal only to
     * another null imprint.
     */
    public void setStockCoverImprint(String[] stockCoverImprint) {
        this.stockCoverImprint = stockCoverImprint;
    }

    public CoverInkColor getStockCoverImprintColor() {
        return stockCoverImprintColor;
    }

    public void setStockCoverImprintColor(CoverInkColor stockCoverImprintColor) {
        this.stockCoverImprintColor = stockCoverImprintColor;
    }

    public CoverFeature getCoverFeature() {
        return coverFeature;
    }

    public void setCoverFeature(CoverFeature coverFeature) {
        this.coverFeature = coverFeature;
    }

    public CustomInsideCoverPlacement getCustomInsideCoverPlacement() {
        return customInsideCoverPlacement;
    }

    public void setCustomInsideCoverPlacement(CustomInsideCoverPlacement customInsideCoverPlacement) {
        this.customInsideCoverPlacement = customInsideCoverPlacement;
    }

    public OutputColorFormat getCustomInsideCoverColorFormat() {
        return customInsideCoverColorFormat;
    }

    public void setCustomInsideCoverColorFormat(OutputColorFormat customInsideCoverColorFormat) {
        this.customInsideCoverColorFormat = customInsideCoverColorFormat;
    }

    public CustomEndsheetPlacement getCustomEndsheetPlacement() {
        return customEndsheetPlacement;
    }

    public void setCustomEndsheetPlacement(CustomEndsheetPlacement customEndsheetPlacement) {
        this.customEndsheetPlacement = customEndsheetPlacement;
    }

    public OutputColorFormat getCustomEndsheetColorFormat() {
        return customEndsheetColorFormat;
    }

    public void setCustomEndsheetColorFormat(OutputColorFormat customEndsheetColorFormat) {
        this.customEndsheetColorFormat = customEndsheetColorFormat;
    }

    public StockEndsheetDesign getStockEndsheetDesign() {
        return stockEndsheetDesign;
    }

    public void setStockEndsheetDesign(StockEndsheetDesign stockEndsheetDesign) {
        this.stockEndsheetDesign = stockEndsheetDesign;
    }

    public String getSpineText() {
        return this.spineText;
    }

    public void setSpineText(String spineText) {
        this.spineText = spineText;
    }

    public String getSpineTypestyle() {
        return this.spineTypestyle;
    }

    public void setSpineTypestyle(String spineTypestyle) {
        this.spineTypestyle = spineTypestyle;
    }

    public PersonalizationOption getPersonalizationOption() {
        return this.personalizationOption;
    }

    public void setPersonalizationOption(PersonalizationOption personalizationOption) {
        this.personalizationOption = personalizationOption;
    }

    public Integer getPersonalizationNames() {
        return this.personalizationNames;
    }

    public void setPersonalizationNames(Integer personalizationNames) {
        this.personalizationNames = personalizationNames;
    }

    public CoverInkColor getPersonalizationColor() {
        return this.personalizationColor;
    }

    public void setPersonalizationColor(CoverInkColor personalizationColor) {
        this.personalizationColor = personalizationColor;
    }

    public CoverTypestyle getPersonalizationTypestyle() {
        return this.personalizationTypestyle;
    }

    public void setPersonalizationTypestyle(CoverTypestyle personalizationTypestyle) {
        this.personalizationTypestyle = personalizationTypestyle;
    }

    public Boolean getSendProof() {
        return this.sendProof;
    }

    /**
     * Stored independently of proofContact and proofShippingAddress. Nothing in this class
     * requires those to be set when this is true, or clears them when it is false.
     */
    public void setSendProof(Boolean sendProof) {
        this.sendProof = sendProof;
    }

    public Contact getProofContact() {
        return this.proofContact;
    }

    public void setProofContact(Contact proofContact) {
        this.proofContact = proofContact;
    }

    public Address getProofShippingAddress() {
        return this.proofShippingAddress;
    }

    public void setProofShippingAddress(Address proofShippingAddress) {
        this.proofShippingAddress = proofShippingAddress;
    }

    public Integer getNumberOfBooks() {
        return this.numberOfBooks;
    }

    public void setNumberOfBooks(Integer numberOfBooks) {
        this.numberOfBooks = numberOfBooks;
    }

    public Contact getDeliveryContact() {
        return this.deliveryContact;
    }

    public void setDeliveryContact(Contact deliveryContact) {
        this.deliveryContact = deliveryContact;
    }

    public Address getDeliveryAddress() {
        return this.deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public Date getDesiredDeliveryDate() {
        return this.desiredDeliveryDate;
    }

    public void setDesiredDeliveryDate(Date desiredDeliveryDate) {
        this.desiredDeliveryDate = desiredDeliveryDate;
    }

    public School getSchool() {
        return this.school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public Contact getPrimaryContact() {
        return this.primaryContact;
    }

    public void setPrimaryContact(Contact primaryContact) {
        this.primaryContact = primaryContact;
    }

    public Contact getSecondaryContact() {
        return this.secondaryContact;
    }

    /**
     * Null is an expected value here. contentEquals and toString both handle a null secondary
     * contact without throwing.
     */
    public void setSecondaryContact(Contact secondaryContact) {
        this.secondaryContact = secondaryContact;
    }

    public StockAutographInsert getStockAutographInsert() {
        return this.stockAutographInsert;
    }

    public void setStockAutographInsert(StockAutographInsert stockAutographInsert) {
        this.stockAutographInsert = stockAutographInsert;
    }

    public InsertPlacement getStockAutographInsertPlacement() {
        return this.stockAutographInsertPlacement;
    }

    /**
     * Kept independently of stockAutographInsert, so setting the insert to null leaves any earlier
     * placement in place.
     */
    public void setStockAutographInsertPlacement(InsertPlacement stockAutographInsertPlacement) {
        this.stockAutographInsertPlacement = stockAutographInsertPlacement;
    }

    public CurrentEventsInsert getCurrentEventsInsert() {
        return this.currentEventsInsert;
    }

    public void setCurrentEventsInsert(CurrentEventsInsert currentEventsInsert) {
        this.currentEventsInsert = currentEventsInsert;
    }

    public InsertPlacement getCurrentEventsInsertPlacement() {
        return this.currentEventsInsertPlacement;
    }

    /**
     * Kept independently of currentEventsInsert, so clearing the insert does not clear this
     * placement.
     */
    public void setCurrentEventsInsertPlacement(InsertPlacement currentEventsInsertPlacement) {
        this.currentEventsInsertPlacement = currentEventsInsertPlacement;
    }

    public DesktopSubmissionMethod getDesktopSubmissionMethod() {
        return this.desktopSubmissionMethod;
    }

    public void setDesktopSubmissionMethod(DesktopSubmissionMethod desktopSubmissionMethod) {
        this.desktopSubmissionMethod = desktopSubmissionMethod;
    }

    public Boolean getReturnMediaByMail() {
        return this.returnMediaByMail;
    }

    public void setReturnMediaByMail(Boolean returnMediaByMail) {
        this.returnMediaByMail = returnMediaByMail;
    }

    public Boolean getMediaMailerEnclosed() {
        return this.mediaMailerEnclosed;
    }

    public void setMediaMailerEnclosed(Boolean mediaMailerEnclosed) {
        this.mediaMailerEnclosed = mediaMailerEnclosed;
    }

    public PaymentMethod getPaymentMethod() {
        return this.paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPurchaseOrderNumber() {
        return this.purchaseOrderNumber;
    }

    /**
     * Stored independently of paymentMethod. Nothing in this class ties the two together or clears
     * this number when the payment method changes.
     */
    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    public Brand getApplication() {
        return this.application;
    }

    public void setApplication(Brand application) {
        this.application = application;
    }

    public String getApplicationVersion() {
        return this.applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    @Override
    public String toString() {
        // Fields print in declaration order. The imprint goes through Arrays.toString so its
        // elements appear rather than the array's identity, and a null array prints as "null".
        // Dates print through Date.toString in the JVM's default time zone, and related objects
        // print through their own toString. Keep this list in step with the fields when adding
        // one.
        return "ExportProperties [created=" + this.created + ", submitter=" + this.submitter + ", submitted=" +
            this.submitted + ", specialInstructions=" + this.specialInstructions + ", productionId=" +
            this.productionId + ", bookSection=" + this.bookSection + ", application=" + this.application +
            ", applicationVersion=" + this.applicationVersion + ", yearbookPlan=" + this.yearbookPlan +
            ", bodyColorFormat=" + this.bodyColorFormat + ", pageSize=" + this.pageSize + ", numberOfPages=" +
            this.numberOfPages + ", coverPlan=" + this.coverPlan + ", coverColorFormat=" + this.coverColorFormat +
            ", binding=" + this.binding + ", coverBoardThickness=" + this.coverBoardThickness + ", coverPaperWeight=" +
            this.coverPaperWeight + ", coverColor=" + this.coverColor + ", coverBleeds=" +
            this.coverBleeds + ", stockCoverDesign=" + this.stockCoverDesign + ", stockCoverImprint=" +
            Arrays.toString(this.stockCoverImprint) + ", stockCoverImprintColor=" + this.stockCoverImprintColor +
            ", coverFeature=" + this.coverFeature + ", customInsideCoverPlacement=" +
            this.customInsideCoverPlacement + ", customInsideCoverColorFormat=" +
            this.customInsideCoverColorFormat + ", customEndsheetPlacement=" + this.customEndsheetPlacement +
            ", customEndsheetColorFormat=" + this.customEndsheetColorFormat + ", stockEndsheetDesign=" +
            this.stockEndsheetDesign + ", spineText=" + this.spineText + ", spineTypestyle=" +
            this.spineTypestyle + ", personalizationOption=" + this.personalizationOption +
            ", personalizationNames=" + this.personalizationNames + ", personalizationColor=" +
            this.personalizationColor + ", personalizationTypestyle=" + this.personalizationTypestyle +
            ", sendProof=" + this.sendProof + ", proofContact=" + this.proofContact +
            ", proofShippingAddress=" + this.proofShippingAddress + ", numberOfBooks=" + this.numberOfBooks +
            ", deliveryContact=" + this.deliveryContact + ", deliveryAddress=" + this.deliveryAddress +
            ", desiredDeliveryDate=" + this.desiredDeliveryDate + ", school=" + this.school +
            ", primaryContact=" + this.primaryContact + ", secondaryContact=" + this.secondaryContact +
            ", stockAutographInsert=" + this.stockAutographInsert + ", stockAutographInsertPlacement=" +
            this.stockAutographInsertPlacement + ", currentEventsInsert=" + this.currentEventsInsert +
            ", currentEventsInsertPlacement=" + this.currentEventsInsertPlacement +
            ", desktopSubmissionMethod=" + this.desktopSubmissionMethod + ", returnMediaByMail=" +
            this.returnMediaByMail + ", mediaMailerEnclosed=" + this.mediaMailerEnclosed +
            ", paymentMethod=" + this.paymentMethod + ", purchaseOrderNumber=" + this.purchaseOrderNumber + "]";
    }

}
