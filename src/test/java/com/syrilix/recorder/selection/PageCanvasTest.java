/*
 * Starts a window with two elements and drives the canvas with real mouse and key events:
 * selection by press, Shift-press and empty-page press, handle cursors, drags that act on every
 * selected element, the keep-ratio box, arrow-key nudges and frames that track the page. Positions
 * are read in page coordinates; growWindow puts the page at (100,50) so drags can reach past its
 * edges.
 */
package com.syrilix.recorder.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JCheckBox;

import org.junit.Before;
import org.junit.Test;

import com.syrilix.recorder.main.WindowTest;

public class PageCanvasTest extends WindowTest {

	private SelectionBox a, b;

	@Before
	public void startWithTwoElements() throws Exception {
		start("40,40,120,80", "200,60,100,100");
	}

	/**
	 * The plain press on a replaces any selection and the Shift press adds b, so a comes first in
	 * the selection.
	 */
	private void selectBoth() throws Exception {
		this.a = press(element(0), 0);
		this.b = press(element(1), InputEvent.SHIFT_DOWN_MASK);
	}

	/** Enlarges the window by 200x100, so that the page sits at (100,50). */
	private void growWindow() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				window.setSize(window.getWidth() + 200, window.getHeight() + 100);
				window.validate();
			}
		});
	}

	@Test
	public void pressSelectsShiftAddsAndEmptyPageClears() throws Exception {
		SelectionBox box = press(element(0), 0);
		assertSame(element(0), box.getHost());
		// The frame reaches 4 pixels past the element on each side, 40-4=36 and 120+8=128, with
		// the page at the layer's origin.
		assertEquals(new Rectangle(36, 36, 128, 88), box.getBounds());
		paint(box);
		assertEquals("40,40 : 120x80", this.window.getStatusBar().getText());
		selectBoth();
		assertEquals(2, this.canvas.getSelectionCount());
		assertEquals(new Color(216, 1, 11).getRGB(), paint(this.a).getRGB(2, 2));
		assertEquals(Color.BLACK.getRGB(), paint(this.b).getRGB(2, 2));
		press(element(0), 0);
		assertEquals(1, this.canvas.getSelectionCount());
		// (600,400) is on the page outside both elements, so the page takes the press and clears
		// the selection.
		mouse(page(), MouseEvent.MOUSE_PRESSED, 600, 400, BUTTON1);
		assertEquals(0, this.canvas.getSelectionCount());
		assertEquals(1, this.canvas.getLayer().getComponentCount());
		// Clearing also took the box's component listener off the element.
		assertEquals(0, element(0).getComponentListeners().length);
	}

	@Test
	public void hoverShowsTheCursorOfEachHandle() throws Exception {
		SelectionBox box = press(element(0), 0);
		// r and bottom sit 3 pixels inside the right and bottom edges, m and mid at the centres;
		// the last spot is the body.
		int r = box.getWidth() - 3, m = box.getWidth() / 2, bottom = box.getHeight() - 3, mid = box.getHeight() / 2;
		int[][] spots = { { 2, 2, Cursor.NW_RESIZE_CURSOR }, { 2, mid, Cursor.W_RESIZE_CURSOR },
				{ 2, bottom, Cursor.SW_RESIZE_CURSOR }, { m, 2, Cursor.N_RESIZE_CURSOR }, { r, 2, Cursor.NE_RESIZE_CURSOR },
				{ r, mid, Cursor.E_RESIZE_CURSOR }, { r, bottom, Cursor.SE_RESIZE_CURSOR },
				{ m, bottom, Cursor.S_RESIZE_CURSOR }, { m, mid, Cursor.CROSSHAIR_CURSOR } };
		for (int[] spot : spots) {
			mouse(box, MouseEvent.MOUSE_MOVED, spot[0], spot[1], 0);
			assertEquals(spot[2], box.getCursor().getType());
		}
	}

	@Test
	public void bodyDragMovesEverySelectedElementWithinThePage() throws Exception {
		growWindow();
		selectBoth();
		// Moving left 60 is cut to 40, where element 0 reaches x=0, and element 1 moves the same
		// 40 to x=160; the 30 down fits.
		drag(this.a, 60, 40, -60, 30);
		assertEquals(new Point(0, 70), element(0).getLocation());
		assertEquals(new Point(160, 90), element(1).getLocation());
		drag(this.a, 60, 40, 1000, 1000);
		for (int i = 0; i < 2; i++) {
			Rectangle r = element(i).getBounds();
			assertEquals(637, r.x + r.width);
			assertEquals(477, r.y + r.height);
		}
	}

	@Test
	public void handleDragResizesAndScalesTheOthersDownToTheMinimumSpan() throws Exception {
		growWindow();
		selectBoth();
		// The bottom-right handle adds (64,44) to element 0, and the other selected element grows
		// too, to 154x154.
		drag(this.a, 125, 85, 64, 44);
		assertEquals(new Rectangle(40, 40, 184, 124), element(0).getBounds());
		assertEquals(new Rectangle(200, 60, 154, 154), element(1).getBounds());
		drag(this.a, 2, 2, -1000, 0);
		assertEquals(new Rectangle(0, 40, 224, 124), element(0).getBounds());
		assertEquals(new Rectangle(200, 60, 188, 154), element(1).getBounds());
		// The west handle dragged far past the east side leaves both widths at 0, not negative.
		drag(this.a, 2, this.a.getHeight() / 2, 1000, 0);
		assertEquals(new Rectangle(224, 40, 0, 124), element(0).getBounds());
		assertEquals(new Rectangle(200, 60, 0, 154), element(1).getBounds());
	}

	@Test
	public void keepRatioKeepsTheAspectRatioOnHandleDrags() throws Exception {
		final JCheckBox keepRatio = (JCheckBox) ((BorderLayout) this.window.getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.NORTH);
		onEdt(new Runnable() {
			public void run() {
				keepRatio.doClick();
			}
		});
		SelectionBox box = press(element(0), 0);
		// With the ratio kept, widening by 64 and no vertical move still raises the height from 80
		// to 124.
		drag(box, 125, 85, 64, 0);
		assertEquals(new Rectangle(40, 40, 184, 124), element(0).getBounds());
		// (96,2) is the top handle of the 192-wide frame; pulling it down 33 moves the top to 73
		// and the width follows to 136.
		drag(box, 96, 2, 0, 33);
		assertEquals(new Rectangle(40, 73, 136, 91), element(0).getBounds());
	}

	@Test
	public void arrowKeysNudgeTheSelectionUpToThePageEdge() throws Exception {
		selectBoth();
		final int[] keys = new int[46];
		Arrays.fill(keys, KeyEvent.VK_LEFT);
		keys[45] = KeyEvent.VK_DOWN;
		onEdt(new Runnable() {
			public void run() {
				for (int key : keys)
					canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
			}
		});
		// After 45 left presses element 0 stops at x=0 while element 1 moves all 45 to x=155; the
		// last key moves both down 1.
		assertEquals(new Point(0, 41), element(0).getLocation());
		assertEquals(new Point(155, 61), element(1).getLocation());
	}

	@Test
	public void framesFollowThePageAndTheirElement() throws Exception {
		final SelectionBox box = press(element(0), 0);
		growWindow();
		assertEquals(new Point(100, 50), this.canvas.getOffset());
		assertEquals(new Rectangle(136, 86, 128, 88), box.getBounds());
		onEdt(new Runnable() {
			public void run() {
				element(0).setHostBounds(new Rectangle(10, 20, 30, 40), true);
			}
		});
		// setHostBounds alone moves the frame: 10-4+100=106, 20-4+50=66, 30+8=38, 40+8=48.
		assertEquals(new Rectangle(106, 66, 38, 48), box.getBounds());
	}
}
