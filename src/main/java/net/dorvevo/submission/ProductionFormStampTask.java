/*
 * Fills a brand-specific production order PDF form from export properties and returns it as
 * flattened PDF bytes. doInBackground loads the template for the brand and trims the Brand.DORVEVO
 * one to two pages. It wraps the template in a PdfStamper that writes to an in-memory buffer, then
 * calls a fixed sequence of setters. Each setter reads one group of values from ExportProperties
 * and writes it into named AcroFields, mostly mapping enum values to the exact option strings the
 * template expects and choosing or skipping fields by brand. Personalization can also draw an
 * image onto the second page, centered in the "Location" field's box, and closing the stamper
 * produces the final bytes.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.AddressType;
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
import com.cyrolin.dorvevo.enumerations.InsertPlacement;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.enumerations.PersonalizationOption;
import com.cyrolin.dorvevo.enumerations.StockAutographInsert;
import com.cyrolin.dorvevo.enumerations.StockEndsheetDesign;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Runs as a background task whose result is the stamped PDF. Brand, properties and resources must
 * be non-null; personalizationImage and clientName may be null.
 */
public class ProductionFormStampTask extends SwingTask<byte[], Void> {

    /**
     * Formats every date field as month, day and year, each part separated by a dash, with
     * two-digit month and day and a four-digit year. One static instance is used by every task.
     */
    private static final DateFormat PRODUCTION_FORM_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy");

    /**
     * Supplies the template stream chosen by brand in doInBackground.
     */
    private final DorveVoResources resources;

    private final ExportProperties properties;

    /**
     * Raw image bytes for the personalization box; null means no image is drawn.
     */
    private final byte[] personalizationImage;

    /**
     * Selects the template, the page selection and which brand-specific fields each setter writes.
     */
    private final Brand brand;

    /**
     * Written only for Brand.DORVEVO, into "studio name"; null becomes an empty string.
     */
    private final String clientName;

    public ProductionFormStampTask(
        final Brand brand,
        final byte[] personalizationImage,
        final ExportProperties properties,
        final DorveVoResources resources,
        final String clientName
    ) {
        // checkNotNull throws NullPointerException here, so a missing dependency fails when the
        // task is built rather than later in the background.
        this.resources = Preconditions.checkNotNull(resources);
        this.brand = Preconditions.checkNotNull(brand);
        this.properties = Preconditions.checkNotNull(properties);
        this.personalizationImage = personalizationImage;
        this.clientName = clientName;
    }

    @Override
    protected byte[] doInBackground() throws IOException, DocumentException {
        // obtain the input and output streams
        final InputStream formInput = this.resources.getInteriorProductionFormAsStream(brand);
        // The reader holds the whole template, and later page selection and field lookups act on
        // this in-memory copy.
        final PdfReader reader = new PdfReader(formInput);
        if (Brand.DORVEVO.equals(brand)) {
            // Keeps only pages 2 and 3 of the DORVEVO template, and the reader renumbers them as 1
            // and 2. Every later page number, including the getOverContent(2) call for the
            // personalization image, counts pages after this selection.
            reader.selectPages("2-3");
        }
        // Receives the stamped PDF; nothing is in it until the stamper is closed.
        final ByteArrayOutputStream formOutput = new ByteArrayOutputStream();

        // obtain the stamper and populate it
        final PdfStamper stamper = new PdfStamper(reader, formOutput);
        // With flattening on, closing the stamper draws each field's value as ordinary page
        // content and removes the form fields, so the returned PDF can no longer be edited as a
        // form.
        stamper.setFormFlattening(true);
        final AcroFields fields = stamper.getAcroFields();
        // Every setter must run before stamper.close(), because the stamper takes no changes after
        // closing. No two setters write the same field name, so their order among themselves does
        // not change the result.
        this.setJobNumber(fields);
        this.setSchool(fields);
        this.setFirstContactPerson(fields);
        this.setSecondContactPerson(fields);
        this.setShippingOptions(fields);
        this.setProofOptions(fields);
        this.setBookOptions(fields);
        this.setBindingOptions(fields);
        this.setCoverOptions(fields);
        this.setCoverFeatureOptions(fields);
        this.setPersonalizationOptions(fields, stamper);
        this.setPageInsertOptions(fields);
        this.setSubmissionOptions(fields);

        // close everything
        stamper.close();
        // stamper.close() has already written the complete PDF into formOutput, which is why
        // toByteArray must come after it. Closing this Commons IO buffer has no effect, so
        // toByteArray still returns the bytes.
        formOutput.close();

        // return the pdf
        return formOutput.toByteArray();
    }

