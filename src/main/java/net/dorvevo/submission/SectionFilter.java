package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.workflow.BookSection;

/**
 * This class will filter out all {@link ExportProperties} objects that don't match the {@link BookSection} passed to it.
 * 
 */
public class SectionFilter implements Predicate<ExportProperties> {
	private final BookSection section;
	
	/**
	 * Constructs this SectionFilter.
	 * 
	 * @param section The {@link BookSection} to filter.
	 */
	public SectionFilter(BookSection section) {
		// A null section is rejected here, so apply never dereferences a null section.
		this.section = Preconditions.checkNotNull(section);
	}
	
	/**
	 * Returns true if the {@link ExportProperties} are for the {@link BookSection} passed to the constructor.
	 */
	@Override
	public boolean apply(ExportProperties properties) {
		// A null properties object yields false. Calling equals on the section means a null book
		// section also yields false.
		return properties != null && this.section.equals(properties.getBookSection());
	}
}
