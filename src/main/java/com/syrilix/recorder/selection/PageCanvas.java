package com.syrilix.recorder.selection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

/**
 * The page with its elements, centred on a gray canvas, and the selection boxes laid over them.
 * Keeps the selection and the size rules that the boxes use while they are dragged.
 */
public class PageCanvas extends JPanel {

	// Holds the page (default layer) and the selection boxes (drag layer)
	protected JLayeredPane layer = new JLayeredPane();

	// The white page holding the elements
	protected JPanel page = new JPanel(null);

	// Selected boxes, in the order they were selected
	protected Vector selection = new Vector();

	// 0 free, 1 keep ratio
	protected int mode = 0;

	/**
	 * Selects on a press: an element alone, an element added with Shift, nothing on the empty page.
	 */
	protected MouseAdapter selector = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			if (e.getSource() == page || !e.isShiftDown())
				clearSelection();
			if (e.getSource() instanceof Workspace)
				select((Workspace) e.getSource());
		}
	};

	/**
	 * Creates a canvas with an empty page.
	 * @param pageSize size of the page
	 */
	public PageCanvas(Dimension pageSize) {
		super(null);
		setBackground(Color.GRAY);
		setPreferredSize(pageSize);
		this.page.setBackground(Color.WHITE);
		this.page.setSize(pageSize);
		this.page.addMouseListener(this.selector);
		this.layer.add(this.page, JLayeredPane.DEFAULT_LAYER);
		add(this.layer);
		bindNudge(KeyEvent.VK_LEFT, -1, 0);
		bindNudge(KeyEvent.VK_RIGHT, 1, 0);
		bindNudge(KeyEvent.VK_UP, 0, -1);
		bindNudge(KeyEvent.VK_DOWN, 0, 1);
	}

	/**
	 * Bind an arrow key to moving every selected box.
	 */
	private void bindNudge(int keyCode, final int dx, final int dy) {
		String name = "nudge" + keyCode;
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), name);
		getActionMap().put(name, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < getSelectionCount(); i++)
					getSelected(i).moveBy(dx, dy);
			}
		});
	}

	/**
	 * Add an element to the page.
	 * @param workspace the element
	 */
	public void addWorkspace(Workspace workspace) {
		this.page.add(workspace);
		workspace.addMouseListener(this.selector);
	}

	/**
	 * Centres the page and lets the selection frames follow it when it moves.
	 */
	public void doLayout() {
		Dimension size = this.page.getSize();
		Point offset = new Point(Math.max(0, (getWidth() - size.width) / 2), Math.max(0, (getHeight() - size.height) / 2));
		this.layer.setBounds(0, 0, offset.x + size.width, offset.y + size.height);
		if (offset.equals(getOffset()))
			return;
		this.page.setLocation(offset);
		for (int i = 0; i < getSelectionCount(); i++)
			getSelected(i).stateChanged(new ChangeEvent(this));
	}

	/**
	 * Select an element by adding a selection box for it.
	 */
	protected void select(Workspace workspace) {
		SelectionBox box = new SelectionBox(workspace);
		box.setCanvas(this);
		box.setSelectable(true);
		box.setBoundsWithHandles(workspace.copyBounds());
		this.layer.add(box, JLayeredPane.DRAG_LAYER);
		this.selection.add(box);
		this.layer.repaint();
	}

	/**
	 * Remove every selection box.
	 */
	protected void clearSelection() {
		for (int i = 0; i < getSelectionCount(); i++) {
			getSelected(i).removeListeners();
			this.layer.remove(getSelected(i));
		}
		this.selection.clear();
		this.layer.repaint();
	}

	/**
	 * @return the layered pane holding the page and the selection boxes
	 */
	public JLayeredPane getLayer() {
		return this.layer;
	}

	/**
	 * @return the page's origin in the layer
	 */
	public Point getOffset() {
		return this.page.getLocation();
	}

	/**
	 * Size rule led by the width: width at least minSpan; in mode 1 the height follows the ratio;
	 * height at least minSpan.
	 * @param width wanted width
	 * @param height wanted height
	 * @param minSpan smallest width or height
	 * @param ratio width over height to keep in mode 1
	 * @return the allowed size
	 */
	public Dimension fitSize(int width, int height, int minSpan, double ratio) {
		width = Math.max(width, minSpan);
		if (this.mode == 1)
			height = (int) Math.round(width / ratio);
		return new Dimension(width, Math.max(height, minSpan));
	}

	/**
	 * Size rule led by the height: height at least minSpan; in mode 1 the width follows the ratio;
	 * width at least minSpan.
	 * @param width wanted width
	 * @param height wanted height
	 * @param minSpan smallest width or height
	 * @param ratio width over height to keep in mode 1
	 * @return the allowed size
	 */
	public Dimension clampSize(int width, int height, int minSpan, double ratio) {
		height = Math.max(height, minSpan);
		if (this.mode == 1)
			width = (int) Math.round(height * ratio);
		return new Dimension(Math.max(width, minSpan), height);
	}

	/**
	 * @return 0 for free resizing, 1 to keep the aspect ratio
	 */
	public int getMode() {
		return this.mode;
	}

	/**
	 * @param mode 0 for free resizing, 1 to keep the aspect ratio
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * @return the selected boxes (SelectionBox)
	 */
	public Vector getSelection() {
		return this.selection;
	}

	/**
	 * @return number of selected boxes
	 */
	public int getSelectionCount() {
		return this.selection.size();
	}

	/**
	 * @param index position in the selection
	 * @return the selected box at index
	 */
	public SelectionBox getSelected(int index) {
		return (SelectionBox) this.selection.get(index);
	}

	/**
	 * @param box a selection box
	 * @return its position in the selection, -1 if not selected
	 */
	public int indexOf(SelectionBox box) {
		return this.selection.indexOf(box);
	}

	/**
	 * Called after every drag step of a selection box.
	 * @param x mouse x in the box
	 * @param y mouse y in the box
	 * @param frame the box's frame
	 */
	public void notifyDrag(int x, int y, Rectangle frame) {
		this.layer.repaint();
	}
}
