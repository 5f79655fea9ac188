/*
 * Asks the user for a group name and makes sure a Tag with that name is related to the Category
 * named after this action's picture role. It first finds tags by name, then collects the tags
 * already related to the role's categories. Depending on what it finds, it creates a new tag,
 * links an existing same-named tag to the role's category, or returns the tag that is already
 * linked. The action is enabled whenever a document is current.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.base.Strings;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class CreatePictureGroupAction extends AbstractAction implements PropertyChangeListener
{
	/**
	 * Fixed at construction; actionPerformed always passes this role, and its name selects the
	 * Category.
	 */
	private PictureRole role;
	private Frame parent;
	private ApplicationModel appModel;

	public CreatePictureGroupAction(
		final String text,
		final ImageIcon icon,
		final String description,
		final Frame parent,
		final ApplicationModel appModel,
		final PictureRole picRole)
	{
		super(text, icon);
		this.parent = parent;
		this.appModel = appModel;
		putValue(Action.SHORT_DESCRIPTION, description);
		this.role = picRole;
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		executeAction(role);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Enable or disable create button when a document is opened or closed
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			this.setEnabled(event.getNewValue() != null);
		}
	}

	public void executeAction(PictureRole role)
	{
		String groupName = null;
		groupName = JOptionPane.showInputDialog(parent, "Enter a name for the group.",
			"Create a New Group", JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog returns null, and an empty name creates nothing.
		if(!Strings.isNullOrEmpty(groupName))
		{
			executeAction(role, groupName);
		}
	}

	private Tag executeAction(PictureRole role, String groupName)
	{
		boolean alreadyExists = false;
		Tag exactTag = null;
		DataStore dataStore = appModel.getCurrentDataStore();

		Map<String, Object> tagMap = new HashMap<String, Object>();
		tagMap.put("name_property", groupName);
		List<Tag> matchingTagList = dataStore.list(Tag.class, tagMap);
		List<Tag> tags = new LinkedList<Tag>();

		Map<String, Object> props = new HashMap<String, Object>();
		props.put("name_property", role.name());
		// Gathers every Tag that has a parent relation to a Category whose name equals the role's
		// enum name.
		for(Category c : dataStore.list(Category.class, props))
		{
			tags.addAll(dataStore.listParentRelations(c, Tag.class));
		}

		if(matchingTagList.size() > 0)
		{
			for(Tag matchingTag : matchingTagList)
			{
				for(Tag tag : tags)
				{
					// Matches by handle, not by name. If several same-named tags are already
					// linked, the one found last stays in exactTag.
					if(tag.getHandle().equals(matchingTag.getHandle()))
					{
						exactTag = tag;
						alreadyExists = true;
					}
				}
			}
		}

		Map<String, Object> categoryMap = new HashMap<String, Object>();
		categoryMap.put("name_property", role.name());
		// Expects at least one Category with the role's name; with none, get(0) throws
		// IndexOutOfBoundsException.
		Category category = dataStore.list(Category.class, categoryMap).get(0);

		// If the group doesn't exist, create it
		if(!alreadyExists && matchingTagList.size() == 0)
		{
			// The new tag's handle pairs the store's handle with a random UUID.
			Tag newTag = dataStore.put(new Tag(new ResourceHandle(dataStore.getHandle(), UUID.randomUUID()), groupName));
			dataStore.putRelation(newTag, category);
			return newTag;
		}
		// If a matching tag was found in a different category, use this category
		// instead
		else if(!alreadyExists && matchingTagList.size() > 0)
		{
			// Only the first same-named tag gains the relation; any other tags with that name are
			// left untouched.
			Tag matchingTag = matchingTagList.get(0);
			dataStore.putRelation(matchingTag, category);
			return matchingTag;
		}
		else
		{
			return exactTag;
		}
	}

	public String getPicRoleName()
	{
		return role.name();
	}
}
