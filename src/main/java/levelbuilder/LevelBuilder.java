/*
 * Starts the editor: one window holding the Viewer's 640x480 editing area. The optional argument
 * is the folder the Viewer loads its images from; without it the Viewer's default path stays.
 */
package levelbuilder;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class LevelBuilder {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			Viewer viewer=new Viewer();
			if (args.length>0) {
				viewer.SetBaseImagePath(args[0]);
			}
			viewer.setPreferredSize(new Dimension(640,480));
			JFrame frame=new JFrame("LevelBuilder");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(viewer);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
