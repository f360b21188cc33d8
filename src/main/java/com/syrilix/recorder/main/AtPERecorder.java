package com.syrilix.recorder.main;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import com.syrilix.recorder.selection.Workspace;

/**
 * The program's start and its one instance.
 */
public class AtPERecorder {

	private static final AtPERecorder instance = new AtPERecorder();

	protected MainWindow mainWindow;

	/**
	 * @return the program's instance
	 */
	public static AtPERecorder getInstance() {
		return instance;
	}

	/**
	 * @return the main window, null before the start has made it
	 */
	public MainWindow getMainWindow() {
		return this.mainWindow;
	}

	/**
	 * Starts the program with one page element per argument.
	 * @param args "x,y,width,height" of each element on the page
	 * @throws NumberFormatException if an argument is malformed; no window is made then
	 */
	public static void main(String[] args) {
		final Rectangle[] bounds = new Rectangle[args.length];
		for (int i = 0; i < args.length; i++) {
			String[] v = args[i].split(",");
			if (v.length != 4)
				throw new NumberFormatException("x,y,width,height expected: \"" + args[i] + "\"");
			bounds[i] = new Rectangle(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
					Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()));
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainWindow window = new MainWindow();
				for (int i = 0; i < bounds.length; i++)
					window.getCanvas().addWorkspace(new Workspace(bounds[i], true, true));
				instance.mainWindow = window;
				window.setVisible(true);
			}
		});
	}
}
