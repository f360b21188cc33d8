package com.syrilix.recorder.main;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.After;

import com.syrilix.recorder.selection.PageCanvas;
import com.syrilix.recorder.selection.SelectionBox;
import com.syrilix.recorder.selection.Workspace;

/**
 * Starts the program as a user does and drives its components with synthetic events on the event thread.
 */
public abstract class WindowTest {

	protected static final int BUTTON1 = MouseEvent.BUTTON1_DOWN_MASK;

	protected MainWindow window;

	protected PageCanvas canvas;

	protected void start(String... args) throws Exception {
		AtPERecorder.main(args);
		flush();
		this.window = AtPERecorder.getInstance().getMainWindow();
		this.canvas = this.window.getCanvas();
	}

	@After
	public void close() throws Exception {
		if (this.window != null)
			this.window.dispose();
	}

	/** Runs every event queued so far. */
	protected static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {}
		});
	}

	/** Runs the code on the event thread, then every event it queued. */
	protected static void onEdt(Runnable code) throws Exception {
		SwingUtilities.invokeAndWait(code);
		flush();
	}

	protected Workspace element(int index) {
		return (Workspace) page().getComponent(index);
	}

	/** The page: the one component of the layer's default layer, below the boxes. */
	protected JComponent page() {
		return (JComponent) this.canvas.getLayer().getComponent(this.canvas.getLayer().getComponentCount() - 1);
	}

	protected static void mouse(final Component c, final int id, final int x, final int y, final int modifiers) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Presses on the element and returns the box selected last. */
	protected SelectionBox press(Workspace element, int modifiers) throws Exception {
		mouse(element, MouseEvent.MOUSE_PRESSED, 5, 5, BUTTON1 | modifiers);
		return this.canvas.getSelected(this.canvas.getSelectionCount() - 1);
	}

	/** Presses at (x, y) of the box, drags by (dx, dy) and releases. */
	protected static void drag(SelectionBox box, int x, int y, int dx, int dy) throws Exception {
		mouse(box, MouseEvent.MOUSE_PRESSED, x, y, BUTTON1);
		mouse(box, MouseEvent.MOUSE_DRAGGED, x, y, BUTTON1);
		mouse(box, MouseEvent.MOUSE_DRAGGED, x + dx, y + dy, BUTTON1);
		mouse(box, MouseEvent.MOUSE_RELEASED, x + dx, y + dy, BUTTON1);
	}

	/** Paints the component into a clear image, without the double buffer. */
	protected static BufferedImage paint(final JComponent c) throws Exception {
		final BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		onEdt(new Runnable() {
			public void run() {
				c.print(image.getGraphics());
			}
		});
		return image;
	}
}
