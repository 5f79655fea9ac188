package com.cyrolin.dorvevo.wizards2;

import com.cyrolin.dorvevo.event.SwingTask;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * A {@link WizardPanelDescriptor} that includes a {@link ProgressPanel} and
 * uses a {@link SwingWorker} to implement a long running task whose outcome
 * determines which {@link WizardPanelDescriptor} is displayed next in the {@link Wizard}.
 * 
 *
 * 
 * @param <T> The result type returned by the {@link SwingWorker}'s <code>doInBackground</code>
 * and <code>get</code> methods
 * @param <V> The type used for progress measurements by the {@link SwingWorker}
 */
public abstract class AbstractProgressPanelDescriptor<T, V> extends WizardPanelDescriptor implements PropertyChangeListener {
  
  /**
   * Replaced on every display, so a revisit runs a fresh task and propertyChange reads the latest
   * one.
   */
  private SwingTask<T, V> task;
  /**
   * Null until a subclass calls advanceToNextPanel.
   */
  private Object nextPanelDescriptor;
  
  protected AbstractProgressPanelDescriptor(String identifier, ProgressPanel panel) {
    super(identifier, panel);
  }
  
  public void aboutToDisplayPanel() {
    Wizard wizard = getWizard();
    
    if (wizard != null) {
      wizard.setBackButtonEnabled(false);
      wizard.setNextFinishButtonEnabled(false);
      // Buttons stay disabled while the task runs. Subclasses leave the panel through
      // advanceToNextPanel.
      wizard.setCancelButtonEnabled(false);
    }
  }
  
  public void displayingPanel() {
    task = initTask();
    // Attached before execute so the STARTED and DONE state events reach propertyChange.
    task.addPropertyChangeListener(this);
    task.execute();
  }
  
  public Object getNextPanelDescriptor() {
    return nextPanelDescriptor;
  }

  
  /**
   * Inheritors should init the task to remove any data from previous tasks and to
   * load properties from the Wizard. 
   */
  protected abstract SwingTask<T, V> initTask();
  
  /**
   * Inheritors are notified that the task has started.  Inheritors can use this method
   * to display "starting up" messages or signal the user that the task is beginning.
   */
  protected abstract void taskStarted(SwingTask<T, V> task);
  
  /**
   * Inheritors process the result of the task.  Inheritors can use this method
   * to store results, display results, or advance the {@link Wizard} to the
   * next panel.
   */
  protected abstract void taskFinished(Wizard wizard,
      SwingTask<T, V> task, T result);
  
  /**
   * Receives the InterruptedException or the still-wrapped ExecutionException from get. For an
   * ExecutionException, getCause holds the task's own failure.
   */
  protected abstract void taskFailed(Wizard wizard, SwingTask<T, V> task, Throwable throwable);
  
  protected void advanceToNextPanel(Object identifier) {
    // Set before displayNextPanel, because the controller asks getNextPanelDescriptor for the
    // destination.
    nextPanelDescriptor = identifier;
    
    Wizard wizard = getWizard();
    if (wizard != null) {
      wizard.getController().displayNextPanel();
    }
  }

  /**
   * SwingWorker notifies its listeners on the event dispatch thread, so the panel is updated
   * directly.
   */
  public void propertyChange(PropertyChangeEvent event) {
    String property = event.getPropertyName();
    
    ProgressPanel panel = (ProgressPanel)getPanelComponent();
    
    if ("state".equals(property)) {
      SwingWorker.StateValue state = (SwingWorker.StateValue)event.getNewValue();
      if (SwingWorker.StateValue.STARTED.equals(state)) {
        taskStarted(task);
      }
      else if (SwingWorker.StateValue.DONE.equals(state)) {
        T value = null;
        try {
          // Only exceptions thrown by get reach taskFailed; exceptions thrown inside taskFinished
          // propagate.
          value = task.get();
          
          // Task was successful
          taskFinished(getWizard(), task, value);
        }
        catch (InterruptedException e) {
          // The task was interrupted
          taskFailed(getWizard(), task, e);
        }
        catch (ExecutionException e) {
          taskFailed(getWizard(), task, e);
        }
      }
    }
    else if ("progress".equals(property)) {
      // Progress is an Integer from 0 to 100, as set by SwingWorker.setProgress.
      panel.setProgress((Integer)event.getNewValue());
    }
    else if (SwingTask.NAME.equals(property)) {
      // The task name is not shown on the panel
    }
    else if (SwingTask.PHASE.equals(property)) {
      panel.setProgressDescription((String)event.getNewValue());
    }
    else if (SwingTask.DETAIL.equals(property)) {
      panel.setProgressDetail((String)event.getNewValue());
    }
  }
}
