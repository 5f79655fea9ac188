/*
 * Mutable record of one job: its yearbook plan, application version, owning studio, activation
 * code and the dates it was activated, deactivated and archived. The short constructor delegates
 * to the full one with application version 13 and all three dates null, so a job built that way
 * starts with none of those dates set. Only the yearbook plan is null-checked, and only in the
 * public constructors. Its setter and every other field accept null.
 */
package com.cyrolin.dorvevo.admin;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;

import java.util.Date;
import java.util.UUID;

public class Job
{
	private int            id;
	private YearbookPlan   yearbookPlan;
	private int            applicationVersion;
	private Studio         studio;
	private UUID           activationCode;
	private Date           activated;
	private Date           deactivated;
	private Date           archived;

	/**
	 * The private no-argument constructor leaves every field at its default, so yearbookPlan is
	 * null on an instance built this way despite the check in the public constructors.
	 */
	@SuppressWarnings("unused")
	private Job()
	{
	}

	public Job(final int               id,
			   final YearbookPlan      yearbookPlan,
			   final Studio            studio,
			   final UUID              activationCode)
	{
		this(id,
			 yearbookPlan,
			 13, // default application version
			 studio,
			 activationCode,
			 null,
			 null,
			 null);
	}

	public Job(final int               id,
			   final YearbookPlan      yearbookPlan,
			   final int               applicationVersion,
			   final Studio            studio,
			   final UUID              activationCode,
			   final Date              activated,
			   final Date              deactivated,
			   final Date              archived)
	{
		this.id = id;
		// checkNotNull returns its argument, so the check and the assignment happen in one step,
		// and a null plan throws NullPointerException before the constructor can return.
		this.yearbookPlan = Preconditions.checkNotNull(yearbookPlan);
		this.applicationVersion = applicationVersion;
		this.studio = studio;
		this.activationCode = activationCode;
		this.activated = activated;
		this.deactivated = deactivated;
		this.archived = archived;
	}

	public int getId()
	{
		return this.id;
	}
	public void setId(final int id)
	{
		this.id = id;
	}

	public YearbookPlan getYearbookPlan()
	{
		return this.yearbookPlan;
	}
	public void setYearbookPlan(final YearbookPlan yearbookPlan)
	{
		this.yearbookPlan = yearbookPlan;
	}

	public int getApplicationVersion()
	{
		return this.applicationVersion;
	}
	public void setApplicationVersion(final int applicationVersion)
	{
		this.applicationVersion = applicationVersion;
	}

	public Studio getStudio()
	{
		return this.studio;
	}
	public void setStudio(final Studio studio)
	{
		this.studio = studio;
	}

	public UUID getActivationCode()
	{
		return this.activationCode;
	}
	public void setActivationCode(final UUID activationCode)
	{
		this.activationCode = activationCode;
	}

	public Date getActivated()
	{
		return this.activated;
	}
	public void setActivated(final Date activated)
	{
		this.activated = activated;
	}

	public Date getDeactivated()
	{
		return this.deactivated;
	}
	public void setDeactivated(final Date deactivated)
	{
		this.deactivated = deactivated;
	}

	public Date getArchived()
	{
		return this.archived;
	}
	public void setArchived(final Date archived)
	{
		this.archived = archived;
	}

}
