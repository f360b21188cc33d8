package com.syrilix.recorder.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import com.syrilix.recorder.selection.PageCanvas;

/**
 * The program's window: the "Keep ratio" check box, the page canvas and the status bar.
 */
public class MainWindow extends JFrame {

	protected PageCanvas canvas = new PageCanvas(new Dimension(640, 480));

	// Shows position and size of the selected element; a blank keeps its height from the start
	protected JLabel statusBar = new JLabel(" ");

	/**
	 * Creates the window, not yet shown.
	 */
	public MainWindow() {
		super("AtPE Recorder");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		final JCheckBox keepRatio = new JCheckBox("Keep ratio");
		// A focused check box would take the arrow keys that nudge the selection
		keepRatio.setFocusable(false);
		keepRatio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				canvas.setMode(keepRatio.isSelected() ? 1 : 0);
			}
		});
		getContentPane().add(keepRatio, BorderLayout.NORTH);
		getContentPane().add(this.canvas, BorderLayout.CENTER);
		getContentPane().add(this.statusBar, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * @return the page canvas
	 */
	public PageCanvas getCanvas() {
		return this.canvas;
	}

	/**
	 * @return the status bar
	 */
	public JLabel getStatusBar() {
		return this.statusBar;
	}
}
