/*
 * Runs as a background SwingTask. doInBackground opens the cover production form, turns on
 * flattening, then fills fields through a fixed sequence of private setters, each reading from the
 * ExportProperties given at construction and writing text into named AcroFields. Missing values
 * are mostly written as empty strings rather than null. Enum choices are mapped to the fixed
 * phrases the form expects, and an unmatched value leaves the field either unset or blank,
 * depending on the setter. The stamper must be closed before the bytes are read, because closing
 * is what writes the stamped document into the output stream.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverFeature;
import com.cyrolin.dorvevo.enumerations.CustomInsideCoverPlacement;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.enumerations.StockEndsheetDesign;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.InternetAddress;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Fills the DORVEVO cover production PDF form from the export properties and returns the flattened
 * PDF as bytes. The DORVEVO form is used whatever the brand of the book.
 */
public class CoverEnvelopeStampTask extends SwingTask<byte[], Void> {

	/**
	 * Formats the submission date as two-digit month, two-digit day and four-digit year joined by
	 * hyphens, and is shared by every instance of the class.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat( "MM-dd-yyyy" );

	private final DorveVoResources resources;
	private final ExportProperties properties;
	private final Cover cover;
	/**
	 * Page count taken from sign-up data. It may be null, in which case setBookOptions falls back
	 * to the export's own page count.
	 */
	private final Integer signupPageCount;

	public CoverEnvelopeStampTask( DorveVoResources resources,
			ExportProperties properties,
			Cover cover,
			Integer signupPageCount )
	{
		this.resources = Preconditions.checkNotNull( resources );
		this.properties = Preconditions.checkNotNull( properties );
		this.cover = Preconditions.checkNotNull( cover );
		this.signupPageCount = signupPageCount;
	}

	@Override
	protected byte[] doInBackground() throws Exception {
		final InputStream input = resources.getCoverProductionFormAsStream( Brand.DORVEVO );
		final PdfReader reader = new PdfReader( input );

		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final PdfStamper stamper = new PdfStamper( reader, output );

		// Flattening turns the filled fields into fixed page content when the stamper closes, so
		// the returned PDF is no longer an editable form.
		stamper.setFormFlattening( true );
		final AcroFields acro = stamper.getAcroFields();

		// Each setter writes its own distinct set of field names, so the order of the calls below
		// does not change the result.
		setJobNumber( acro );
		setSchool( acro );
		setFirstContactPerson( acro );

		setBindingOptions( acro );
		setBookOptions( acro );
		setProofOptions( acro );
		setCoverFeatureOptions( acro );
		setSubmissionOptions( acro );

		// Closing the stamper writes the flattened PDF into output, and reading the bytes before
		// this would give an incomplete document.
		stamper.close();
		output.close();

		return output.toByteArray();
	}

	private void setJobNumber( AcroFields acro ) throws IOException, DocumentException {
		final Integer productionId = properties.getProductionId();
		// A null production id gives an empty field, while an id of 1234 gives the text "1234".
		final String productionIdValue = productionId != null ? String.valueOf( productionId ) : "";
		acro.setField( "Job Number", productionIdValue );
	}

	private void setSchool( AcroFields acro ) throws IOException, DocumentException {
		final School school = properties.getSchool();
		String schoolName = "";
		if( school != null ) {
			schoolName = school.getName();
		}

		// Covers both a missing school and a school whose name is null.
		if( schoolName == null ) {
			schoolName = "";
		}

		acro.setField( "School Name", schoolName );
	}

	private void setFirstContactPerson( AcroFields acro ) throws IOException, DocumentException {
		final Contact contact = properties.getPrimaryContact();

		// Each part is null-checked separately, so a contact with a name but no work phone fills
		// the name and leaves the phone blank.
		final String name = contact != null ? contact.getName() : null;
		final String workPhone = contact != null ? contact.getWorkPhone() : null;
		final InternetAddress email = contact != null ? contact.getEmailAddress() : null;
		// toUnicodeString gives the address, including any personal name, as readable Unicode text
		// rather than its encoded form.
		final String emailValue = email != null ? email.toUnicodeString() : "";
		acro.setField( "Contact Name", name != null ? name : "" );
		acro.setField( "Contact Phone", workPhone != null ? workPhone : "" );
		acro.setField( "Contact Email", emailValue );
	}

