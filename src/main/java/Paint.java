/*
 * Drawing contract that Screen delegates to: draw onto g, with panel as the image observer.
 */
import java.awt.Graphics;

import javax.swing.JPanel;

public interface Paint {
    void draw(Graphics g, JPanel panel);
}
