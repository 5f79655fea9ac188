/*
 * Asks the user for a group name and makes sure a Tag with that name is related to a Category
 * named "Template". It lists the tags with that name and the tags already under "Template"
 * categories. If no tag has the name, it creates one and links it to the category. If the name
 * exists only outside the category, it links the first such tag instead. If the tag is already
 * under the category, nothing changes.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.base.Strings;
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

public class CreateTemplateGroupAction extends AbstractAction implements PropertyChangeListener
{
	private Frame parent;
	private ApplicationModel appModel;

	public CreateTemplateGroupAction(
		final String text,
		final ImageIcon icon,
		final String description,
		final Frame parent,
		final ApplicationModel appModel)
	{
		super(text, icon);
		this.parent = parent;
		this.appModel = appModel;
		putValue(Action.SHORT_DESCRIPTION, description);
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String groupName = null;
		groupName = JOptionPane.showInputDialog(parent, "Enter a name for the group.",
			"Create a New Group", JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog yields null, and an empty name does nothing.
		if(!Strings.isNullOrEmpty(groupName))
		{
			boolean alreadyExists = false;
			DataStore dataStore = appModel.getCurrentDataStore();

			Map<String, Object> tagMap = new HashMap<String, Object>();
			tagMap.put("name_property", groupName);
			List<Tag> matchingTagList = dataStore.list(Tag.class, tagMap);
			List<Tag> tags = new LinkedList<Tag>();

			Map<String, Object> props = new HashMap<String, Object>();
			props.put("name_property", "Template");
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
						// Matches on handle; a name match alone does not count as already
						// existing.
						if(tag.getHandle().equals(matchingTag.getHandle()))
						{
							alreadyExists = true;
						}
					}
				}
			}

			Map<String, Object> categoryMap = new HashMap<String, Object>();
			categoryMap.put("name_property", "Template");
			// Expects at least one Category named "Template"; with none, get(0) throws
			// IndexOutOfBoundsException.
			Category category = dataStore.list(Category.class, categoryMap).get(0);

			// If the group doesn't exist, create it
			if(!alreadyExists && matchingTagList.size() == 0)
			{
				// The new tag's handle pairs the store's handle with a random UUID.
				Tag newTag = dataStore.put(new Tag(new ResourceHandle(dataStore.getHandle(), UUID.randomUUID()), groupName));
				dataStore.putRelation(newTag, category);
			}
			// If a matching tag was found in a different category, use this category
			// instead
			else if(!alreadyExists && matchingTagList.size() > 0)
			{
				Tag matchingTag = matchingTagList.get(0);
				dataStore.putRelation(matchingTag, category);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Enable or disable create button when a document is opened or closed
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			// Reacts only to the open and close transitions, so switching directly between two
			// documents leaves the state unchanged.
			if(event.getOldValue() == null && event.getNewValue() != null)
			{
				this.setEnabled(true);
			}
			else if(event.getOldValue() != null && event.getNewValue() == null)
			{
				this.setEnabled(false);
			}
		}
	}
}
