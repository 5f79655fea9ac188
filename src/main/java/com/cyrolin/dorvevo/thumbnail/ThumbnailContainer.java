/*
 * Lays out thumbnail tiles in a grid panel whose column count follows a target width. Adds,
 * removes, scaling, refreshes, resizes and updates all go through one of two single-thread
 * executors, whose queues run lower priority numbers first. Each task runs twice. The first run,
 * on its worker thread, does work that can happen off the event thread. The second run, through
 * invokeAndWait on the event dispatch thread, changes the components, and the worker waits for it
 * before taking its next task. The tile list is kept sorted under tilesLock, and component order
 * mirrors it. Both executors start paused, so nothing queued runs until startProcessing is called.
 */
package com.cyrolin.dorvevo.thumbnail;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ThumbnailContainer extends JPanel {

	/**
	 * Kept in compareTo order by the private add and refresh methods. It is guarded by tilesLock
	 * because the caller's thread, the worker threads and the event thread all read it.
	 */
	private LinkedList<ThumbnailTile> tiles = new LinkedList<ThumbnailTile>();
	/**
	 * Applied to each tile as it is added; replaced by setContainerScale.
	 */
	private double containerScale = 0.5;
	/**
	 * Runs the structural tasks: clear, resize, add, refresh, label refresh, remove and scale.
	 */
	private ThumbnailContainerExecutor admin = new ThumbnailContainerExecutor(1, 1, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
	/**
	 * Runs per-tile content and label updates. These are kept apart from admin, so a slow
	 * tile.update call on this thread does not delay queued structural tasks.
	 */
	private ThumbnailContainerExecutor update = new ThumbnailContainerExecutor(1, 1, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
	private DragGestureListener defaultDragGestureListener = null;
	private MouseListener defaultMouseListener = null;
	/**
	 * Written by resizeContainer on any thread and read by resizeGrid on the event thread, hence
	 * atomic.
	 */
	private AtomicInteger maximumWidth = new AtomicInteger(0);
	/**
	 * Lower bound on the result of columnsForWidth. It is also the result when the panel has no
	 * components.
	 */
	private int minimumColumns = 1;
	private Logger logger = Logger.getLogger(ThumbnailContainer.class.getName());
	private final ReentrantLock tilesLock = new ReentrantLock();
	
	public ThumbnailContainer() {
		super();
		
		// Zero rows lets GridLayout add rows as needed. Columns start at 1 until resizeGrid sets
		// them, and the gaps are 4 pixels both ways.
		super.setLayout(new GridLayout(0, 1, 4, 4));
	}
	
	/**
	 * The width is stored at once but applied later by a priority-2 task on admin, so the grid
	 * changes only while processing runs.
	 */
	public void resizeContainer(int maxWidth) {
		maximumWidth.set(maxWidth);

		admin.execute(new ContainerResizeTask());
	}
	
	/**
	 * Starts from one gap, then adds each component's preferred width plus a gap, and stops at the
	 * first component that brings the total to or past the width. For example, with gap 4, width
	 * 300 and tiles 90 wide, the totals 98, 192 and 286 fit, 380 does not, and the count is 3.
	 */
	public int columnsForWidth(int width) {
		GridLayout layout = (GridLayout) getLayout();

		int targetWidth = width;
		int componentWidth = layout.getHgap();
		int componentCount = 0;
		
		for (Component component : getComponents()) {
			componentWidth += (component.getPreferredSize().width + layout.getHgap());
			
			if (componentWidth >= targetWidth)
				break;
			else
				componentCount++;
		}

		return Math.max(componentCount, minimumColumns);
	}
	
	/**
	 * Measured from the first component's current height plus the vertical gap; returns 0 when the
	 * panel is empty.
	 */
	public int getRowHeight() {
		int rowHeight = 0;
		
		Component[] components = getComponents();
		
		if (components.length > 0)
			rowHeight = components[0].getHeight() + ((GridLayout) getLayout()).getVgap();

		return rowHeight;
	}

	/**
	 * Measured from the first component's current width plus the horizontal gap; returns 0 when
	 * the panel is empty.
	 */
	public int getColumnWidth() {
		int columnWidth = 0;
		
		Component[] components = getComponents();
		
		if (components.length > 0)
			columnWidth = components[0].getWidth() + ((GridLayout) getLayout()).getHgap();

		return columnWidth;
	}
	
	/**
	 * Affects only tiles added afterwards, because addTile attaches the recognizer at that moment.
	 */
	public void setDefaultDragGestureListener(DragGestureListener dragGestureListener) {
		defaultDragGestureListener = dragGestureListener;
	}
	
	/**
	 * Affects only tiles added afterwards, because addTile attaches the listener at that moment.
	 */
	public void setDefaultMouseListener(MouseListener mouseListener) {
		defaultMouseListener = mouseListener;
	}
	
	
	public void setMinimumColumns(int minimumColumns) {
		this.minimumColumns = minimumColumns;
	}
	
	/**
	 * Returns a copy taken under the lock, so callers can iterate it while tasks change the list.
	 */
	public List<ThumbnailTile> getThumbnailTiles() {
		tilesLock.lock();
		
		try {
			return new LinkedList<ThumbnailTile>(tiles);
		} finally {
			tilesLock.unlock();
		}
	}
	
	public ThumbnailTile getThumbnailTileAt(Point screenCoordinate) {
		// convertPointFromScreen rewrites the given Point in place, so the caller's point ends up
		// in this panel's coordinates.
		SwingUtilities.convertPointFromScreen(screenCoordinate, this);
		
		Component c = getComponentAt(screenCoordinate);
		
		return (c instanceof ThumbnailTile) ? (ThumbnailTile) c : null;
	}

	/**
	 * Tiles are queued through addTile instead of being added directly. Any other component is
	 * returned without being added.
	 */
	@Override
	public Component add(Component component) {
		if (component instanceof ThumbnailTile)
			addTile((ThumbnailTile) component);
		
		return component;
	}

	/**
	 * The drag recognizer and mouse listener are attached at once on the calling thread. The tile
	 * joins the list and the panel only when its AddTileTask runs.
	 */
	public void addTile(ThumbnailTile tile) {
		if (defaultDragGestureListener != null) {
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
					tile, 	DnDConstants.ACTION_COPY_OR_MOVE,
							defaultDragGestureListener);
		}

		if (defaultMouseListener != null) {
			tile.addMouseListener(defaultMouseListener);
		}
		
		admin.execute(new AddTileTask(tile));
	}
	
	/**
	 * Later duplicate updates queued for the same tile are dropped by afterExecute.
	 */
	public void updateTile(ThumbnailTile tile) {
		update.execute(new UpdateTileTask(tile));
	}

	public void updateTileLabel(ThumbnailTile tile) {
		update.execute(new UpdateTileDisplayTask(tile));
	}

	@Override
	public void remove(Component component) {
		// Components that are not tiles are ignored.
		if (component instanceof ThumbnailTile)
			removeTile((ThumbnailTile) component);
	}

	public void removeTile(ThumbnailTile tile) {
		// Queued at priority 11, so adds (3) and refreshes (4) waiting at the same time run first.
		admin.execute(new RemoveTileTask(tile));
	}

	@Override
	public void removeAll() {
		// Asynchronous: the clear runs as a priority-1 task, ahead of every other admin task
		// waiting with it.
		removeTiles();
	}

	public void removeTiles() {
		admin.execute(new ContainerClearTask());
	}

	public void refresh() {
		admin.execute(new ContainerRefreshTask());
	}
	
	public void refreshLabels() {
		admin.execute(new ContainerRefreshLabelsTask());
	}

	/**
	 * Each ScaleTileTask (priority 12) carries the scale as it is now. The ContainerScaleTask (13)
	 * sorts after them, so the grid is re-fitted once the tile scales queued with it are done.
	 */
	public void setContainerScale(double scale) {
		containerScale = scale;
		
		tilesLock.lock();
		
		try {
			for (ThumbnailTile tile : tiles) {
				admin.execute(new ScaleTileTask(tile, containerScale));
			}
		} finally {
			tilesLock.unlock();
		}
		
		admin.execute(new ContainerScaleTask());
	}

	public void startProcessing() {
		// Both executors start paused, so nothing queued runs until this is called.
		admin.unpause();
		update.unpause();
	}

	public void stopProcessing() {
		// Holds back only tasks that have not started yet; a task already running finishes both of
		// its phases.
		admin.pause();
		update.pause();
	}

	public void cancelAll() {
		// Drops the tasks still waiting in both queues; a task that is already running is not
		// stopped.
		admin.clearTasks();
		update.clearTasks();
	}
	
	private void resizeGrid() {
		GridLayout layout = (GridLayout) getLayout();
		
		// Called on the event thread from tasks; revalidate makes the panel lay out again with the
		// new column count.
		layout.setColumns(columnsForWidth(maximumWidth.get()));
		
		revalidate();
	}

	private void privateRefresh() {
		// super.removeAll and super.add bypass this class's overrides, which would only queue more
		// tasks. The tiles are re-added at their sorted index, and then a content update is queued
		// for each tile.
		super.removeAll();
		
		tilesLock.lock();

		try {
			int i=0;

			Collections.sort(tiles);
	
			for (i=0; i<tiles.size(); i++) {
				super.add(tiles.get(i), i);
			}
	
			resizeGrid();
	
			for (ThumbnailTile thumbnail : tiles) {
				updateTile(thumbnail);
			}
		} finally {
			tilesLock.unlock();
		}	
	}

	private void privateRefreshLabels() {
		tilesLock.lock();

		try {
			for (ThumbnailTile tile : tiles) {
				updateTileLabel(tile);
			}
		} finally {
			tilesLock.unlock();
		}
		
	}
	
	/**
	 * Runs on the event thread inside AddTileTask. The tile gets the current scale and a display
	 * refresh before it is shown. After the sort, its list index is its panel index: with [A, C]
	 * and B added, the list becomes [A, B, C] and B goes in at index 1.
	 */
	private void privateAddTile(ThumbnailTile thumbnail) {
		thumbnail.prepareScale(containerScale);
		thumbnail.updateDisplay();
		

		tilesLock.lock();
		
		try {
			tiles.add(thumbnail);
			
			Collections.sort(tiles);
	
			super.add(thumbnail, tiles.indexOf(thumbnail));
		} finally {
			tilesLock.unlock();
		}
		
		updateTile(thumbnail);

		revalidate();
		resizeGrid();
	}
	
	/**
	 * Runs on the event thread; after the tile is removed from the list and the panel, the grid is
	 * fitted to the remaining tiles.
	 */
	private void privateRemoveTile(ThumbnailTile thumbnail) {
		tilesLock.lock();

		try {
			tiles.remove(thumbnail);
		} finally {
			tilesLock.unlock();
		}

		super.remove(thumbnail);
		
		revalidate();
		resizeGrid();
	}
	
	/**
	 * Empties the list and the panel but leaves the column count as it was.
	 */
	private void privateRemoveTiles() {
		tilesLock.lock();

		try {
			tiles.clear();
		} finally {
			tilesLock.unlock();
		}

		super.removeAll();
		
		revalidate();
	}
	
	/**
	 * A single-thread executor that can pause. beforeExecute holds the worker while isPaused is
	 * set, and afterExecute prunes duplicate update tasks after each task. Each Runnable it
	 * receives must be a PrioritizedTask, because the priority queue compares its elements.
	 */
	private class ThumbnailContainerExecutor extends ThreadPoolExecutor {
		
		long start = 0;
		long count = 0;
		
		/**
		 * Starts true, so a new executor holds its first task in beforeExecute until unpause is
		 * called.
		 */
		private boolean isPaused = true;
		private ReentrantLock pauseLock = new ReentrantLock();
		private Condition unpaused = pauseLock.newCondition();
		
		public ThumbnailContainerExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThumbnailThreadFactory());
		}
		
		/**
		 * The queue is copied into a list first, so removal does not change the queue while its
		 * iterator is in use. The pause state from entry is restored at the end.
		 */
		public void clearTasks() {
			boolean wasPaused = isPaused;
			
			if (!isPaused)
				pause();
			
			Iterator<Runnable> iterator = super.getQueue().iterator();
			List<Runnable> tasksToRemove = new LinkedList<Runnable>();
			
			while (iterator.hasNext()) {
				tasksToRemove.add(iterator.next());
			}

			for (Runnable toRemove : tasksToRemove) {
				super.remove(toRemove);
			}
			
			super.purge();
			
			if (!wasPaused)
				unpause();
		}
		
		public void pause() {
			pauseLock.lock();
			
			try {
				isPaused = true;
			} finally {
				pauseLock.unlock();
			}
		}
		
		public void unpause() {
			pauseLock.lock();
			
			try {
				isPaused = false;
				
				// Wakes a worker that is waiting in beforeExecute.
				unpaused.signalAll();
			} finally {
				pauseLock.unlock();
			}
		}
			
        @Override
        public void execute(Runnable command) {
        	super.execute(command);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            // Runs on the worker just before a task; the loop checks isPaused again after each
            // wake. If the thread is interrupted, the wait ends and the interrupt flag is set
            // again, so the task then runs even while paused.
            super.beforeExecute(t, r);
            
            pauseLock.lock();
            
            try {
                while (isPaused) unpaused.await();
            } catch (InterruptedException ie) {
                t.interrupt();
            } finally {
                pauseLock.unlock();
            }
        }
        
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
        	// Drop queued UpdateTileTasks that duplicate an earlier queued one
        	List<TileTask> tasksToRemove = new LinkedList<TileTask>();
        	
        	Queue<Runnable> queue = super.getQueue(); 
        	Runnable[] queueArray = new Runnable[queue.size()];
	           
        	queueArray = queue.toArray(queueArray);
	        
        	Runnable task = null;
        	Runnable otherTask = null;
	        TileTask tileTask = null;
	       
	        for (int i=0; i<queueArray.length; i++) {
        		task = queueArray[i];
        		
        		if (!(task instanceof UpdateTileTask))
        			continue;
        		
        		tileTask = (TileTask) task;
        		
        		for (int j=i+1; j<queueArray.length; j++) {
		            otherTask = queueArray[j];
		            
        			if (!(otherTask instanceof UpdateTileTask))
        				continue;
		            
        			if (tileTask.isSameTask((UpdateTileTask) otherTask)) {
        				tasksToRemove.add((TileTask) otherTask);
        			}
        		}
        	}
	        
	        for (TileTask remove : tasksToRemove) {
	        	super.remove(remove);
	        }
	        
	        super.purge();
        	
	        super.afterExecute(r, t);
        }
	}
	
	/**
	 * Each executor gets its own factory, so both number their threads from 0. The threads are
	 * daemons at minimum priority, so they do not keep the JVM running.
	 */
	private class ThumbnailThreadFactory implements ThreadFactory {
	    private int threadCount = 0;
	    
	    public Thread newThread(Runnable r) {
	        Thread t = new Thread(r);
	        
	        t.setPriority(Thread.MIN_PRIORITY);
	        t.setName("ThumbnailUpdateThread-" + threadCount++);
	        t.setDaemon(true);
	        
	        return t;
	    }
	}
	
	/**
	 * Lower numbers sort first, and PriorityBlockingQueue hands out its least element first, so
	 * priority 1 runs before 15. Priorities in use: clear 1, resize 2, add 3, refresh 4, labels 5,
	 * remove 11, tile scale 12, container scale 13, update 14, label update 15.
	 */
	private abstract class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
		public abstract void run();
		public abstract int  getPriority();
		
		@Override
		public int compareTo(PrioritizedTask task) {
			int comparison = 0;
			int thisPriority = this.getPriority();
			int otherPriority = task.getPriority();
			
			if (thisPriority < otherPriority)
				comparison = -1;
			else if (thisPriority > otherPriority)
				comparison = 1;
			
			return comparison;
		}
		
	    /**
	     * invokeAndWait runs this task again on the event thread and blocks the worker until it
	     * finishes. Failures are logged, not rethrown. invokeAndWait throws an Error when called
	     * from the event thread, so this is used only from the worker-side run.
	     */
	    public void runInAWT() {
	        try {
	            SwingUtilities.invokeAndWait(this);
	        } catch (InterruptedException ie) {
	        	logger.log(Level.WARNING, "Interrupted while executing " + this.getClass().getSimpleName(), ie);
	        } catch (InvocationTargetException ite) {
	        	logger.log(Level.WARNING, "Exception while executing " + this.getClass().getSimpleName(), ite.getCause());
	        }
	    }
	}
	
	private abstract class TileTask extends PrioritizedTask {
		protected ThumbnailTile tile = null;
		/**
		 * Picks the phase. It is false on the worker run and set to true just before runInAWT, so
		 * the event-thread run takes the other branch.
		 */
		protected boolean isPaintTask = false;
		
		public TileTask(ThumbnailTile thumbnail) {
			this.tile = thumbnail;
		}
		
		public ThumbnailTile getThumbnailTile() {
			return tile;
		}

		@Override
		public int compareTo(PrioritizedTask task) {
			int comparison = super.compareTo(task);
			
			// Equal priorities fall back to tile order, so tasks of one kind run in the order of
			// the sorted tile list.
			if (comparison == 0) {
				if (task instanceof TileTask) {
					comparison = this.tile.compareTo(((TileTask) task).tile);
				}
			}
			
			return comparison;
		}
		
		@Override
		public abstract int getPriority();
		
		public abstract boolean isSameTask(Object object);
		
		@Override
		public abstract void run();
	}
	
	private class AddTileTask extends TileTask {
		public AddTileTask(ThumbnailTile thumbnail) {
			super(thumbnail);
		}

		@Override
		public boolean isSameTask(Object object) {
			return object instanceof AddTileTask && tile.equals(((AddTileTask) object).getThumbnailTile());
		}

		@Override
		public int getPriority() {
			return 3;
		}

		@Override
		public void run() {
			// The worker run only hands off; all the work happens in privateAddTile on the event
			// thread.
			if (!isPaintTask) {
				isPaintTask = true;
				
				runInAWT();
			} else {
				privateAddTile(tile);
			}
		}
	}
	
	private class RemoveTileTask extends TileTask {
		public RemoveTileTask(ThumbnailTile thumbnail) {
			super(thumbnail);
		}
		
		@Override
		public boolean isSameTask(Object object) {
			return object instanceof RemoveTileTask && tile.equals(((RemoveTileTask) object).getThumbnailTile());
		}

		@Override
		public int getPriority() {
			return 11;
		}

		@Override
		public void run() {
			if (!isPaintTask) {
				isPaintTask = true;
				
				runInAWT();
			} else {
				privateRemoveTile(tile);
			}
		}
	}
	
	private class UpdateTileTask extends TileTask {
		public UpdateTileTask(ThumbnailTile thumbnail) {
			super(thumbnail);
		}

		@Override
		public boolean isSameTask(Object object) {
			return object instanceof UpdateTileTask && tile.equals(((UpdateTileTask) object).getThumbnailTile());
		}

		@Override
		public int getPriority() {
			return 14;
		}

		@Override
		public void run() {
			try {
				// The worker phase skips tiles that are no longer in the list, such as one removed
				// after this task was queued, and calls tile.update off the event thread.
				// Exceptions from both phases are caught here, so they never reach runInAWT's
				// InvocationTargetException handler.
				if (!isPaintTask) {
					//Only update tiles still present in the container
					boolean present;
					tilesLock.lock();
					try {
						present = tiles.contains(tile);
					} finally {
						tilesLock.unlock();
					}
					if (present) {
						tile.update();
						isPaintTask = true;
						
						runInAWT();
					}
				} else {
					tile.updateDisplay();
				}
			} catch (Exception generic) {
				logger.log(Level.WARNING, "Caught exception while updating thumbnail", generic);
			}
		}
	}

	private class UpdateTileDisplayTask extends TileTask {
		public UpdateTileDisplayTask(ThumbnailTile thumbnail) {
			super(thumbnail);
		}

		@Override
		public boolean isSameTask(Object object) {
			return object instanceof UpdateTileDisplayTask && tile.equals(((UpdateTileDisplayTask) object).getThumbnailTile());
		}

		@Override
		public int getPriority() {
			return 15;
		}

		@Override
		public void run() {
			if (!isPaintTask) {
				isPaintTask = true;
				
				runInAWT();
			} else {
				tile.updateDisplay();
			}
		}
	}

	private class ScaleTileTask extends TileTask {
		private double scale = 1.0;

		public ScaleTileTask(ThumbnailTile thumbnail, double scale) {
			super(thumbnail);
			this.scale = scale;
		}

		@Override
		public boolean isSameTask(Object object) {
			return object instanceof ScaleTileTask && tile.equals(((ScaleTileTask) object).getThumbnailTile());
		}

		@Override
		public int getPriority() {
			return 12;
		}

		@Override
		public void run() {
			// prepareScale runs on the worker; only updateDisplay runs on the event thread.
			if (!isPaintTask) {
				tile.prepareScale(scale);
				isPaintTask = true;
				
				runInAWT();
			} else {
				tile.updateDisplay();
			}
		}
	}

	private class ContainerClearTask extends PrioritizedTask {
		boolean isPaintTask = false;
		
		@Override
		public int getPriority() {
			// The lowest number used, so it runs before any other admin task waiting with it.
			return 1;
		}

		@Override
		public void run() {
			if (!isPaintTask) {
				isPaintTask = true;

				runInAWT();
			} else {
				privateRemoveTiles();
			}
		}
	}

	private class ContainerRefreshTask extends PrioritizedTask {
		boolean isPaintTask = false;

		@Override
		public int getPriority() {
			return 4;
		}

		@Override
		public void run() {
			if (!isPaintTask) {
				isPaintTask = true;

				runInAWT();
			} else {
				privateRefresh();
			}
		}
	}

	private class ContainerRefreshLabelsTask extends PrioritizedTask {
		boolean isPaintTask = false;

		@Override
		public int getPriority() {
			return 5;
		}

		@Override
		public void run() {
			if (!isPaintTask) {
				isPaintTask = true;

				runInAWT();
			} else {
				privateRefreshLabels();
			}
		}
	}

	private class ContainerResizeTask extends PrioritizedTask {
		boolean isPaintTask = false;
		
		@Override
		public int getPriority() {
			return 2;
		}

		@Override
		public void run() {
			if (!isPaintTask) {
				isPaintTask = true;

				runInAWT();
			} else {
				resizeGrid();
			}
		}
	}

	private class ContainerScaleTask extends PrioritizedTask {
		boolean isPaintTask = false;
		
		@Override
		public int getPriority() {
			// Comes after the tile scale tasks (12) and before content updates (14).
			return 13;
		}

		@Override
		public void run() {
			if (!isPaintTask) {
				isPaintTask = true;

				runInAWT();
			} else {
				resizeGrid();
			}
		}
	}
}