    private void setJobNumber(final AcroFields fields) throws DocumentException, IOException {
        // A null production id becomes an empty field; otherwise the id's string form is written,
        // for example 4711 becomes "4711".
        final String productionId = this.properties.getProductionId() != null
            ? String.valueOf(this.properties.getProductionId())
            : "";
        fields.setField("Job Number", productionId);
    }

    private void setSchool(final AcroFields fields) throws DocumentException, IOException {
        final School school = this.properties.getSchool();
        // A null school blanks each school field instead of skipping them, so any value the
        // template carries in these fields is overwritten.
        fields.setField("Name of school", school != null ? school.getName() : "");
        fields.setField("Phone", school != null ? school.getPhoneNumber() : "");
        fields.setField("Fax", school != null ? school.getFaxNumber() : "");
        // Enrollment and studio name are written only for DORVEVO.
        if (Brand.DORVEVO.equals(this.brand)) {
            // Enrollment is boxed, so a school with no enrollment gives an empty field rather than
            // "null".
            final Integer enrollment = school != null ? school.getEnrollment() : null;
            fields.setField("School Enrollment", enrollment != null ? String.valueOf(enrollment) : "");
            fields.setField("studio name", this.clientName != null ? this.clientName : "");
        }
        // Unlike enrollment and studio name, the last day of school is written for every brand.
        final Date lastDayOfSchool = school != null ? school.getLastDayOfSchool() : null;
        fields.setField("Last Day of School",
                lastDayOfSchool != null ? PRODUCTION_FORM_DATE_FORMAT.format(lastDayOfSchool) : "");
    }

    private void setFirstContactPerson(final AcroFields fields) throws IOException, DocumentException {
        // A null primary contact blanks all four "1" fields. The email value comes from
        // toUnicodeString on the contact's address object.
        final Contact contact = this.properties.getPrimaryContact();
        fields.setField("1st Contact Person", contact != null ? contact.getName() : "");
        fields.setField("1 Work Phone", contact != null ? contact.getWorkPhone() : "");
        fields.setField("1 Cell Phone", contact != null ? contact.getCellPhone() : "");
        fields.setField("EMail", contact != null ? contact.getEmailAddress().toUnicodeString() : "");
    }

    private void setSecondContactPerson(final AcroFields fields) throws IOException, DocumentException {
        // Mirrors setFirstContactPerson but uses the secondary contact and the "2" and "_2" field
        // names. A change to one method usually belongs in both.
        final Contact contact = this.properties.getSecondaryContact();
        fields.setField("2nd Contact Person", contact != null ? contact.getName() : "");
        fields.setField("2 Work Phone", contact != null ? contact.getWorkPhone() : "");
        fields.setField("2 Cell Phone", contact != null ? contact.getCellPhone() : "");
        fields.setField("EMail_2", contact != null ? contact.getEmailAddress().toUnicodeString() : "");
    }

    private void setShippingOptions(final AcroFields fields) throws IOException, DocumentException {
        final Address address = this.properties.getDeliveryAddress();
        // Address and delivery contact are read separately, so "Name" can be filled while the
        // address fields are empty, or the reverse.
        final Contact contact = this.properties.getDeliveryContact();
        final Date date = this.properties.getDesiredDeliveryDate();
        // A null address or an address type outside SCHOOL, STUDIO and RESIDENCE leaves typeValue
        // empty, and "Ship to" is then cleared.
        final AddressType type = address != null ? address.getAddressType() : null;
        String typeValue = "";
        if (AddressType.SCHOOL.equals(type)) {
            typeValue = "School";
        } else if (AddressType.STUDIO.equals(type)) {
            typeValue = "Studio";
        } else if (AddressType.RESIDENCE.equals(type)) {
            typeValue = "Residence";
        }
        fields.setField("Ship to", typeValue);
        fields.setField("Name", contact != null ? contact.getName() : "");
        fields.setField("Address No PO Boxes", address != null ? address.getAddress() : "");
        fields.setField("City", address != null ? address.getCity() : "");
        fields.setField("States", address != null ? address.getState() : "");
        fields.setField("Zip", address != null ? address.getZip() : "");
        fields.setField("Delivery Date", date != null ? PRODUCTION_FORM_DATE_FORMAT.format(date) : "");
    }

