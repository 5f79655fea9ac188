/*
 * Records a copy of a page or cover so that running the operation writes that copy back onto
 * whichever side of the editor shows it, loading it first if neither side does. The constructor
 * builds the snapshot, run applies it through setPageProperties, and getInverse snapshots the same
 * page's present state as a fresh operation. getInverse must be called before run for the inverse
 * to hold the pre-run state, which is the order UndoGroup.doOperations uses. Applying a snapshot
 * also adds and removes portrait groups in the current data store and reports picture usage
 * changes to the UndoModel.
 */
package com.cyrolin.dorvevo.undo.operations;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.wizards.portraitflow.PortraitGroupServices;

import java.util.LinkedList;
import java.util.List;

/*
 * PageChangeOperation
 * 
 * Can undo / redo a change to a page or cover.
 * 
 */

public class PageChangeOperation implements UndoOperation {

  /**
   * Copy taken at construction; it stays null when the constructor gets a null container, and then
   * run does nothing and getInverse returns null.
   */
  private BoxContainer snapshot;

  private PageEditorModel editor;
  private PageDisplayController display;
  private UndoModel undoModel;

  /**
   * A null editor or UndoModel throws NullPointerException, but a null currentState is accepted
   * and leaves snapshot null. The display controller is taken from the UndoModel.
   */
  public PageChangeOperation(UndoModel undoModel, PageEditorModel editor,
      BoxContainer currentState) {

    if (editor == null) 
      throw new NullPointerException("PageEditorModel cannot be null.");
    this.editor = editor;
    if (undoModel == null) 
      throw new NullPointerException("UndoModel cannot be null.");
    this.undoModel = undoModel;
    this.display = this.undoModel.getPageDisplayController();
    
    initSnapshot(currentState);
  }

  // ******************************************************************//
  // UndoOperation Methods //
  // ******************************************************************//

  /**
   * run
   * 
   * perform this PageUpdate.
   */
  @Override
  public void run() {
    if (snapshot != null) {
      BoxContainer left = editor.getLeftPage();
      BoxContainer right = editor.getRightPage();

      //  If snapshot isn't on either page, then we've lost a page, and must go
      //   to a page which doesn't currently have a handle.
      if (!snapshot.equals(left) && !snapshot.equals(right)) {
        // This compares exact classes, so a subclass of Page or Cover loads nothing. After
        // loading, both sides are read again so the match below sees the newly shown containers.
        if (Page.class.equals(snapshot.getClass())) {
          display.loadPage(((Page) snapshot).getNumber());
        } else if (Cover.class.equals(snapshot.getClass())) {
          display.loadCover();
        }
        left = editor.getLeftPage();
        right = editor.getRightPage();
      }

      // If neither side matches even after loading, the snapshot is not applied.
      if (snapshot.equals(left)) {
        setPageProperties(snapshot, left);
      } else if (snapshot.equals(right)) {
        setPageProperties(snapshot, right);
      }
    }
  }

