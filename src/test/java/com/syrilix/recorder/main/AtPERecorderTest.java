/*
 * Runs the program's main method as a user would and checks the window it builds, or that a
 * malformed argument leaves the window and the instance as they were.
 */
package com.syrilix.recorder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import org.junit.Test;

public class AtPERecorderTest extends WindowTest {

	@Test
	public void startShowsOneElementPerArgumentOnACentredPage() throws Exception {
		start("40,40,120,80", "200,60,100,100");
		assertTrue(this.window.isShowing());
		assertEquals(new Dimension(640, 480), page().getSize());
		assertEquals(Color.WHITE, page().getBackground());
		// doLayout puts the page's x at half the canvas width left over beside the 640-wide page.
		assertEquals((this.canvas.getWidth() - 640) / 2, this.canvas.getOffset().x);
		assertEquals(2, page().getComponentCount());
		assertEquals(new Rectangle(40, 40, 120, 80), element(0).getBounds());
		assertEquals(new Rectangle(200, 60, 100, 100), element(1).getBounds());
		assertTrue(element(1).isMovable() && element(1).isResizable());
		assertTrue(this.window.getStatusBar().isShowing());
	}

	@Test
	public void malformedArgumentEndsTheStartWithoutAWindow() throws Exception {
		MainWindow before = AtPERecorder.getInstance().getMainWindow();
		int frames = Frame.getFrames().length;
		// "x" fails Integer.parseInt and "1,2,3" fails the four-part check; the valid first
		// argument shows that one bad argument stops the whole start.
		for (String arg : new String[] { "1,2,x,4", "1,2,3" }) {
			try {
				AtPERecorder.main(new String[] { "5,5,10,10", arg });
				fail(arg);
			} catch (NumberFormatException e) {
				// Runs anything main might have queued, so a window made after the throw would be
				// counted below.
				flush();
			}
		}
		assertSame(before, AtPERecorder.getInstance().getMainWindow());
		assertEquals(frames, Frame.getFrames().length);
	}
}
