/*
 * Keeps an ordered list of selected pages; setSelectedPages replaces the contents, and
 * getSelectedPages hands out the live list, so changes made through it change the selection.
 */
package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.resources.Page;

import java.util.LinkedList;
import java.util.List;

/**
 * Selected pages holds a list of pages that are selected.
 *
 */
public class SelectedPages {
    private LinkedList<Page> selectedPages;

    public SelectedPages() {
        selectedPages = new LinkedList<>();
    }

    public List<Page> getSelectedPages() {
        return selectedPages;
    }
    public void setSelectedPages(List<Page> pageList) {
        clear();
        addPages(pageList);
    }

    /**
     * There is no duplicate check, so a page can appear twice.
     */
    public void addPage(Page page) {
        selectedPages.add(page);
    }
    public void removePage(Page page) {
        // Matches by handle, not by object, and removes every match; stepping i back rechecks the
        // element that shifted into the freed slot.
        for (int i = 0; i < selectedPages.size(); i++) {
            if (selectedPages.get(i).getHandle().equals(page.getHandle())) {
                selectedPages.remove(i);
                i--;
            }
        }
    }

    public void clear() {
        selectedPages.clear();
    }


    private void addPages(List<Page> pageList) {
        for (Page page : pageList) {
            selectedPages.add(page);
        }
    }
}
