package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.comparison.BoxZOrderComparator;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class MoveForwardAction extends AbstractAction implements PropertyChangeListener {
	
	private static final long serialVersionUID = 2072250646493339958L;

	private PageEditorModel editorModel;
	
	private UndoModel undoModel;
	
	private PageEditorServices editorServices;
	
	public MoveForwardAction(String text, ImageIcon icon, String description, PageEditorModel editorModel, UndoModel undoModel, PageEditorServices editorServices) {
		super(text, icon);
        this.editorModel = editorModel;
        this.undoModel = undoModel;
        this.editorServices = editorServices;
        putValue(Action.SHORT_DESCRIPTION, description);
        // The action starts disabled until the selection size rises above zero.
        setEnabled(false);
    }
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The undo operation is created before any Z value changes and is registered only after
		// renumbering is finished.
		UndoOperation op = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());
		
		//create a new list to be populated with boxes from the selection list that belong to the left page
				List<Box> selectionList = new LinkedList<Box>();
				//create a second selections list for the right page
				List<Box> selectionListRight = new LinkedList<Box>(); 
				
				//create lists to hold the contents of each page
				List<Box> sortedPageContents = null;
				List<Box> sortedPageContentsRight = null;
				
				//Get the left and right boxcontainers from the model
				BoxContainer left = editorModel.getLeftPage();
				BoxContainer right = editorModel.getRightPage();
				//Grab the editor mode
				EditorViewMode mode = editorModel.getViewMode();
				
				//if the page view is SINGLE_PAGE
				
		//Single_Page view starts
				if(mode.equals(EditorViewMode.SINGLE_PAGE)){
					
					//if the left box container is not null, then get a reference to the selection list and 
					//sort it based on Z-order. Then get the left-box container and sort its contents based on Z-order
					if(left != null){
						// In single-page mode the model's own selection list is sorted in place.
						// It is not filtered by container, unlike the two-page branch.
						selectionList = editorModel.getSelectionList();
						Collections.sort(selectionList, new BoxZOrderComparator());
						sortedPageContents = left.getContents();
						Collections.sort(sortedPageContents, new BoxZOrderComparator());
					}
				}
		//single_page view ends
			
		//two_page view starts
				
				//else if the page view is TWO_PAGE
				else if (mode.equals(EditorViewMode.TWO_PAGE)){
					
					//if the left page isn't null
					if(left != null){
						//for each box in the selection list
						for(Box b : editorModel.getSelectionList()){
							//if the container for box is equal to the left
							if(editorServices.getContainerForBox(b).equals(left)){
								//if the container contains the box then add that box to the selection list
								selectionList.add(b);
							}
						}
						//sort the elements of the selection list based on Z-order
						Collections.sort(selectionList, new BoxZOrderComparator());
						//Load the contents of the left page into a list and sort
						sortedPageContents = left.getContents();
						Collections.sort(sortedPageContents, new BoxZOrderComparator());
					}
					
					//if the right hand page isnt null
					if(right != null){
						//for each box in the selection list
						for(Box b : editorModel.getSelectionList()){
							//if the container for the box is equal to the right page
							if(editorServices.getContainerForBox(b).equals(right)){
								//add that box into the right hand selection list
								selectionListRight.add(b);
							}
						}
						//sort the elements of the selection list based on Z-order
						Collections.sort(selectionListRight, new BoxZOrderComparator());
						//Load the contents of the right page into a list and sort
						sortedPageContentsRight = right.getContents();
						Collections.sort(sortedPageContentsRight, new BoxZOrderComparator());
					}
				}
				
		//two_page view ends

		//two_page_spread view starts
				
				else if (mode.equals(EditorViewMode.TWO_PAGE_SPREAD)){
					
					// The spread mode combines both pages' contents into one Z-ordered list, so a
					// box can move past a box on the facing page. Both pages must be present.
					if(left != null && right != null){
						//get a reference to the selection list and sort it according to Z-order
						selectionList = editorModel.getSelectionList();
						Collections.sort(selectionList, new BoxZOrderComparator());
						//Load the left-hand page contents into a list
						sortedPageContents = left.getContents();
						//Add the right-hand page elements to that list
						sortedPageContents.addAll(right.getContents());
						//resort that list by Z-order
						Collections.sort(sortedPageContents, new BoxZOrderComparator());
					}
				}
				
		//two_page_spread view ends
				
				
				//if there are no right page contents, only the one list needs updating
				if(sortedPageContentsRight == null && sortedPageContents != null){
					// This path is taken for single-page mode, for spread mode, and for two-page
					// mode when the right page is absent.
					updateZ(selectionList, sortedPageContents);
				}
				//otherwise compare the selection lists and page contents for each page independently.
				else{
					if(sortedPageContents != null && selectionList != null){
						updateZ(selectionList, sortedPageContents);
					}
					if(sortedPageContentsRight != null && selectionListRight != null){
						updateZ(selectionListRight, sortedPageContentsRight);
					}
				}
				
				
					//renumber Z values now that boxes have had their Z values swapped
				if (sortedPageContents != null && sortedPageContents.size() > 0){	
					// Renumbering runs only when the top box's Z is not size - 1, and it packs Z
					// into the range 0..n-1. For example, Z values 1, 3, 4 become 0, 1, 2.
					if(sortedPageContents.get(sortedPageContents.size() -1).getZ() != (sortedPageContents.size() - 1)){
					
						for(int i = 0; i < sortedPageContents.size(); i++ ){
							
							sortedPageContents.get(i).setZ(i);
						
						}
					}
				}
					
					//renumber Z values now that boxes have had their Z values swapped
				if (sortedPageContentsRight != null && sortedPageContentsRight.size() > 0){
					if(sortedPageContentsRight.get(sortedPageContentsRight.size() -1).getZ() != (sortedPageContentsRight.size()  - 1)){
					
						for(int i = 0; i < sortedPageContentsRight.size(); i++ ){
							
							sortedPageContentsRight.get(i).setZ(i);
						}
					}
				}
				// The undo state is recorded last, after every swap and renumbering has been
				// applied.
				undoModel.addUndoState(op);
			}
	