	private void setBindingOptions( AcroFields acro ) throws IOException, DocumentException {
		final Binding binding = properties.getBinding();
		final BoardThickness boardThickness = properties.getCoverBoardThickness();
		final PaperWeight paperWeight = properties.getCoverPaperWeight();

		// Only the two hard cover bindings set the board and paper fields. A soft binding leaves
		// them untouched, and a null or unlisted binding also leaves BookBinding unset.
		if( Binding.SOFT_SADDLE_STAPLED.equals( binding ) ) {
			acro.setField( "BookBinding", "soft saddle-stapled" );
		}
		else if( Binding.SOFT_PERFECT_BOUND.equals( binding ) ) {
			acro.setField( "BookBinding", "soft perfect bound" );
		}
		else if( Binding.STANDARD_HARD_COVER.equals( binding ) ) {
			acro.setField( "BookBinding", "standard hard cover" );
			// Writes "on" to mark the board and paper option, which only the hard cover bindings
			// use.
			acro.setField( "Board and Paper Option", "on" );
			final String boardThicknessValue = getBoardThicknessValue( boardThickness );
			final String paperWeightValue = getPaperWeightValue( paperWeight );
			acro.setField( "Board Thickness", boardThicknessValue );
			acro.setField( "Paper Weight", paperWeightValue );
		}
		else if( Binding.SMYTH_SEWN_HARD_COVER.equals( binding ) ) {
			acro.setField( "BookBinding", "smyth sewn hard cover" );
			acro.setField( "Board and Paper Option", "on" );
			final String boardThicknessValue = getBoardThicknessValue( boardThickness );
			final String paperWeightValue = getPaperWeightValue( paperWeight );
			acro.setField( "Board Thickness", boardThicknessValue );
			acro.setField( "Paper Weight", paperWeightValue );
		}
	}

	/**
	 * Maps the two known thicknesses to the form's wording. Any other value, including null, gives
	 * an empty string, so the field is written blank rather than left as it was.
	 */
	private String getBoardThicknessValue( BoardThickness boardThickness ) {
		String boardThicknessValue = "";

		if( BoardThickness._90PT.equals( boardThickness ) ) {
			boardThicknessValue = "90 pt";
		}
		else if( BoardThickness._120PT.equals( boardThickness ) ) {
			boardThicknessValue = "120 pt";
		}

		return boardThicknessValue;
	}

	/**
	 * Same mapping rule as the board thickness: only the two listed weights give text, and
	 * anything else gives an empty string.
	 */
	private String getPaperWeightValue( PaperWeight paperWeight ) {
		String paperWeightValue = "";

		if( PaperWeight._80LB.equals( paperWeight ) ) {
			paperWeightValue = "80 lb";
		}
		else if( PaperWeight._100LB.equals( paperWeight ) ) {
			paperWeightValue = "100 lb";
		}

		return paperWeightValue;
	}

	private void setBookOptions( AcroFields acro ) throws IOException, DocumentException {
		// The export's own page count is used only for an interior export and is ignored for a
		// cover export.
		final Integer exportPageCount = BookSection.INTERIOR.equals( properties.getBookSection() ) ? properties.getNumberOfPages() : null;
		// The sign-up count takes precedence: with signupPageCount 48 and a 40-page interior
		// export the form shows 48. With no sign-up count it shows 40, and a cover export with no
		// sign-up count leaves Page Count unset.
		final Integer bookPageCount = signupPageCount != null ? signupPageCount : exportPageCount;
		if( bookPageCount != null ) {
			acro.setField( "Page Count", String.valueOf( bookPageCount ) );
		}

		final OutputColorFormat coverColorFormat = properties.getCoverColorFormat();
		if( OutputColorFormat.BLACK_AND_WHITE.equals( coverColorFormat ) ) {
			acro.setField( "Cover Color", "black and white" );
		}
		else if( OutputColorFormat.COLOR.equals( coverColorFormat ) ) {
			acro.setField( "Cover Color", "full-color" );
		}

		final PageSize pageSize = properties.getPageSize();
		// Only the two listed sizes are written, and any other size leaves Book Size unset.
		if( PageSize._8_5x11_0.equals( pageSize ) ) {
			acro.setField( "Book Size", "8.5x11" );
		}
		else if( PageSize._9_0x12_0.equals( pageSize ) ) {
			acro.setField( "Book Size", "9x12" );
		}

		// The low resolution approval field is always set to 'yes'.
		acro.setField( "Low Res Approval", "yes" );
	}

