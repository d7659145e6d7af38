import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Window of the server's gui mode showing the drawing of one game
 */
public class MapWindow {

	private JFrame frame;
	private JTextArea text = new JTextArea();

	/**
	 * Opens the window
	 * @param title the title of the window
	 */
	public MapWindow(final String title){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				text.setEditable(false);
				text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
				frame = new JFrame(title);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.add(new JScrollPane(text));
				frame.setSize(500, 400);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Shows a new drawing in the window
	 * @param drawing the map drawn as text
	 */
	public void show(final String drawing){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				text.setText(drawing);
			}
		});
	}

}