//the method takes two lists of boxes. The first list contains the boxes selected by the user 
//the second is the contents of the page.
//both lists are ordered by Z value. Each selected box swaps its Z value and list position
//with the box directly above it, unless that box is also selected.
public void updateZ(List<Box> selection, List<Box> contents){
	
//loop thru the selection lists and the contents list and compare them
	
	int maxSelectionNum = selection.size() - 1;
	// Both lists must be sorted by Z, and both are walked from the top down. This way a box that
	// has just moved up sits at an index the inner loop has already passed.
	int maxContentsNum = contents.size() - 1;
	
	//iterate in reverse order
	for (int i = maxSelectionNum; i >= 0; i--){
		
		// Example: with contents A0 B1 C2 D3 and selection B, C, C first swaps with D to give A B
		// D C. B then swaps with D, because D is not the selected box above it, which gives A D B
		// C. The group moves up one step together.
		for(int j = maxContentsNum; j >= 0; j--){
			
			if (selection.get(i) == contents.get(j) ){
				
				// The highest selected box moves only when something lies above it; at the last
				// index it stays where it is.
				if (i == maxSelectionNum && j < maxContentsNum){ //if at the last element in the selection list
					
					Box nextBox = contents.get(j+1);
					Box curBox = contents.get(j);
					int tempZ = nextBox.getZ();
					nextBox.setZ(curBox.getZ());
					curBox.setZ(tempZ);
					contents.set(j, nextBox);
					contents.set(j+1, curBox);
				}

				//if not at the last element in the selection list
				else if (i < maxSelectionNum && j < maxContentsNum){ 
						
						Box nextBox = contents.get(j+1);
						Box curBox = contents.get(j);
						
						// A selected box never swaps with the selected box just above it. This
						// keeps adjacent selected boxes in order, and a group already at the top
						// does not move.
						if (nextBox != selection.get(i+1)){
							
							int tempZ = nextBox.getZ();
							nextBox.setZ(curBox.getZ());
							curBox.setZ(tempZ);
							
							contents.set(j, nextBox);
							contents.set(j+1, curBox);
							
						}
				}
			}
		}
	}
}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
        if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")) {
            // The values are cast to Integer. Only transitions from zero to a positive count, and
            // back to zero, change the enabled state.
            if((Integer)event.getOldValue() == 0 && (Integer)event.getNewValue() > 0) {
                setEnabled(true);
            }
            else if((Integer)event.getOldValue() > 0 && (Integer)event.getNewValue() == 0) {
                setEnabled(false);
            }
        }
    }
}