    private void setProofOptions(final AcroFields fields) throws IOException, DocumentException {
        final Boolean sendProof = this.properties.getSendProof();
        final Contact contact = this.properties.getProofContact();
        final Address address = this.properties.getProofShippingAddress();
        // The checkbox is set to "On" only when getSendProof is true; null or false writes an
        // empty string, which leaves it unchecked.
        fields.setField("I would like a proof", sendProof != null && sendProof.booleanValue() ? "On" : "");
        fields.setField("SEND PROOF TO Name", contact != null ? contact.getName() : "");
        // The "_2" and "States 2" suffixes keep these proof-address fields apart from the shipping
        // fields of the same meaning; the names must match the template exactly.
        fields.setField("Address No PO Boxes_2", address != null ? address.getAddress() : "");
        fields.setField("City_2", address != null ? address.getCity() : "");
        fields.setField("States 2", address != null ? address.getState() : "");
        fields.setField("Zip_2", address != null ? address.getZip() : "");
    }

    private void setBookOptions(final AcroFields fields) throws IOException, DocumentException {
        final Integer bookQuantity = this.properties.getNumberOfBooks();
        final Integer pageQuantity = this.properties.getNumberOfPages();

        final OutputColorFormat format = this.properties.getBodyColorFormat();
        String formatValue = "";
        // A color format other than COLOR or BLACK_AND_WHITE, or null, leaves "Color of Book"
        // empty.
        if (OutputColorFormat.COLOR.equals(format)) {
            formatValue = "Full Color";
        } else if (OutputColorFormat.BLACK_AND_WHITE.equals(format)) {
            formatValue = "Black and White";
        }

        final PageSize size = this.properties.getPageSize();
        String sizeValue = "";
        String sizeNotes = "";
        // Two sizes have their own labels and empty notes. Any other non-null size gives "Other"
        // with its toString in the notes; for example, a size other than 8.5x11 and 9x12 writes
        // "Other" plus that name. A null size leaves both fields empty.
        if (PageSize._8_5x11_0.equals(size)) {
            sizeValue = "8.5x11";
        } else if (PageSize._9_0x12_0.equals(size)) {
            sizeValue = "9x12";
        } else if (size != null) {
            sizeValue = "Other";
            sizeNotes = size.toString();
        }

        // Book and page counts are written for every brand; null counts become empty strings.
        fields.setField("Approx number of books", bookQuantity != null ? String.valueOf(bookQuantity) : "");
        fields.setField("Approx number of pages", pageQuantity != null ? String.valueOf(pageQuantity) : "");
        // Size and color fields exist only on the DORVEVO template.
        if (Brand.DORVEVO.equals(this.brand)) {
            fields.setField("Size of Book", sizeValue);
            fields.setField("Other Size Notes", sizeNotes);
            fields.setField("Color of Book", formatValue);
        }
        // The STAGES-only checkbox is set with lowercase "on", unlike the "On" used elsewhere.
        if (Brand.STAGES.equals(this.brand)) {
            fields.setField("Created in STAGES", "on");
        }
    }

