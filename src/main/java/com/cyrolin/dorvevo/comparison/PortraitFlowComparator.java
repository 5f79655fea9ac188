/*
 * Orders people for a portrait flow, first by role group and then by name through
 * PersonComparator. Students, teachers and the assistant-or-staff group are placed relative to
 * each other by the two StaffPosition settings given at construction. When two people fall in the
 * same group, the name order decides.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.resources.Person;

import java.util.Comparator;

public class PortraitFlowComparator implements Comparator<Person>
{
	/**
	 * compareType calls equals on both positions, so both must be non-null before any comparison
	 * between different role groups.
	 */
	private StaffPosition   teacherPosition = null;
	private StaffPosition   assistantPosition = null;
	private PersonComparator comparator = new PersonComparator();

	public PortraitFlowComparator(final StaffPosition teacherPosition,
			                      final StaffPosition staffPosition)
	{
		this.teacherPosition = teacherPosition;
		// The second constructor argument is stored as assistantPosition and governs both the
		// ASSISTANT and STAFF roles.
		this.assistantPosition = staffPosition;
	}

	@Override
	public int compare(final Person first, final Person second)
	{
		int comparison = compareType(first, second);
		if (comparison == 0)
		{
			comparison = this.comparator.compare(first, second);
		}
		return comparison;
	}

	private int compareType(final Person first, final Person second)
	{
		int comparison = 0;

		final PersonRole firstType = first.getRole();
		final PersonRole secondType = second.getRole();

		switch (firstType)
		{
			case STUDENT:
				switch (secondType)
				{
				case STUDENT:
					comparison = 0;
					break;
				case TEACHER:
					// A teacher position of LAST puts the student first (-1); any other value puts
					// the teacher before the student.
					if (this.teacherPosition.equals(StaffPosition.LAST))
					{
						comparison = -1;
					}
					else
					{
						comparison = 1;
					}
					break;
				case ASSISTANT:
				case STAFF:
					if (this.assistantPosition.equals(StaffPosition.LAST))
					{
						comparison = -1;
					}
					else
					{
						comparison = 1;
					}
					break;
				default:
					break;
				}
				break;
			case TEACHER:
				switch (secondType)
				{
				case STUDENT:
					if (this.teacherPosition.equals(StaffPosition.LAST))
					{
						comparison = 1;
					}
					else
					{
						comparison = -1;
					}
					break;
				case TEACHER:
					comparison = 0;
					break;
				case ASSISTANT:
				case STAFF:
					// When both settings are equal, neither is consulted further. For example,
					// with both LAST this branch gives -1 and the mirrored assistant branch gives
					// 1, so teachers still lead.
					if (this.teacherPosition.equals(this.assistantPosition))
					{
						comparison = -1; // Teachers always first before staff.
					}
					else if (this.teacherPosition.equals(StaffPosition.LAST))
					{
						comparison = 1;
					}
					else
					{
						comparison = -1;
					}
					break;
				default:
					break;
				}
				break;
			case ASSISTANT:
			case STAFF:
				switch (secondType)
				{
				case STUDENT:
					if (this.assistantPosition.equals(StaffPosition.LAST))
					{
						comparison = 1;
					}
					else
					{
						comparison = -1;
					}
					break;
				case TEACHER:
					if (this.assistantPosition.equals(this.teacherPosition))
					{
						comparison = 1;
					}
					else if (this.assistantPosition.equals(StaffPosition.LAST))
					{
						comparison = 1;
					}
					else
					{
						comparison = -1;
					}
					break;
				case ASSISTANT:
				case STAFF:
					comparison = 0;
					break;
				default:
					break;
				}
				break;
			// A role outside the listed cases leaves the comparison at 0, so the name order
			// decides.
			default:
				break;
		}

		return comparison;
	}

}