	private void setCoverFeatureOptions( AcroFields acro ) throws IOException, DocumentException {
		final CoverFeature coverFeature = properties.getCoverFeature();
		// At most one branch applies, and each writes only its own group of fields. For example,
		// choosing stock endsheets leaves the inside cover color and placement fields unset.
		if( CoverFeature.CUSTOM_INSIDE_COVER.equals( coverFeature ) ) {
			final OutputColorFormat customInsideCoverColorFormat = properties.getCustomInsideCoverColorFormat();
			if( OutputColorFormat.BLACK_AND_WHITE.equals( customInsideCoverColorFormat ) ) {
				acro.setField( "Printing color choice", "black and white" );
			}
			else if( OutputColorFormat.COLOR.equals( customInsideCoverColorFormat ) ) {
				acro.setField( "Printing color choice", "full-color" );
			}

			final CustomInsideCoverPlacement customInsideCoverPlacement = properties.getCustomInsideCoverPlacement();
			if( CustomInsideCoverPlacement.INSIDE_BACK_COVER.equals( customInsideCoverPlacement ) ) {
				acro.setField( "Placement choice", "inside back" );
			}
			else if( CustomInsideCoverPlacement.INSIDE_BOTH_COVERS.equals( customInsideCoverPlacement ) ) {
				acro.setField( "Placement choice", "inside both" );
			}
			else if( CustomInsideCoverPlacement.INSIDE_FRONT_COVER.equals( customInsideCoverPlacement ) ) {
				acro.setField( "Placement choice", "inside front" );
			}
		}
		else if( CoverFeature.STOCK_ENDSHEETS.equals( coverFeature ) ) {
			acro.setField( "Endsheet Header", "stock" );
			final StockEndsheetDesign stockEndsheetDesign = properties.getStockEndsheetDesign();
			if( StockEndsheetDesign.BLACK.equals( stockEndsheetDesign ) ) {
				acro.setField( "Color Endsheet", "black" );
			}
			else if( StockEndsheetDesign.FELT_GRAY.equals( stockEndsheetDesign ) ) {
				acro.setField( "Color Endsheet", "felt gray" );
			}
			else if( StockEndsheetDesign.FOREST_GREEN.equals( stockEndsheetDesign ) ) {
				acro.setField( "Color Endsheet", "forest green" );
			}
			else if( StockEndsheetDesign.GOLDENROD.equals( stockEndsheetDesign ) ) {
				acro.setField( "Color Endsheet", "goldenrod" );
			}
			else if( StockEndsheetDesign.NAVY_BLUE.equals( stockEndsheetDesign ) ) {
				acro.setField( "Color Endsheet", "navy blue" );
			}
			else if( StockEndsheetDesign.RED.equals( stockEndsheetDesign ) ) {
				acro.setField( "Color Endsheet", "red" );
			}
			else if( StockEndsheetDesign.ROYAL_BLUE.equals( stockEndsheetDesign ) ) {
				acro.setField( "Color Endsheet", "royal blue" );
			}
		}
		else if( CoverFeature.CUSTOM_ENDSHEETS.equals( coverFeature ) ) {
			acro.setField( "Endsheet Header", "custom" );
			final OutputColorFormat customEndsheetColorFormat = properties.getCustomEndsheetColorFormat();
			if( OutputColorFormat.ONE_COLOR.equals( customEndsheetColorFormat ) ) {
				acro.setField( "Custom Endsheet", "one-color" );
			}
			else if( OutputColorFormat.TWO_COLOR.equals( customEndsheetColorFormat ) ) {
				acro.setField( "Custom Endsheet", "two-color" );
			}
			else if( OutputColorFormat.FOUR_COLOR.equals( customEndsheetColorFormat ) ) {
				// FOUR_COLOR is reported to the form with the same "full-color" wording used for
				// the cover color.
				acro.setField( "Custom Endsheet", "full-color" );
			}
		}
	}

	private void setProofOptions( AcroFields acro ) throws IOException, DocumentException {
		final Contact proofContact = properties.getProofContact();
		final Address shippingAddress = properties.getProofShippingAddress();
		final Boolean sendProofValue = properties.getSendProof();

		// Each proof field falls back to an empty string both when the whole contact or address is
		// missing and when only that single part is null.
		final String name = proofContact != null ? proofContact.getName() : "";
		acro.setField( "Name", name != null ? name : "" );
		final String addressValue = shippingAddress != null ? shippingAddress.getAddress() : "";
		acro.setField( "Address", addressValue != null ? addressValue : "" );
		final String cityValue = shippingAddress != null ? shippingAddress.getCity() : "";
		acro.setField( "City", cityValue != null ? cityValue : "" );
		final String stateValue = shippingAddress != null ? shippingAddress.getState() : "";
		acro.setField( "States", stateValue != null ? stateValue : "" );
		final String zipValue = shippingAddress != null ? shippingAddress.getZip() : "";
		acro.setField( "Zip", zipValue != null ? zipValue : "" );

		// Only an explicit false writes "no", while true or a missing value writes an empty
		// string.
		final String waiveProof = sendProofValue != null && !sendProofValue ? "no" : "";
		acro.setField( "Waive Proof", waiveProof );
	}

	private void setSubmissionOptions( AcroFields acro ) throws IOException, DocumentException {
		final Contact submitter = properties.getSubmitter();
		final String submitterName = submitter != null ? submitter.getName() : "";
		final String title = submitter != null ? submitter.getTitle() : "";
		final Date submittedDate = properties.getSubmitted();
		// A missing submission date leaves the Date field blank.
		final String submittedDateValue = submittedDate != null ? DATE_FORMAT.format( submittedDate ) : "";

		final String specialInstructions = properties.getSpecialInstructions();

		// The submitter's name is what fills the Signature field.
		acro.setField( "Signature", submitterName != null ? submitterName : "" );
		acro.setField( "Date", submittedDateValue );
		acro.setField( "Title", title != null ? title : "" );
		acro.setField( "SPECIAL INSTRUCTIONS", specialInstructions != null ? specialInstructions : "" );
	}

}