    private void setBindingOptions(final AcroFields fields) throws IOException, DocumentException {
        final Binding binding = this.properties.getBinding();
        final BoardThickness board = this.properties.getCoverBoardThickness();
        final PaperWeight paper = this.properties.getCoverPaperWeight();

        String bindingValue = "";
        // Two bindings have brand-specific labels. For example, SOFT_PERFECT_BOUND gives "Perfect"
        // under Brand.DORVEVO and "Perfect-Bound" for any other brand, and STANDARD_HARD_COVER
        // gives "Standard HB" or "Hardcover".
        if (Binding.SOFT_SADDLE_STAPLED.equals(binding)) {
            bindingValue = "Saddle";
        } else if (Binding.SOFT_PERFECT_BOUND.equals(binding)) {
            bindingValue = Brand.DORVEVO.equals(this.brand) ? "Perfect" : "Perfect-Bound";
        } else if (Binding.STANDARD_HARD_COVER.equals(binding)) {
            bindingValue = Brand.DORVEVO.equals(this.brand) ? "Standard HB" : "Hardcover";
        } else if (Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {
            bindingValue = "Smyth";
        }
        // A null or unmapped binding writes an empty "Binding" field.
        fields.setField("Binding", bindingValue);

        // Board thickness and paper weight are written only for DORVEVO hard-cover bindings. Any
        // other combination, or a null value, leaves both fields untouched.
        if (Brand.DORVEVO.equals(this.brand) && Binding.STANDARD_HARD_COVER.equals(binding) && BoardThickness._90PT.equals(board)) {
            fields.setField("Standard Hard Cover Board Thickness", "90 pt");
        } else if (Brand.DORVEVO.equals(this.brand) && Binding.STANDARD_HARD_COVER.equals(binding) && BoardThickness._120PT.equals(board)) {
            fields.setField("Standard Hard Cover Board Thickness", "120 pt");
        } else if (Brand.DORVEVO.equals(this.brand) && Binding.SMYTH_SEWN_HARD_COVER.equals(binding) && BoardThickness._90PT.equals(board)) {
            fields.setField("Smyth Hard Cover Board Thickness", "90 pt");
        } else if (Brand.DORVEVO.equals(this.brand) && Binding.SMYTH_SEWN_HARD_COVER.equals(binding) && BoardThickness._120PT.equals(board)) {
            fields.setField("Smyth Hard Cover Board Thickness", "120 pt");
        }
        // The paper-weight chain works independently of the thickness chain above, so one can be
        // written without the other. For example, Brand.DORVEVO with SMYTH_SEWN_HARD_COVER and
        // _100LB writes "100 lb" into the Smyth field and leaves the standard field untouched.
        if (Brand.DORVEVO.equals(this.brand) && Binding.STANDARD_HARD_COVER.equals(binding) && PaperWeight._80LB.equals(paper)) {
            fields.setField("Standard Hard Cover Paper Weight", "80 lb");
        } else if (Brand.DORVEVO.equals(this.brand) && Binding.STANDARD_HARD_COVER.equals(binding) && PaperWeight._100LB.equals(paper)) {
            fields.setField("Standard Hard Cover Paper Weight", "100 lb");
        } else if (Brand.DORVEVO.equals(this.brand) && Binding.SMYTH_SEWN_HARD_COVER.equals(binding) && PaperWeight._80LB.equals(paper)) {
            fields.setField("Smyth Hard Cover Paper Weight", "80 lb");
        } else if (Brand.DORVEVO.equals(this.brand) && Binding.SMYTH_SEWN_HARD_COVER.equals(binding) && PaperWeight._100LB.equals(paper)) {
            fields.setField("Smyth Hard Cover Paper Weight", "100 lb");
        }
    }

    private void setCoverOptions(final AcroFields fields) throws IOException, DocumentException {
        // Cover fields are filled only for Brand.DORVEVO; other brands leave them as the template
        // has them. A null plan, or a plan outside the three handled, also writes nothing.
        if (Brand.DORVEVO.equals(this.brand)) {
            final CoverPlan plan = this.properties.getCoverPlan();
            if (CoverPlan.DORVEVO_CUSTOM.equals(plan)) {
                fields.setField("Cover Information", "Dorvevo Custom Cover");
            } else if (CoverPlan.OTHER_CUSTOM.equals(plan)) {
                fields.setField("Cover Information", "Custom Cover");
            } else if (CoverPlan.OTHER_STOCK.equals(plan)) {
                fields.setField("Cover Information", "Stock Cover");
                // Only OTHER_STOCK reads imprint, design, ink color and spine text; the two custom
                // plans write just the "Cover Information" label.
                final String[] imprint = this.properties.getStockCoverImprint();
                // Takes at most the first three imprint lines. Missing entries or a null array
                // give empty fields, so a two-element array leaves "3rd Line" empty, and entries
                // after the third are ignored.
                fields.setField("1st Line", imprint != null && imprint.length > 0 ? imprint[0] : "");
                fields.setField("2nd Line", imprint != null && imprint.length > 1 ? imprint[1] : "");
                fields.setField("3rd Line", imprint != null && imprint.length > 2 ? imprint[2] : "");
                final String design = this.properties.getStockCoverDesign();
                fields.setField("Stock Cover Selection", design);
                final CoverInkColor color = this.properties.getStockCoverImprintColor();
                // The five plain inks set "Imprint Color" to "Color" and fill "Colored Ink". Gold
                // and silver set "Metallic" and fill "Metallic Ink". A null or any other color
                // falls back to "Black" and fills neither ink field.
                if (CoverInkColor.BLUE.equals(color)) {
                    fields.setField("Imprint Color", "Color");
                    fields.setField("Colored Ink", "Blue");
                } else if (CoverInkColor.GREEN.equals(color)) {
                    fields.setField("Imprint Color", "Color");
                    fields.setField("Colored Ink", "Green");
                } else if (CoverInkColor.RED.equals(color)) {
                    fields.setField("Imprint Color", "Color");
                    fields.setField("Colored Ink", "Red");
                } else if (CoverInkColor.WHITE.equals(color)) {
                    fields.setField("Imprint Color", "Color");
                    fields.setField("Colored Ink", "White");
                } else if (CoverInkColor.YELLOW.equals(color)) {
                    fields.setField("Imprint Color", "Color");
                    fields.setField("Colored Ink", "Yellow");
                } else if (CoverInkColor.GOLD.equals(color)) {
                    fields.setField("Imprint Color", "Metallic");
                    fields.setField("Metallic Ink", "Gold");
                } else if (CoverInkColor.SILVER.equals(color)) {
                    fields.setField("Imprint Color", "Metallic");
                    fields.setField("Metallic Ink", "Silver");
                } else {
                    fields.setField("Imprint Color", "Black");
                }
                // Spine text goes into the field named "available only for books with 80 pages or
                // more 2"; this code checks no page count before writing it.
                fields.setField("available only for books with 80 pages or more 2", this.properties.getSpineText());
            }
        }
    }

    private void setCoverFeatureOptions(final AcroFields fields) throws IOException, DocumentException {
        // Only one of the three feature groups is filled, chosen by getCoverFeature. Other brands,
        // a null feature, or any other feature write nothing here.
        if (Brand.DORVEVO.equals(this.brand)) {
            final CoverFeature feature = this.properties.getCoverFeature();
            if (CoverFeature.CUSTOM_INSIDE_COVER.equals(feature)) {
                String formatValue = "";
                final OutputColorFormat format = this.properties.getCustomInsideCoverColorFormat();
                if (OutputColorFormat.BLACK_AND_WHITE.equals(format)) {
                    // The inside-cover option is "Black White", unlike the "Black and White"
                    // written to the book color field; each string must match its own field's
                    // option.
                    formatValue = "Black White";
                } else if (OutputColorFormat.COLOR.equals(format)) {
                    formatValue = "Full Color";
                }
                String placementValue = "";
                final CustomInsideCoverPlacement placement = this.properties.getCustomInsideCoverPlacement();
                if (CustomInsideCoverPlacement.INSIDE_FRONT_COVER.equals(placement)) {
                    placementValue = "Inside Front";
                } else if (CustomInsideCoverPlacement.INSIDE_BACK_COVER.equals(placement)) {
                    placementValue = "Inside Back";
                } else if (CustomInsideCoverPlacement.INSIDE_BOTH_COVERS.equals(placement)) {
                    placementValue = "Both";
                }
                fields.setField("Print In", formatValue);
                fields.setField("Inside Printing Placement", placementValue);
            } else if (CoverFeature.STOCK_ENDSHEETS.equals(feature)) {
                String designValue = "";
                final StockEndsheetDesign design = this.properties.getStockEndsheetDesign();
                // An endsheet design outside the seven mapped values, or null, writes an empty
                // "Stock Endsheets" field.
                if (StockEndsheetDesign.BLACK.equals(design)) {
                    designValue = "Black";
                } else if (StockEndsheetDesign.FELT_GRAY.equals(design)) {
                    designValue = "Felt Gray";
                } else if (StockEndsheetDesign.FOREST_GREEN.equals(design)) {
                    designValue = "Forest Green";
                } else if (StockEndsheetDesign.GOLDENROD.equals(design)) {
                    designValue = "GoldenRod";
                } else if (StockEndsheetDesign.NAVY_BLUE.equals(design)) {
                    designValue = "Navy Blue";
                } else if (StockEndsheetDesign.RED.equals(design)) {
                    designValue = "Red";
                } else if (StockEndsheetDesign.ROYAL_BLUE.equals(design)) {
                    designValue = "Royal Blue";
                }
                fields.setField("Stock Endsheets", designValue);
            } else if (CoverFeature.CUSTOM_ENDSHEETS.equals(feature)) {
                String formatValue = "";
                final OutputColorFormat format = this.properties.getCustomEndsheetColorFormat();
                // Custom endsheets use the ONE_COLOR, TWO_COLOR and FOUR_COLOR formats; COLOR,
                // BLACK_AND_WHITE or null give an empty "End Sheets Color".
                if (OutputColorFormat.ONE_COLOR.equals(format)) {
                    formatValue = "1-color";
                } else if (OutputColorFormat.TWO_COLOR.equals(format)) {
                    formatValue = "2-color";
                } else if (OutputColorFormat.FOUR_COLOR.equals(format)) {
                    formatValue = "4-color";
                }
                String placementValue = "";
                final CustomEndsheetPlacement placement = this.properties.getCustomEndsheetPlacement();
                // Duplicated artwork maps to "Same" and separate front and back artwork to
                // "Different"; any other placement gives an empty field.
                if (CustomEndsheetPlacement.FRONT_AND_BACK_DUPLICATED.equals(placement)) {
                    placementValue = "Same";
                } else if (CustomEndsheetPlacement.FRONT_AND_BACK.equals(placement)) {
                    placementValue = "Different";
                }
                fields.setField("End Sheets Color", formatValue);
                fields.setField("Endsheet Artwork", placementValue);
            }
        }
    }

    private void setPersonalizationOptions(final AcroFields fields, final PdfStamper stamper) throws IOException, DocumentException {
        final PersonalizationOption option = this.properties.getPersonalizationOption();
        final CoverInkColor color = this.properties.getPersonalizationColor();
        final Integer names = this.properties.getPersonalizationNames();
        final CoverTypestyle typestyle = this.properties.getPersonalizationTypestyle();
        // Any non-null option checks "Personalized", including options that write nothing further.
        if (option != null) {
            fields.setField("Optional Items", "Personalized");
        }
        // Options 1 and 2 write the color's toString and a font code. Options 3 to 5 accept only
        // gold or silver, written in lowercase, and leave the color field unset for any other
        // color. Option 5 writes no font field.
        if (PersonalizationOption.OPTION_1.equals(option)) {
            fields.setField("Color", color != null ? color.toString() : "");
            fields.setField("Option 1 Names", names != null ? String.valueOf(names) : "");
            fields.setField("Font", this.getFontValue(typestyle));
        } else if (PersonalizationOption.OPTION_2.equals(option)) {
            fields.setField("Color 2", color != null ? color.toString() : "");
            fields.setField("Option 2 Names", names != null ? String.valueOf(names) : "");
            fields.setField("Font 2", this.getFontValue(typestyle));
        } else if (PersonalizationOption.OPTION_3.equals(option)) {
            if (CoverInkColor.GOLD.equals(color)) {
                fields.setField("Option 3 Color", "gold");
            } else if (CoverInkColor.SILVER.equals(color)) {
                fields.setField("Option 3 Color", "silver");
            }
            fields.setField("Option 3 Names", names != null ? String.valueOf(names) : "");
            fields.setField("Font 3", this.getFontValue(typestyle));
        } else if (PersonalizationOption.OPTION_4.equals(option)) {
            if (CoverInkColor.GOLD.equals(color)) {
                fields.setField("Option 4 Color", "gold");
            } else if (CoverInkColor.SILVER.equals(color)) {
                fields.setField("Option 4 Color", "silver");
            }
            // The lowercase "names" in the option 4 and 5 field names is how the template spells
            // them; the option 1 to 3 fields use "Names".
            fields.setField("Option 4 names", names != null ? String.valueOf(names) : "");
            fields.setField("Font 4", this.getFontValue(typestyle));
        } else if (PersonalizationOption.OPTION_5.equals(option)) {
            if (CoverInkColor.GOLD.equals(color)) {
                fields.setField("Option 5 Color", "gold");
            } else if (CoverInkColor.SILVER.equals(color)) {
                fields.setField("Option 5 Color", "silver");
            }
            fields.setField("Option 5 names", names != null ? String.valueOf(names) : "");
        }
        // The image is drawn for any brand and independently of the chosen option, whenever image
        // bytes were given.
        if (this.personalizationImage != null) {
            // obtain the position of the location rectangle
            final float[] photograph = fields.getFieldPositions("Location");
            final Rectangle rect = new Rectangle(photograph[1], photograph[2], photograph[3], photograph[4]);
            // load the image
            final Image img = Image.getInstance(this.personalizationImage);
            // scale the image to the rectangle
            img.scaleToFit(rect.getWidth(), rect.getHeight());
            // re-center
            img.setAbsolutePosition(
                photograph[1] + (rect.getWidth() - img.getScaledWidth()) / 2,
                photograph[2] + (rect.getHeight() - img.getScaledHeight()) / 2);
            // add the image
            final PdfContentByte overContent = stamper.getOverContent(2);
            // Over content is drawn above the page's existing content on page 2, counted after any
            // selectPages trimming; this page number is fixed and does not use the page index at
            // photograph[0].
            overContent.addImage(img);
        }
    }

    /**
     * Maps the typestyle to the code each font field expects: PALATINO gives "1", ARIAL_BLACK "2"
     * and COMIC_SANS "3". A null or any other typestyle gives "", which clears the field.
     */
    private String getFontValue(final CoverTypestyle typestyle) {
        String value = "";
        if (CoverTypestyle.PALATINO.equals(typestyle)) {
            value = "1";
        } else if (CoverTypestyle.ARIAL_BLACK.equals(typestyle)) {
            value = "2";
        } else if (CoverTypestyle.COMIC_SANS.equals(typestyle)) {
            value = "3";
        }
        return value;
    }

    private void setPageInsertOptions(final AcroFields fields) throws IOException, DocumentException {
        // stock inserts
        final StockAutographInsert stock = this.properties.getStockAutographInsert();
        // Any non-null stock insert checks the box, but "Set Choice" is written only for sets A
        // and B.
        if (stock != null) {
            fields.setField("Stock Autograph Insert", "On");
        }
        if (StockAutographInsert.STOCK_SET_A.equals(stock)) {
            fields.setField("Set Choice", "Stock Set A");
        } else if (StockAutographInsert.STOCK_SET_B.equals(stock)) {
            fields.setField("Set Choice", "Stock Set B");
        }
        final InsertPlacement autographPlacement = this.properties.getStockAutographInsertPlacement();
        // Autograph placement is written whenever a placement is set, even when no stock insert is
        // chosen; a null or eight-page placement writes nothing.
        if (InsertPlacement.TWO_FRONT_AND_BACK.equals(autographPlacement)) {
            fields.setField("Autograph Placement", "2 Front 2 Back");
        } else if (InsertPlacement.FOUR_CENTER.equals(autographPlacement)) {
            fields.setField("Autograph Placement", "4 Center");
        } else if (InsertPlacement.FOUR_FRONT.equals(autographPlacement)) {
            fields.setField("Autograph Placement", "4 Front");
        } else if (InsertPlacement.FOUR_BACK.equals(autographPlacement)) {
            fields.setField("Autograph Placement", "4 Back");
        }
        // Current events inserts
        final CurrentEventsInsert currentEvents = this.properties.getCurrentEventsInsert();
        // Four-page elementary goes to a brand-specific option field. With a brand that is neither
        // DORVEVO nor STAGES, no branch matches and nothing is written.
        if (CurrentEventsInsert.FOUR_PAGE_ELEMENTARY.equals(currentEvents) && Brand.DORVEVO.equals(this.brand)) {
            fields.setField("Current Events Option", "4 Page Current Events");
            fields.setField("Current Events Choose", "Elementary");
        } else if (CurrentEventsInsert.FOUR_PAGE_ELEMENTARY.equals(currentEvents) && Brand.STAGES.equals(this.brand)) {
            fields.setField("Year in Review Option", "4 Page Current Events");
            fields.setField("Current Events Choose", "Elementary");
        } else if (CurrentEventsInsert.FOUR_PAGE_HIGH_SCHOOL.equals(currentEvents)) {
            fields.setField("Current Events Option", "4 Page Current Events");
            fields.setField("Current Events Choose", "Jr. High");
        } else if (CurrentEventsInsert.EIGHT_PAGE_HIGH_SCHOOL.equals(currentEvents)) {
            fields.setField("Current Events Option", "Deluxe 8 page");
        }
        final InsertPlacement currentEventsPlacement = this.properties.getCurrentEventsInsertPlacement();
        // Four-page placements go to "Current Events 4-Page Placement" for Brand.DORVEVO and to
        // "Year in Review Placement" for Brand.STAGES; for example, FOUR_CENTER under STAGES
        // writes "4 Center" into the latter. Any other brand writes nothing for these four.
        if (InsertPlacement.TWO_FRONT_AND_BACK.equals(currentEventsPlacement) && Brand.DORVEVO.equals(this.brand)) {
            fields.setField("Current Events 4-Page Placement", "2 front 2 back");
        } else if (InsertPlacement.TWO_FRONT_AND_BACK.equals(currentEventsPlacement) && Brand.STAGES.equals(this.brand)) {
            fields.setField("Year in Review Placement", "2 front 2 back");
        } else if (InsertPlacement.FOUR_CENTER.equals(currentEventsPlacement) && Brand.DORVEVO.equals(this.brand)) {
            fields.setField("Current Events 4-Page Placement", "4 Center");
        } else if (InsertPlacement.FOUR_CENTER.equals(currentEventsPlacement) && Brand.STAGES.equals(this.brand)) {
            fields.setField("Year in Review Placement", "4 Center");
        } else if (InsertPlacement.FOUR_FRONT.equals(currentEventsPlacement) && Brand.DORVEVO.equals(this.brand)) {
            fields.setField("Current Events 4-Page Placement", "4 Front");
        } else if (InsertPlacement.FOUR_FRONT.equals(currentEventsPlacement) && Brand.STAGES.equals(this.brand)) {
            fields.setField("Year in Review Placement", "4 Front");
        } else if (InsertPlacement.FOUR_BACK.equals(currentEventsPlacement) && Brand.DORVEVO.equals(this.brand)) {
            fields.setField("Current Events 4-Page Placement", "4 Back");
        } else if (InsertPlacement.FOUR_BACK.equals(currentEventsPlacement) && Brand.STAGES.equals(this.brand)) {
            fields.setField("Year in Review Placement", "4 Back");
        } else if (InsertPlacement.FOUR_FRONT_AND_BACK.equals(currentEventsPlacement)) {
            fields.setField("Current Events 8-Page Placement", "4 front 4 back");
        } else if (InsertPlacement.EIGHT_CENTER.equals(currentEventsPlacement)) {
            fields.setField("Current Events 8-Page Placement", "8 Center");
        } else if (InsertPlacement.EIGHT_FRONT.equals(currentEventsPlacement)) {
            fields.setField("Current Events 8-Page Placement", "8 Front");
        } else if (InsertPlacement.EIGHT_BACK.equals(currentEventsPlacement)) {
            fields.setField("Current Events 8-Page Placement", "8 Back");
        }
    }

    private void setSubmissionOptions(final AcroFields fields) throws IOException, DocumentException {
        final String notes = this.properties.getSpecialInstructions();
        // Null special instructions clear "Notes 2" rather than leaving the template text.
        fields.setField("Notes 2", notes != null ? notes : "");
        final Boolean mediaMailer = this.properties.getMediaMailerEnclosed();
        // Each checkbox is "On" only when its flag is true; null or false writes an empty value.
        fields.setField("Enclosed mailer", mediaMailer != null && mediaMailer.booleanValue() ? "On" : "");
        final Boolean returnMedia = this.properties.getReturnMediaByMail();
        fields.setField("additional charge", returnMedia != null && returnMedia.booleanValue() ? "On" : "");

        // For Brand.STAGES, "Do not return" is checked only when neither flag is true. The null
        // checks come first, so unboxing never sees null; for example, mailer true with return
        // null leaves it unchecked.
        if (Brand.STAGES.equals(this.brand) && (mediaMailer == null || !mediaMailer) && (returnMedia == null || !returnMedia)) {
            fields.setField("Do not return", "On");
        }

        final Contact submitter = this.properties.getSubmitter();
        fields.setField("Signature-2", submitter != null ? submitter.getName() : "");
        fields.setField("Title", submitter != null ? submitter.getTitle() : "");
        final Date submitted = this.properties.getSubmitted();
        fields.setField("Date_2", submitted != null ? PRODUCTION_FORM_DATE_FORMAT.format(submitted) : "");
        // The low-resolution checkbox is set for every brand, regardless of the properties.
        fields.setField("low resolution image", "On");

        if (Brand.STAGES.equals(this.brand)) {
            // Check and invoice are two choices of the single "Payment Option" field, while
            // purchase order and credit card each check their own box; a null method sets none of
            // them.
            final PaymentMethod pm = this.properties.getPaymentMethod();
            if (PaymentMethod.CHECK.equals(pm)) {
                fields.setField("Payment Option", "Check");
            } else if (PaymentMethod.SEND_INVOICE.equals(pm)) {
                fields.setField("Payment Option", "Send Invoice");
            } else if (PaymentMethod.PURCHASE_ORDER.equals(pm)) {
                fields.setField("Purchase Order Number", "On");
            } else if (PaymentMethod.CREDIT_CARD.equals(pm)) {
                fields.setField("Credit Card", "On");
            }
            // The purchase order number is written whatever payment method was chosen.
            fields.setField("Order Number", this.properties.getPurchaseOrderNumber());

            fields.setField("exported book", "On");
        }

        // Brand.DORVEVO marks its own export checkbox, while Brand.STAGES sets "exported book"
        // above.
        if (Brand.DORVEVO.equals(this.brand)) {
            fields.setField("exported book as PDF", "On");
        }
    }

}
