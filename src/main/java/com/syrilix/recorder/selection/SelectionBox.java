package com.syrilix.recorder.selection;

import com.syrilix.recorder.main.AtPERecorder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Rectangular selection frame / interactive manipulator for a workspace element.
 * Provides optional scaling functionality if a handle is clicked and moved.
 */
public class SelectionBox extends JComponent implements
		ComponentListener, MouseListener, MouseMotionListener, ChangeListener, Comparable {

	public static final int ORIENT_HORIZONTAL = 0;
	
	public static final int ORIENT_VERTICAL = 1;

	// Active handle index
	protected final int HANDLE_NONE 			= -1;
	/**
	 * Handle ids come from hitTest and are kept in dragDirection and activeHandle. When
	 * mouseDragged decides whether a drag may start, it treats ids above HANDLE_RIGHT
	 * (BOTTOM_RIGHT, BOTTOM) specially, so the numbering matters.
	 */
	protected final int HANDLE_BODY 			= 0;
	protected final int HANDLE_TOP_LEFT 		= 1;
	protected final int HANDLE_LEFT 			= 2;
	protected final int HANDLE_BOTTOM_LEFT 		= 3;
	protected final int HANDLE_TOP 				= 4;
	protected final int HANDLE_TOP_RIGHT 		= 5;
	protected final int HANDLE_RIGHT 			= 6;
	protected final int HANDLE_BOTTOM_RIGHT 	= 7;
	protected final int HANDLE_BOTTOM 			= 8;
	
	protected final int MODE_FREE		= 0;
	protected final int MODE_KEEP_RATIO	= 1;
	protected final int MODE_SNAP		= 2;
	protected final int MODE_LOCKED		= 3;
	
	// Host object
	protected Workspace host = null;

	// Is selection box selectable object
	protected boolean selectable = false;
	
	// Is selection box editable
	protected boolean editable = true;
	
	// Selection handle size (height/width). Currently fixed to consistent values. 
	protected int handleSize = 6;

	// Temporary storage for mouse cursor graphic
	protected Cursor savedCursor = null;

	// Resizing
	protected boolean resizing = false;
	
	protected PageCanvas canvas;

	/**
	 * Set only in beginDrag, from the dragDirection recorded on press. Once resizing is true,
	 * mouseDragged reads this field, not dragDirection.
	 */
	protected int activeHandle; // determines if a specific handle (based on HANDLE_* id) is being dragged
	protected int grabOffsetX, grabOffsetY; // grab offset (required when do dragging to preserve grab point relative to component)
	protected int dragDirection; // stores dragging direction if we pressed on the body area
	
	protected double offsetX;
	protected double offsetY;

	protected boolean interactive = true;

	/**
	 * The frame is the host bounds grown by handleSize/2+1 on each side, shifted by the canvas
	 * offset. With handleSize 6 and host bounds (10,20,100,50) at offset (0,0), the frame is
	 * (6,16,108,58). It is stored by reference, so changing the result of getFrame() alters it
	 * without moving the component until setFrame is called.
	 */
	protected Rectangle frame;
	
	protected JLayeredPane layer;

	/**
	 * Creates a selection box for the given host.
	 * 
	 * @param host 
	 */
	public SelectionBox(Workspace host) {
		setOpaque(false);
		
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
		// The cursor current at construction is the one restored on exit and when the hit test
		// finds nothing.
		savedCursor = getCursor();
		
		this.host = host;
		// host must not be null. Listening on it keeps the frame in step whenever the host moves,
		// resizes or is shown.
		this.host.addComponentListener(this);
	}
	
	/**
	 * Remove listeners
	 */
	public void removeListeners() {
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
		this.host.removeComponentListener(this);
	}
	
	/**
	 * Set the parent page canvas
	 * @param canvas
	 */
	public void setCanvas(PageCanvas canvas) {
		this.canvas = canvas;
		// canvas must not be null. moveBy, scale and mouseDragged use canvas and layer without a
		// null check, so call this before any interaction.
		this.layer = this.canvas.getLayer();
	}
	
	public void setSelectable(boolean selectable) {
		// Reads the current editable flag, so setEditable(false) must come first. setEditable does
		// not clear selectable afterwards.
		if(!this.editable)
			this.selectable = false;
		else
			this.selectable = selectable;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	/**
	 * @return the host
	 */
	public Workspace getHost() {
		return host;
	}
	
	/**
	 * Return current frame
	 * @return
	 */
	public Rectangle getFrame() {
		return frame;
	}
	
	/**
	 * Update frame
	 * @param frame
	 */
	public void setFrame(Rectangle frame) {
		this.frame = frame;
		super.setBounds(this.frame);
	}

	/**
	 * Push changes back to host
	 */
	public synchronized void pushToHost() {
		try {
			// Adjust for top/left handle
			Rectangle r = new Rectangle(this.getFrame().x + handleSize/2 + 1, this.getFrame().y + handleSize/2 + 1, this.getFrame().width - handleSize - 2, this.getFrame().height - handleSize - 2);
			if (canvas != null) {
				Point p = canvas.getOffset();
				r.x -= p.x; r.y -= p.y;
			}
			host.setHostBounds(r, true);
			layer.repaint();
		}catch(Exception e) {
			;
		}
	}

	/**
	 * Takes a Rectangle that is equal to workspace frame and adds handle sizes
	 * so that the selection box can be resized and positioned properly.
	 * @param bounds Original host frame
	 */
	public void setBoundsWithHandles(Rectangle bounds) {
		// Position of component incl. handles (without offset)
		Rectangle r = new Rectangle(
				bounds.x - handleSize / 2 - 1, 
				bounds.y - handleSize / 2 - 1,
				bounds.width + handleSize + 2, 
				bounds.height + handleSize + 2);
		if (canvas != null) {
			Point p = canvas.getOffset();
			r.x += p.x; r.y += p.y;
		}
		// Set frame for drawing
		setFrame(r);
	}

	/**
	 * Changes bounds of the selection box by a factor. Parameter "mode" allows to specify
	 * scaling behavior - modes are defined as constants.
	 * @param scaleWidth
	 * @param scaleHeight
	 * @param mode
	 */
	public void scale(double scaleWidth, double scaleHeight, int mode) {
		// Keeps the host frame's position and replaces only its size, so scaling always grows or
		// shrinks away from the top-left corner. A width change goes through fitSize and a
		// height-only change through clampSize, matching the vertical handles in mouseDragged.
		Rectangle r = getHostFrame();
		double ratio = r.getWidth() / r.getHeight();
		int tgtWidth = (int)Math.round(r.width * scaleWidth);
		int tgtHeight = (int)Math.round(r.height * scaleHeight);
		Dimension d = null;
		if(scaleWidth!=1.0)
			d = canvas.fitSize(tgtWidth, tgtHeight, getMinSpan(), ratio);
		else
			d = canvas.clampSize(tgtWidth, tgtHeight, getMinSpan(), ratio);
		
		r.width = d.width;
		r.height = d.height;
		
		// Update selection frame
		setFrame(r);
		
		// Trigger redraw
		repaint();
	}
	
	/**
	 * Get resize state
	 * @return true is resizable
	 */
	protected boolean canResize() {
		if (host == null) return false;
		// host is declared as Workspace, so any non-null host takes the first branch.
		if (host instanceof Workspace) {
			return host.isResizable();
		} else return true;
	}
	
	/**
	 * Get movable state
	 * @return true is movable
	 */
	protected boolean canMove() {
		if (host == null) return false;
		if (host instanceof Workspace) {
			return host.isMovable();
		} else return true;
	}
	
	private boolean contains(double x, double y, Point origin, Point corner) {
		// Inclusive on both ends, so each handle zone is handleSize+1 pixels square. Zones sharing
		// a pixel are resolved by the test order in hitTest.
		if(x >= origin.getX() && x <= corner.getX() && y >= origin.getY() && y <= corner.getY())
			return true;
		
		return false;
	}
	
	/**
	 * Simple "hit test" that determines part of the selection box that a specified
	 * mouse position at x/y is touching.
	 * @param x
	 * @param y
	 * @return integer (constants HANDLE_*) to tell for which part we have a hit area
	 */
	protected int hitTest(int x, int y) {
		
		int px = (int)(x - offsetX);
		int py = (int)(y - offsetY);
		// getRotation returns 0.0, so the rotation ternaries below always yield the handle id.
		double rotation = getRotation();
		
		// Handles are tested before the body, and the first match wins. The body zone covers the
		// whole frame, so it applies only when no handle matches. Without resize rights only
		// HANDLE_BODY or HANDLE_NONE can come back.
		Rectangle frm = this.getFrame();
		
		// Integer division runs before Math.round. Width 108 with handleSize 6 gives midX 51, and
		// width 109 also gives 51.
		int midY = Math.round((frm.height - handleSize)/2);
		int midX = Math.round((frm.width - handleSize)/2);
		Point origin = null, corner = null;
		
		// Resize
		if (this.canResize()) {
			// TL
			origin = new Point(0, 0);
			corner = new Point(handleSize, handleSize);
			if(contains(px, py, origin, corner)) {
				return rotation==0.0 ? HANDLE_TOP_LEFT : HANDLE_NONE;
			}
			// BL
			origin = new Point(0, frm.height-handleSize);
			corner = new Point(handleSize, frm.height);
			if(contains(px, py, origin, corner)) {
				return rotation==0.0 ? HANDLE_BOTTOM_LEFT : HANDLE_NONE;
			}
			// TR
			origin = new Point(frm.width-handleSize, 0);
			corner = new Point(frm.width, handleSize);
			if(contains(px, py, origin, corner)) {
				return rotation==0.0 ? HANDLE_TOP_RIGHT : HANDLE_NONE;
			}
			// TM
			origin = new Point(midX, 0);
			corner = new Point(midX + handleSize, handleSize);
			if(contains(px, py, origin, corner)) {
				return rotation==0.0 ? HANDLE_TOP : HANDLE_NONE;
			}
			// ML
			origin = new Point(0, midY);
			corner = new Point(handleSize, midY + handleSize);
			if(contains(px, py, origin, corner)) {
				return rotation==0.0 ? HANDLE_LEFT : HANDLE_NONE;
			}
			// MR
			origin = new Point(frm.width-handleSize, midY);
			corner = new Point(frm.width, midY + handleSize);
			if(contains(px, py, origin, corner)) {
				return HANDLE_RIGHT;
			}
			// BR
			origin = new Point(frm.width-handleSize, frm.height-handleSize);
			corner = new Point(frm.width, frm.height);
			if(contains(px, py, origin, corner)) {
				return rotation==0.0 ? HANDLE_BOTTOM_RIGHT : HANDLE_NONE;
			}
			// BM
			origin = new Point(midX, frm.height-handleSize);
			corner = new Point(midX + handleSize, frm.height);
			if(contains(px, py, origin, corner)) {
				return HANDLE_BOTTOM;
			}
		}
		// Move
		origin = new Point(0, 0);
		corner = new Point(frm.width, frm.height);
		if(contains(px, py, origin, corner)) {
			return HANDLE_BODY;
		}
			
		return HANDLE_NONE;
	}

	public void updateFromHost() {
		if (host == null) return;
		// Rebuilds the whole frame from the host, so any frame change not yet pushed is replaced.
		setFrame(getHostFrame());
	}
	
	private double getRotation() {
		return 0.0;
	}
	
	public Point getOrigin() {
		Rectangle r = this.getHostFrame();		
		return new Point(r.x, r.y);
	}
	
	protected Rectangle getHostFrame() {
		if (host == null) return null;
		Rectangle r = host.copyBounds();
		int inset = handleSize / 2;
		r.x -= inset + 1; r.y -= inset + 1;
		r.height += handleSize + 2;
		r.width += handleSize + 2;
		// Apply offset to align with page size
		if (canvas != null) {
			Point p = canvas.getOffset();
			r.x += p.x; r.y += p.y;
		}		
		return r;
	}
	
	public boolean moveBy(int dx, int dy) {
		if(!this.canMove())
			return false;
		
		// Work on a copy so the comparison with the unchanged frame below still holds.
		Rectangle r = new Rectangle(this.getFrame());
		r.x += dx;
		r.y += dy;
		
		// Store offset from upper left coordinates
		int ox = -handleSize / 2 - 1, oy = -handleSize / 2 - 1;
		
		// Get left/top offsets
		Point p = canvas.getOffset();
		// The top/left limits are the canvas offset less the 4-pixel handle margin (handleSize 6),
		// so the host itself can reach the offset origin. The right/bottom limits come from the
		// layer bounds. Right/bottom are applied first, so when the box is larger than the area
		// the left/top limit wins.
		int left = p.x + ox;
		
		// Get right/bottom offsets
		Rectangle size = layer.getBounds();
		int right = size.x + size.width; 
		int top = p.y + oy;
		int bottom = size.y + size.height;
			
		// Constrain movement to stay within bounds
		if (r.x + r.width > right) r.x = right - r.width;
		if (r.y + r.height > bottom) r.y = bottom - r.height;
		if (r.x < left) r.x = left;
		if (r.y < top) r.y = top;
		
		// When clamping cancels the move, nothing is pushed, and false reports that the box did
		// not move.
		if(r.equals(this.getFrame()))
			return false;
		
		// Update frame (apply drag difference!)
		setFrame(r);
		
		// Move actual component
		pushToHost();
		
		// Redraw
		repaint();
		return true;
	}

	/**
	 * This function influences how much shrinking is allowed before the selection box stops.
	 * @return
	 */
	public int getMinSpan() {
		// Applied to frame sizes, which include the 8-pixel margin (handleSize 6), so at this
		// limit the host itself is 0 wide or high.
		return handleSize + 2;
	}
	
	public void stateChanged(ChangeEvent ce) {
		updateFromHost();
	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {
		this.setCursor(savedCursor);	
	}

	public void mousePressed(MouseEvent e) {
		try {
			if(!this.editable)
				return;
			
			// Store which part of the selection box has been hit for later usage
			this.dragDirection = this.hitTest(e.getX(), e.getY());
			// Store where the grab point is for later usage
			grabOffsetX = e.getX() - (int)offsetX;
			grabOffsetY = e.getY() - (int)offsetY;
			// Trigger repaint in order to make selection box "active"
			this.canvas.getLayer().repaint();
		}catch(Exception ex) {
			;
		}
	}

	public void mouseReleased(MouseEvent e) {
		try {
			// Put position and size back to the workspace 
			if(this.resizing) {
				// Drag mode ends before pushing. Every selected box, this one included, then
				// writes its frame back, since mouseDragged changes only frames.
				this.endDrag();
				
				Vector sel = this.canvas.getSelection();
				if(sel != null && sel.size()>0) {
					for(int i=0;i<sel.size();i++) {
						SelectionBox sb = (SelectionBox)sel.get(i);
						sb.pushToHost();
					}
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if(e.getSource()!=this)
			return;
		
		if(!this.editable)
			return;
		
		// Ignore if any other button than the left one is being used
		if(e.getModifiers()!=0)
			if((e.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK)
				return;
		
		if(!this.selectable)
			return;
		
		if(!this.isAvailable())
			return;
		
		
		// The first drag event only arms resizing (see the end of this method); later events land
		// here. Each step starts from the host frame, which mouseDragged leaves untouched until
		// release. So r and the deltas applied to the other boxes are measured from the drag
		// start, not from the previous event.
		if(resizing) { 
			// -1 moves the other selected boxes, any other value is passed on as scale mode
			int movementType = -1;
			
			// Get host frame
			Rectangle r = this.getHostFrame();
			
			// Mouse coordinates relative to selection box
			int sx = e.getX() - (int)offsetX;
			int sy = e.getY() - (int)offsetY;
			// Mouse coordinates relative to page
			int mx = sx + this.getFrame().x; 
			int my = sy + this.getFrame().y;
			
			// Current aspect ratio 
			double ratio = (double) r.width / (double) r.height; // Must return decimal value to preserve rounding
			int minSpan = this.getMinSpan(); // Minimum allowed span
			
			// Snap to right/bottom for default method
			int newLeft = r.x + r.width, newTop = r.y + r.height;
			int newWidth = r.width, newHeight = r.height;
			Dimension min = null;
			// Canvas mode 1 keeps the aspect ratio. The height returned by fitSize is then used as
			// is, instead of following the mouse.
			int resizeMode = (this.canvas != null && this.canvas.getMode()==MODE_KEEP_RATIO) ? MODE_KEEP_RATIO : MODE_FREE;
			
			// Position and size of component incl. handles (without offset)
			Rectangle frm = layer.getBounds();
			// Drag bounds are the layer size with the origin moved to -4 and width/height grown by
			// 5 (handleSize 6), so the handle margin may hang past the top/left edge.
			frm.x = -handleSize / 2 - 1; 
			frm.y = -handleSize / 2 - 1;
			frm.width += handleSize / 2 + 2;
			frm.height += handleSize / 2 + 2;
			
			// Clamp mouse position to the page's top/left bounds
			Point o = this.canvas.getOffset();
			if(mx < o.x + frm.x + grabOffsetX) mx = o.x + frm.x + grabOffsetX;
			if(my < o.y + frm.y + grabOffsetY) my = o.y + frm.y + grabOffsetY;
			
			// Body (move)
			if (
					(activeHandle == HANDLE_BODY)					
				) {
				r.x = mx - grabOffsetX;
				r.y = my - grabOffsetY;
				// Stay inside borders
				if(r.x + r.width >= frm.x + frm.width) 
					r.x = frm.x + frm.width - r.width;
				if(r.y + r.height >=  frm.y + frm.height) 
					r.y = frm.y + frm.height - r.height;
			}
			
			// Top/Left
			if ((activeHandle == HANDLE_TOP_LEFT)) {
				movementType = 1;
				
				// Determine maximum span of width
				newWidth = r.width - ((mx - grabOffsetX) - r.x);

				// Cap values at minimal span
				min = this.canvas.fitSize(newWidth, newHeight, minSpan, ratio);
				newWidth = min.width;
				newHeight = min.height;
				
				if(resizeMode == MODE_FREE) {
					newHeight = newHeight - ((my - grabOffsetY) - r.y);
					if(newHeight < minSpan) 
						newHeight = minSpan;
				}
				
				r.x = newLeft - newWidth;
				r.width = newWidth;
	
				r.y = newTop - newHeight;
				r.height = newHeight;
			}

			// Left
			if ((activeHandle == HANDLE_LEFT)) {
				movementType = 1;
				
				// Determine maximum span of width
				newWidth = r.width - ((mx - grabOffsetX) - r.x);
			
				// Cap values at minimal span
				min = this.canvas.fitSize(newWidth, newHeight, minSpan, ratio);
				newWidth = min.width;
				newHeight = min.height;
				
				r.x = newLeft - newWidth;
				r.width = newWidth;
	
				r.y = newTop - newHeight;
				r.height = newHeight;
			}
			
			// Bottom/Left
			if ((activeHandle == HANDLE_BOTTOM_LEFT)) {
				movementType = 0;
				
				// Determine maximum span of width
				newWidth = r.width - ((mx - grabOffsetX) - r.x);
			
				// Cap values at minimal span
				min = this.canvas.fitSize(newWidth, newHeight, minSpan, ratio);
				newWidth = min.width;
				newHeight = min.height;
				
				if(resizeMode == MODE_FREE) {
					newHeight = newHeight + (sy - grabOffsetY);
					if(newHeight < minSpan) 
						newHeight = minSpan;
				}
				
				r.x = newLeft - newWidth;
				r.width = newWidth;
	
				r.height = newHeight;
			}
			
			// Top/Right
			if ((activeHandle == HANDLE_TOP_RIGHT)) {
				movementType = 2;
				
				// Determine maximum span of width
				newWidth = r.width + (sx - grabOffsetX);
				
				// Cap values at minimal span
				min = this.canvas.fitSize(newWidth, newHeight, minSpan, ratio);
				newWidth = min.width;
				newHeight = min.height;
				
				if(resizeMode == MODE_FREE) {
					newHeight = newHeight - ((my - grabOffsetY) - r.y);
					if(newHeight < minSpan) 
						newHeight = minSpan;
				}
				
				r.y = newTop - newHeight;
				r.width = newWidth;
				r.height = newHeight;
			}
			
			// Right
			if ((activeHandle == HANDLE_RIGHT)) {
				movementType = 2;
		
				// Determine maximum span of width
				if (this.getRotation() < 0) 
					newWidth = r.width - (sx - grabOffsetX);
				else
					newWidth = r.width + (sx - grabOffsetX);
				
				// Cap values at minimal span
				min = this.canvas.fitSize(newWidth, newHeight, minSpan, ratio);
				newWidth = min.width;
				newHeight = min.height;
				
				r.y = newTop - newHeight;
				r.width = newWidth;
				r.height = newHeight;	
			}
			
			// Bottom/Right
			if ((activeHandle == HANDLE_BOTTOM_RIGHT)) {
				movementType = 3;
			
				// Determine maximum span of width
				if (this.getRotation() < 0) 
					newWidth = r.width - (sx - grabOffsetX);
				else
					newWidth = r.width + (sx - grabOffsetX);

				// Cap values at minimal span
				min = this.canvas.fitSize(newWidth, newHeight, minSpan, ratio);
				newWidth = min.width;
				newHeight = min.height;
				
				if(resizeMode == MODE_FREE) {
					if (this.getRotation() < 0) 
						newHeight = newHeight - (sy - grabOffsetY);
					else
						newHeight = newHeight + (sy - grabOffsetY);
					if(newHeight < minSpan) 
						newHeight = minSpan;
				}
	
				r.width = newWidth;
				r.height = newHeight;
			}
			
			// Top
			if ((activeHandle == HANDLE_TOP)) {
				movementType = 2;
				
				// Determine maximum span of height
				newHeight = r.height - ((my - grabOffsetY) - r.y);
				
				// Cap values at minimal span
				min = this.canvas.clampSize(newWidth, newHeight, minSpan, ratio);
				newWidth = min.width;
				newHeight = min.height;
				
				r.y = newTop - newHeight;
				r.width = newWidth;
				r.height = newHeight;
			}
			
			// Bottom
			if ((activeHandle == HANDLE_BOTTOM)) {
				movementType = 3;
			
				// Determine maximum span of height
				if (this.getRotation() < 0) 
					newHeight = r.height - (sy - grabOffsetY);
				else
					newHeight = r.height + (sy - grabOffsetY);
				
				// Cap values at minimal span
				min = this.canvas.clampSize(r.width, newHeight, minSpan, ratio);
				
				r.width = min.width;
				r.height = min.height;
			}
		
			// Adjust if falling below minimum size
			if (r.height < handleSize + 1) r.height = handleSize + 1;
			if (r.width < handleSize + 1) r.width = handleSize + 1;
			
			// Translate into logical coordinates
			Point p = new Point(0, 0);
			if (canvas != null) {
				p = canvas.getOffset();
			}
			// The top/left clamp is done in offset-free coordinates, then the offset is added
			// back.
			r.x -= p.x; r.y -= p.y;
			
			// Keep inside top/left bounds 
			if (r.x < -handleSize / 2 - 1) r.x = -handleSize / 2 - 1;
			if (r.y < -handleSize / 2 - 1) r.y = -handleSize / 2 - 1;
			// Reset location
			r.x += p.x; r.y += p.y;

			// Make sure selection border doesn't get out of page bounds
			if(r.x + r.width >= frm.x + frm.width) 
				r.width = frm.x + frm.width - r.x;
			if(r.y + r.height >=  frm.y + frm.height) 
				r.height = frm.y + frm.height - r.y;
			
			// Translate Y to screen
			r.y += layer.getLocationOnScreen().y - getParent().getLocationOnScreen().y;
			
			// Store current selection box frame 
			Rectangle selection = this.getHostFrame();
			
			// Apply the dragging size/position difference to all selected boxes
			int count = canvas.getSelectionCount();
			for(int i=0;i<count;i++) {
				SelectionBox sb = canvas.getSelected(i);
				
				// This box's own frame is updated only here, so it must be in the canvas selection
				// or its frame stays put during a drag.
				if(!sb.equals(this)) {
					if(movementType == -1) {// Move only
						if(sb.canMove()) {
							// Calcuate new origin with respect to dragging difference 
							int newX = sb.getOrigin().x + r.x - selection.x;
							int newY = sb.getOrigin().y + r.y - selection.y;
							// Get frame (synonymous to "size")
							Rectangle sbf = sb.getFrame();
							// Don't allow to be dragged out of bounds
							if(newX + sbf.width > frm.x + frm.width) 
								newX = frm.x + frm.width - sbf.width;
							if(newY + sbf.height > frm.y + frm.height) 
								newY = frm.y + frm.height - sbf.height;
							if(newX < p.x - handleSize/2 - 1) newX = p.x - handleSize/2 - 1;
							if(newY < p.y - handleSize/2 - 1) newY = p.y - handleSize/2 - 1;
							// Apply new position
							sbf.x = newX; sbf.y = newY;
							sb.setFrame(sbf);
						}
					}else if(sb.canResize()) {// Resize or Move+Resize
						// Other boxes scale by this box's new size over its start size; a width
						// going from 100 to 150 gives a factor of 1.5.
						sb.scale((double)r.width / (double)selection.width, (double)r.height / (double)selection.height, movementType);
					}					
				}else {
					this.setFrame(r);
				}
			}
			
			// Trigger selection update if necessary  
			this.canvas.notifyDrag(e.getX(), e.getY(), this.getFrame());
			return;
		}
		
		// Reached only while not resizing. A drag starts in three cases: a body hit on a movable
		// host; any hit when the host can both move and resize; or a bottom-right or bottom hit
		// (ids above HANDLE_RIGHT) on a resize-only host. beginDrag ignores HANDLE_NONE.
		if ((canMove() && this.dragDirection == HANDLE_BODY) ||
			(canMove() && canResize()) ||
			(canResize() && this.dragDirection > HANDLE_RIGHT)) {
			// Start drag
			beginDrag(this.dragDirection);
		}		
		
	}

	public void mouseMoved(MouseEvent e) {
		
		if(!this.editable)
			return;
		
		if(!this.selectable) {
			this.setCursor(savedCursor);
			return;
		}
		
		try {
			// Perform hit test first
			int index = hitTest(e.getX(), e.getY());
			
			// If no part of the selection box has been hit, restore cursor
			if (index == HANDLE_NONE) {
				this.setCursor(this.savedCursor);
			}
			
			// Change cursor
			if (index == HANDLE_BODY) {
				// A body hit gets the crosshair only when the host can move.
				if(this.canMove())
					this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				else
					this.setCursor(this.savedCursor);
			}

			if (index == HANDLE_TOP_LEFT) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			}

			if (index == HANDLE_LEFT) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			}
			
			if (index == HANDLE_BOTTOM_LEFT) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			}

			if (index == HANDLE_TOP_RIGHT) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			}
			
			if (index == HANDLE_RIGHT) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}
			
			if (index == HANDLE_BOTTOM_RIGHT) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			}

			if (index == HANDLE_TOP) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			}
			
			if (index == HANDLE_BOTTOM) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			}
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void componentResized(ComponentEvent ce) {
		updateFromHost();
	}

	public void componentMoved(ComponentEvent ce) {
		updateFromHost();
	}

	public void componentShown(ComponentEvent ce) {
		updateFromHost();
		repaint();
	}

	public void componentHidden(ComponentEvent ce) {}

	/**
	 * Draw a frame based on the dimensions of the attached object.
	 */
	protected void paintComponent(Graphics g) {
		if (host == null) return;
		if(!this.isShowing()) return;
		// A box that is not editable draws nothing at all.
		if(!editable) return;

		Graphics2D g2d = (Graphics2D)g;
		
		// Get rotation value and rotate and antialias if it is not 0.0
		double rotation = this.getRotation();
		if ( rotation != 0.0 ) {
			g2d.translate(offsetX + handleSize / 2 + 1, offsetY + handleSize / 2 + 1);
			g2d.rotate(Math.toRadians(rotation));
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		// Get current frame
		Rectangle frm = this.getFrame();
		
		// Store current color to be able to restore later
		Color tmp = g.getColor();
		
		// Get offset effectively used by the selection box (movement offset)
		Point offset = new Point(0, 0);
		if (canvas != null)
			offset = canvas.getOffset();
		
		// Frame size and position (without handles, incl. offset)
		Rectangle r = new Rectangle(frm);
		r.x -= offset.x; r.y -= offset.y;
		// The status text shows host position and size in page coordinates. Frame (6,16,108,58) at
		// offset (0,0) reads "10,20 : 100x50".
		String title = new StringBuffer(Integer.toString(r.x + handleSize / 2 + 1)).append(",").
		append(Integer.toString(r.y + handleSize / 2 + 1)).
		append(" : ").append(Integer.toString(frm.width - handleSize - 2)).
		append("x").append(Integer.toString(frm.height - handleSize - 2)).toString();
		
		try{AtPERecorder.getInstance().getMainWindow().getStatusBar().setText(title);}catch(Exception e){;}
		
		// Default border color is black
		Color c = Color.BLACK;
		// The first of several selected boxes is shown in red, unavailable boxes in gray
		if (canvas != null && canvas.getSelectionCount() > 1 && canvas.indexOf(this) == 0) {
			c = new Color(216, 1, 11);
		} else {
		  if (!isAvailable()) c = Color.GRAY;
		}
		
		// While resizing, blue replaces this color if the frame still equals the host frame, that
		// is, no net change since the drag began.
		g.setColor(c);

		// While resizing, display border in blue if the frame matches the host frame
		if (resizing && this.getFrame().equals(this.getHostFrame())) g.setColor(Color.BLUE);  
		
		// Draw highlighted border
		Color fg = g.getColor(); // needed later
		int tlx = handleSize / 2, tly = handleSize / 2;
		int space = 3;
		int sw = space * 2 + 1;
		int y1 = 0, x1 = 0;
		// White goes down first, as a solid border in the unrotated case. The border color is then
		// dashed over it, so the gaps show white.
		g.setColor(Color.WHITE);
		
		// Draw marching ants around the selection 
		if ( rotation != 0.0 ) {
			
			// top
			for (x1 = tlx + space; x1 < (frm.width - handleSize - space); x1 += sw) {
				g.drawLine(x1, tly, x1 + space, tly);
			}
			if (x1 < (frm.width - tlx - 1 - space)) g.drawLine(x1, tly, 
					frm.width - tlx - 1 - space, tly);
			
			// bottom
			y1 = frm.height - tly - 1;
			for (x1 = frm.width - tlx - 1 - space; x1 > (handleSize + space); x1 -= sw) {
				g.drawLine(x1, y1, x1 - space, y1);
			}
			if (x1 > (tlx + space)) g.drawLine(x1, y1, tlx + space, y1);
			
			// right
			x1 = frm.width - tlx - 1;
			y1 = 0;
			for (y1 = tly + space; y1 < (frm.height - handleSize - space); y1 += sw) {
				g.drawLine(x1, y1, x1, y1 + space);
			}
			if (y1 < (frm.height - tly - 1 - space)) g.drawLine(x1, y1, 
					x1, frm.height - tly - 1 - space);
			
			// left
			for (y1 = frm.height-tly-1 - space; y1 > handleSize; y1 -= sw) {
				g.drawLine(tlx, y1, tlx, y1 - space);
			}
			if (y1 > (tly + space)) g.drawLine(tlx, y1, tlx + space, tly);

		}
		else
			g.drawRect(tlx,tly,frm.width-handleSize-1,frm.height-handleSize-1);
		
		// Each dash spans space+1 = 4 pixels, because drawLine includes both ends, and repeats
		// every sw = 7 pixels, leaving 3 white between dashes.
		g.setColor(fg);
		// top
		for (x1 = tlx; x1 < (frm.width - handleSize); x1 += sw) {
			g.drawLine(x1, tly, x1 + space, tly);
		}
		if (x1 < (frm.width - tlx - 1)) g.drawLine(x1, tly, frm.width - tlx - 1, tly);
		
		
		// bottom
		y1 = frm.height - tly - 1;
		for (x1 = frm.width - tlx - 1; x1 > handleSize; x1 -= sw) {
			g.drawLine(x1, y1, x1 - space, y1);
		}
		if (x1 > tlx) g.drawLine(x1, y1, tlx, y1);
		
		// right
		x1 = frm.width - tlx - 1;
		y1 = 0;
		for (y1 = tly; y1 < (frm.height - handleSize); y1 += sw) {
			g.drawLine(x1, y1, x1, y1 + space);
		}
		if (y1 < (frm.height - tly - 1)) g.drawLine(x1, y1, x1, frm.height - tly - 1);
		
		// left
		for (y1 = frm.height-tly-1; y1 > handleSize; y1 -= sw) {
			g.drawLine(tlx, y1, tlx, y1 - space);
		}
		if (y1 > tly) g.drawLine(tlx, y1, tlx, tly);
	
		// Draw resize handles in the corners only if component can also be resized
		if (canResize()) {
			// Draw filled rectangles on all sides of the selections
			g.setColor(fg);
			
			// Corner handles
			g.fillRect(0, 0, handleSize, handleSize);
			g.fillRect(0, frm.height - handleSize - 1, handleSize, handleSize);
			g.fillRect(frm.width - handleSize - 1, 0, handleSize, handleSize);
			g.fillRect(frm.width - handleSize - 1, frm.height - handleSize - 1, handleSize, handleSize);
			// Middle handles
			int midY = Math.round((frm.height - handleSize)/2);
			int midX = Math.round((frm.width - handleSize)/2);
			
			// Middle handles are drawn only when that side is at least 3*handleSize+2 (20) long,
			// so they stay clear of the corners.
			if(frm.height >= handleSize*3 + 2) {
				g.fillRect(0, midY, handleSize, handleSize);
				g.fillRect(frm.width - handleSize - 1, midY, handleSize, handleSize);
			}
			if(frm.width >= handleSize*3 + 2) {
				g.fillRect(midX, 0, handleSize, handleSize);
				g.fillRect(midX, frm.height - handleSize - 1, handleSize, handleSize);
			}
	
			// Draw inside rectangles (white) on all sides of the selections
			g.setColor(Color.WHITE);
			
			// Corner handles
			g.drawRect(0, 0, handleSize, handleSize);
			g.drawRect(0, frm.height - handleSize - 1, handleSize, handleSize);
			g.drawRect(frm.width - handleSize - 1, 0, handleSize, handleSize);
			g.drawRect(frm.width - handleSize - 1, frm.height - handleSize - 1, handleSize, handleSize);
			
			// Middle handles
			if(frm.height >= handleSize*3 + 2) {
				g.drawRect(0, midY, handleSize, handleSize);
				g.drawRect(frm.width - handleSize - 1, midY, handleSize, handleSize);
			}
			if(frm.width >= handleSize*3 + 2) {
				g.drawRect(midX, 0, handleSize, handleSize);
				g.drawRect(midX, frm.height - handleSize - 1, handleSize, handleSize);
			}
		}
		
		g.setColor(tmp);
		
	}

	/**
	 * Begin drag mode for the given handle
	 * @param movementType handle index (HANDLE_*)
	 */	
	protected void beginDrag(int movementType) {
		// Ignored while a drag is active, so the handle chosen at the first drag event stays fixed
		// until release.
		if (resizing) return;
		if (movementType == HANDLE_NONE) return;
		this.resizing = true;
		activeHandle = movementType;

	}
	
	/**
	 * End drag mode
	 */
	protected void endDrag() {
		this.resizing = false;
		
	}
	
	/**
	 * Check if this selection box is currently available. If there is a host, it is
	 * available when the host can be moved or resized; otherwise the "interactive"
	 * flag decides.
	 * @return
	 */
	public boolean isAvailable() {
		// host is typed Workspace, so with a host set the interactive flag is never consulted; it
		// matters only when host is null.
		if (host == null) return interactive;
		if (host instanceof Workspace) {
			if (! (canMove() || canResize()) ) return false;
			else return true;
		}
		else return interactive;
	}

	/**
	 * Allow or dis-allow interactive operation of this selection box.
	 * @param interactive Set true or false to indicate if object can be interactively manipulated
	 */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public int compareTo(Object o) {
		int res = 0;
		
		try {
			// Higher z-order sorts first (descending). On any failure, such as a null host or an
			// argument that is not a SelectionBox, the pair compares as equal.
			int thisZ = this.getHost().getZOrder();
			int otherZ = ((SelectionBox)o).getHost().getZOrder();
			if(thisZ < otherZ) res = 1;
			else if(thisZ > otherZ) res = -1;
			else res = 0;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public boolean isEditable() {
		return this.editable;
	}
	
}
