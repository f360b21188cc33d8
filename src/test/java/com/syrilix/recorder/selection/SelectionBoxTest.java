/*
 * Checks one selection box for each mix of an element's movable and resizable flags, for a box
 * that is not editable, and the sort order of boxes. Drags use spots on the 128x88 frame: (64,44)
 * the body, (125,85) the bottom-right handle, (2,2) the top-left one.
 */
package com.syrilix.recorder.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.syrilix.recorder.main.WindowTest;

public class SelectionBoxTest extends WindowTest {

	private static final Rectangle BOUNDS = new Rectangle(40, 40, 120, 80);

	/** Starts the program and selects one element with the given locks; its frame is 128x88. */
	private SelectionBox selectElement(final boolean movable, final boolean resizable) throws Exception {
		start();
		onEdt(new Runnable() {
			public void run() {
				// The window is already showing, so the element is added on the event thread.
				canvas.addWorkspace(new Workspace(BOUNDS, movable, resizable));
			}
		});
		return press(element(0), 0);
	}

	@Test
	public void elementNeitherMovableNorResizableIsGrayAndStartsNoDrag() throws Exception {
		SelectionBox box = selectElement(false, false);
		assertFalse(box.isAvailable());
		BufferedImage image = paint(box);
		// The frame is drawn gray 3 pixels in, and (1,1), where a handle would paint, stays clear.
		assertEquals(Color.GRAY.getRGB(), image.getRGB(3, 3));
		assertEquals(0, image.getRGB(1, 1));
		drag(box, 64, 44, 30, 30);
		drag(box, 125, 85, 30, 30);
		assertEquals(BOUNDS, element(0).getBounds());
	}

	@Test
	public void moveOnlyElementHasNoHandles() throws Exception {
		SelectionBox box = selectElement(true, false);
		assertEquals(0, paint(box).getRGB(1, 1));
		// Without handles a press at (2,2) grabs the body and moves the element by (20,10).
		drag(box, 2, 2, 20, 10);
		assertEquals(new Rectangle(60, 50, 120, 80), element(0).getBounds());
	}

	@Test
	public void resizeOnlyElementResizesFromBottomAndBottomRightOnly() throws Exception {
		SelectionBox box = selectElement(false, true);
		// The top-left and east handles and the body change nothing; only the bottom-right and
		// bottom handles resize.
		drag(box, 2, 2, -20, -20);
		drag(box, 125, 44, 20, 0);
		drag(box, 64, 44, 30, 30);
		assertEquals(BOUNDS, element(0).getBounds());
		drag(box, 125, 85, 10, 20);
		assertEquals(new Rectangle(40, 40, 130, 100), element(0).getBounds());
		// The bottom handle is found from the frame's new size after the last resize.
		drag(box, box.getWidth() / 2, box.getHeight() - 3, 0, 10);
		assertEquals(new Rectangle(40, 40, 130, 110), element(0).getBounds());
	}

	@Test
	public void boxNotEditableIgnoresTheMouseAndDrawsNothing() throws Exception {
		final SelectionBox box = selectElement(true, true);
		onEdt(new Runnable() {
			public void run() {
				box.setEditable(false);
			}
		});
		drag(box, 64, 44, 30, 30);
		drag(box, 125, 85, 30, 30);
		assertEquals(BOUNDS, element(0).getBounds());
		BufferedImage image = paint(box);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				assertEquals(0, image.getRGB(x, y));
	}

	@Test
	public void sortingPutsHigherZOrderFirst() throws Exception {
		start("40,40,120,80", "200,60,100,100", "300,300,50,50");
		SelectionBox first = press(element(0), 0);
		SelectionBox second = press(element(1), InputEvent.SHIFT_DOWN_MASK);
		SelectionBox third = press(element(2), InputEvent.SHIFT_DOWN_MASK);
		// Elements added later have larger z-order indices in the page, and sorting puts the
		// largest first whatever the starting order.
		List boxes = Arrays.asList(second, first, third);
		Collections.sort(boxes);
		assertEquals(Arrays.asList(third, second, first), boxes);
	}
}
