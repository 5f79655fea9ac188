package net.dorvevo.submission;

import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.ResourceHandle;

/**
 * Filter uses a {@link BoxContainer} to filter a resource collection<br/>
 * by matching a resource handle.
 */
public class PartnerFilter implements Predicate<BoxContainer> {

	private ResourceHandle partnerHandle;
	
	public PartnerFilter(final ResourceHandle partnerHandle) {
		this.partnerHandle = partnerHandle;
	}
	
	@Override
	public boolean apply(final BoxContainer container) {
		// A null handle or a null container never matches, so a filter built with a null handle
		// rejects everything.
		return partnerHandle != null && container != null && partnerHandle.equals(container.getHandle());
	}
}
