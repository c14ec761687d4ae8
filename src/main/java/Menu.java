/*
 * Menu view that paints the title image at the panel's top-left corner on every repaint.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JPanel;

public class Menu implements Paint {
    @Override
    public void draw(Graphics g, JPanel panel) {
        Image title = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/title.png"));
        g.drawImage(title, 0, 0, panel);
    }
}
