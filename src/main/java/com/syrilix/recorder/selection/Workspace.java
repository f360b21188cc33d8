package com.syrilix.recorder.selection;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A page element: the host that a SelectionBox frames, moves and resizes.
 */
public class Workspace extends JPanel {

	// Whether a selection box may move this element
	protected boolean movable;

	// Whether a selection box may resize this element
	protected boolean resizable;

	/**
	 * Creates an element at the given page bounds.
	 * @param bounds position and size on the page
	 * @param movable true if the element may be moved
	 * @param resizable true if the element may be resized
	 */
	public Workspace(Rectangle bounds, boolean movable, boolean resizable) {
		super(null);
		this.movable = movable;
		this.resizable = resizable;
		setBounds(bounds);
		setOpaque(true);
		setBackground(new Color(200, 220, 245));
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
	}

	/**
	 * @return true if the element may be moved
	 */
	public boolean isMovable() {
		return this.movable;
	}

	/**
	 * @return true if the element may be resized
	 */
	public boolean isResizable() {
		return this.resizable;
	}

	/**
	 * Set the element's bounds on the page.
	 * @param bounds new position and size
	 * @param repaint true to repaint the page the element sits on
	 */
	public void setHostBounds(Rectangle bounds, boolean repaint) {
		setBounds(bounds);
		Container page = getParent();
		if (repaint && page != null)
			page.repaint();
	}

	/**
	 * @return a copy of the element's bounds
	 */
	public Rectangle copyBounds() {
		return getBounds();
	}

	/**
	 * @return the element's z-order in its parent
	 */
	public int getZOrder() {
		return getParent().getComponentZOrder(this);
	}
}