  /**
   * getInverse
   * 
   * Return a new UndoOperation which, when executed, returns the page
   * to a state identical to what its state is now.
   * 
   * @return UndoOperation (a PageChangeOperation which will return the 
   *         page to its current state.)
   */
  @Override
  public UndoOperation getInverse() {
    // get the current state of the page.
    // create a PageChangeOperation
    PageChangeOperation inverse = null;
    if (snapshot != null) {
      // Finds the live container for the snapshot's page or cover: the left page for a cover, the
      // left or right page with the same number for a page, and otherwise the display controller's
      // retrieveCover or retrievePage. The new operation's constructor copies that container's
      // boxes and background at once.
      BoxContainer container = editor.getLeftPage();
      if (this.snapshot instanceof Cover) {
        if (container != null && container instanceof Cover) {
          inverse = new PageChangeOperation(undoModel, editor, container);
        } else {
          container = undoModel.getPageDisplayController().retrieveCover();
          inverse = new PageChangeOperation(undoModel, editor, container);
        }
      } else if (this.snapshot instanceof Page) {
        int snapNum = ((Page) this.snapshot).getNumber();
        // Example: with pages 4 and 5 shown and a snapshot of page 5, the left page fails the
        // number check and the right page is used.
        if (container != null && container instanceof Page &&
            ((Page) container).getNumber() == snapNum) {
          inverse = new PageChangeOperation(undoModel, editor, container);
        } else if (editor.getRightPage() != null &&
                   editor.getRightPage() instanceof Page &&
                   ((Page) editor.getRightPage()).getNumber() == snapNum) {
          inverse = new PageChangeOperation(undoModel, editor, editor.getRightPage());
        } else {
          container = undoModel.getPageDisplayController().retrievePage(snapNum);
          inverse = new PageChangeOperation(undoModel, editor, container);
        }
      }
    }
    return inverse;
  }
  
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer(PageChangeOperation.class.getName());
    buffer.append(": ");
    if (snapshot != null && snapshot instanceof Page) {
      buffer.append(((Page)snapshot).getNumber());
      buffer.append(": ");
      buffer.append(snapshot.getHandle().getUUID());
    } else if (snapshot != null && snapshot instanceof Cover) {
      buffer.append("cover: ");
      buffer.append(snapshot.getHandle().getUUID());
    } else {
      buffer.append("null");
    }
    return buffer.toString();
  }
  
  // ************************************************************************//
  // utility methods //
  // ************************************************************************//

  private void initSnapshot(BoxContainer currentState) {
    if (currentState != null) {
      // Each box is duplicated through its own copy constructor, so later edits to the live page
      // do not reach the snapshot. Boxes of any type other than these four are left out of the
      // copy.
      List<Box> origContents = currentState.getContents();
      List<Box> contents = new LinkedList<Box>();
      
      for(Box box : origContents) {
        if (box instanceof PictureBox) {
          contents.add(new PictureBox((PictureBox)box));
        } else if (box instanceof TextBox) {
          contents.add(new TextBox((TextBox)box));
        } else if (box instanceof ShapeBox) {
          contents.add(new ShapeBox((ShapeBox)box));
        } else if (box instanceof PortraitGroupBox){
          contents.add(new PortraitGroupBox((PortraitGroupBox) box));
        }
      }
      
      Picture background = null;
      if (currentState.getBackground() != null) {
        background = new Picture(currentState.getBackground());
      }
      
      if (currentState instanceof Cover) {
        // The copy keeps the original handle, and toString prints its UUID. Guides are passed on
        // as getGuides returns them, without the per-box copying.
        snapshot = new Cover(currentState.getHandle(),
                             contents,
                             currentState.getGuides(),
                             background,
                             ((Cover)currentState).getInteriorSize(),
                             ((Cover)currentState).getTemplate());
      } else if (currentState instanceof Page) {
        snapshot = new Page(currentState.getHandle(),
                            contents,
                            currentState.getGuides(),
                            background,
                            ((Page)currentState).getSize(),
                            ((Page)currentState).getNumber(),
                            ((Page)currentState).getPartner());
      }
    }
  }

  /**
   * setPageProperties
   * 
   * sets the contents and background of 'dest' so that it reflects the
   * parameter BoxContainer 'source', updating usage statistics for any
   * changed pictures.
   * 
   * @param source
   *        BoxContainer - the source of the properties to be assign to 'dest'
   * @param dest
   *        - the BoxContainer to receive the properties of 'source'
   */
  private void setPageProperties(BoxContainer source, BoxContainer dest) {
    
    //  Collect the portrait groups that need to be deleted, and those that
    //  need to be added
    List<PortraitGroupBox> portraitBoxesToAdd = new LinkedList<PortraitGroupBox>();
    List<PortraitGroupBox> portraitBoxesToRemove = new LinkedList<PortraitGroupBox>();
    
    // Portrait groups in the snapshot are candidates to create, and those on the live page are
    // candidates to destroy.
    for (Box box : source.getContents()) {
      if (box instanceof PortraitGroupBox) {
        portraitBoxesToAdd.add((PortraitGroupBox)box);
      }
    }
    
    for (Box box : dest.getContents()) {
      if (box instanceof PortraitGroupBox) {
        portraitBoxesToRemove.add((PortraitGroupBox)box);
      }
    }
    
    // Groups that are equal in both lists are struck from both. The loops run over copies so the
    // original lists can be changed inside them. Example: live page holds A and B and snapshot
    // holds B and C, so A is destroyed, C is created and B is untouched.
    if (portraitBoxesToRemove.size() > 0 || portraitBoxesToAdd.size() > 0) {
      List<PortraitGroupBox> toRemove = new LinkedList<PortraitGroupBox>(portraitBoxesToRemove);
      List<PortraitGroupBox> toAdd = new LinkedList<PortraitGroupBox>(portraitBoxesToAdd);
      
      for (PortraitGroupBox pgBoxR : toRemove) {
        for (PortraitGroupBox pgBoxA : toAdd) {
          if (pgBoxR.equals(pgBoxA)) {
            portraitBoxesToRemove.remove(pgBoxR);
            portraitBoxesToAdd.remove(pgBoxA);
          }
        }
      }
      
    }
    
    PortraitGroupServices pgServices = new PortraitGroupServices();
    
    // Destruction runs before creation. A failure on one box is printed and the loop goes on to
    // the next.
    if (portraitBoxesToRemove.size() > 0) {      
      for (PortraitGroupBox pgBox : portraitBoxesToRemove) {
        try {
          pgServices.destroyPortraitGroupBox(undoModel.getApplicationModel().getCurrentDataStore(), pgBox);
        } catch (Exception generic) {
          generic.printStackTrace();
        }
      }
    }
    
    if (portraitBoxesToAdd.size() > 0) {
      for (PortraitGroupBox pgBox : portraitBoxesToAdd) {
        try {
          pgServices.createPortraitGroupBox(undoModel.getApplicationModel().getCurrentDataStore(), pgBox);
        } catch (Exception generic) {
          generic.printStackTrace();
        }
      }
    }
    
    List<Picture> oldPics = new LinkedList<Picture>();
    List<Picture> newPics = new LinkedList<Picture>();
    // This is null when dest has no background or keeps the same one. Only a changed background
    // gets its usage updated.
    Picture oldBackground =    dest.getBackground() == null 
                            ? null 
                            : dest.getBackground().equals(source.getBackground())
                            ? null
                            : dest.getBackground();
    // Mirrors oldBackground: null unless the snapshot's background differs from the live one.
    Picture newBackground =    source.getBackground() == null 
                            ? null 
                            : source.getBackground().equals(dest.getBackground())
                            ? null
                            : source.getBackground();

    for (Box box : dest.getContents()) {
      if (box instanceof PictureBox
          && ((PictureBox) box).getPicture() != null ) {
        oldPics.add(((PictureBox) box).getPicture());
      }
    }

    for (Box box : source.getContents()) {
      if (box instanceof PictureBox
          && ((PictureBox) box).getPicture() != null ) {
        newPics.add(((PictureBox) box).getPicture());
      }
    }

    // Added pictures are the snapshot's pictures minus the live page's. List.remove drops one
    // occurrence per call, so duplicates count separately. Example: live [p1, p2] and snapshot
    // [p2, p3] give added [p3].
    List<Picture> addedPics = new LinkedList<Picture>(newPics);
    for (Picture pic : oldPics) {
      addedPics.remove(pic);
    }

    // After this loop oldPics holds only the pictures leaving the page, [p1] in the example above.
    // With live [p1, p1] and snapshot [p1], one p1 remains and is reported as removed.
    for (Picture pic : newPics) {
      if (oldPics.contains(pic)) {
        oldPics.remove(pic);
      }
    }

    // The picture lists and backgrounds were read before this point because dest's contents and
    // background are replaced here.
    dest.setContents(source.getContents());
    dest.setBackground(source.getBackground());

    // Pictures that left the page and pictures newly added to it are updated here.
    for (Picture pic : oldPics) {
      undoModel.updateUsageStatistics(dest, pic);
    }

    for (Picture pic : addedPics) {
      undoModel.updateUsageStatistics(dest, pic, false);
    }

    // The outgoing background is reported with removed defaulting to true, and the incoming one
    // with false.
    if (oldBackground != null) {
      undoModel.updateUsageStatistics(dest, oldBackground);
    }

    if (newBackground != null) {
      undoModel.updateUsageStatistics(dest, newBackground, false);
    }

  }

}
