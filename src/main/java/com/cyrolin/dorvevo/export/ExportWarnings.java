package com.cyrolin.dorvevo.export;

import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.cyrolin.dorvevo.comparison.ExportStatusComparator;
import com.cyrolin.dorvevo.enumerations.ExportStatus;

import java.util.Collections;
import java.util.SortedSet;

/**
 * Captures problems and status changes occurring during an export process in a map which keeps the highest criticality
 * warning message at the top of its sorted list, and can retrieve individual messages based on their status. The highest status is also
 * directly available.
 *
 */
public class ExportWarnings
{
	/**
	 * Keys are ordered by the reversed status comparator, so the most critical status comes first.
	 * Each status holds a sorted set of messages.
	 */
	private final TreeMultimap<ExportStatus, String> messages;
	
	public ExportWarnings()
	{
		messages = TreeMultimap.create(
			Collections.reverseOrder(
				new ExportStatusComparator()
			), 
			Ordering.natural()
		);
	}
	
	public void add(final ExportStatus status, final String message)
	{
		// Adding the same status and message twice keeps a single entry.
		messages.put(status, message);
	}
	
	public ExportStatus getStatus()
	{
		final SortedSet<ExportStatus> keySet = messages.keySet();
		
		// With no messages recorded, the status defaults to OK.
		return (keySet != null && keySet.size()>0) ? keySet.first() : ExportStatus.OK;
	}
	
	public SortedSet<ExportStatus> getStatuses()
	{
		SortedSet<ExportStatus> statuses = messages.keySet();
		// The empty case returns a new set holding only OK, ordered like the keys, so changes to
		// it never reach the map. Otherwise the live key view is returned.
		if(statuses == null || statuses.size()==0)
		{
			statuses = Sets.newTreeSet(messages.keyComparator());
			statuses.add(ExportStatus.OK);
		}
		
		return statuses;
	}
	
	public Iterable<String> getMessages(final ExportStatus status)
	{
		// A status with no messages yields an empty collection, not null.
		return messages.get(status);
	}

	@Override
    public int hashCode()
    {
	    final int prime = 31;
	    int result = 1;
	    // Multimap hashing depends only on the entries, so it agrees with the entry-wise equals
	    // below.
	    result = prime * result + ((messages == null) ? 0 : messages.hashCode());
	    return result;
    }

	@Override
    public boolean equals(Object obj)
    {
	    if (this == obj)
		    return true;
	    if (obj == null)
		    return false;
	    if (getClass() != obj.getClass())
		    return false;
	    ExportWarnings other = (ExportWarnings) obj;
	    if (messages == null)
	    {
		    if (other.messages != null)
			    return false;
	    }
	    else
	    {
	    	// Equal sizes, and every entry here also present there, means both hold the same
	    	// entries, since neither can hold duplicates.
	    	if (other.messages == null || messages.size() != other.messages.size())
	    		return false;
	    	// Every entry must also be present in the other map
	    	for(ExportStatus status: messages.keySet())
	    	{
	    		for(String message: messages.get(status))
	    		{
	    			if(!other.messages.containsEntry(status, message))
	    			{
	    				return false;
	    			}
	    		}
	    	}
	    }
	    return true;
    }
}
