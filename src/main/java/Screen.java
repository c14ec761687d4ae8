import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/* Screen
This class is mostly used to draw what is needed.
It contains a menu, a game and a "current" paint. This is used
to know what to draw.
 */
@SuppressWarnings("serial")
class Screen extends JPanel {
    /**
     * Both screens are built once and reused; Controls tells them apart by reference.
     */
    public Menu menu = new Menu();
    public Game game  = new Game();
    public Paint current_paint = menu;

    public Screen() {
    }

    @Override
    public Dimension getPreferredSize() {
        // 960 by 640 is 30 by 20 tiles of 32 pixels.
        return new Dimension(960,640);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Delegates drawing to whichever Paint is current, after the panel clears its background.
        this.current_paint.draw(g, this);
    }

    public void change_paint(Paint new_paint) {
        this.current_paint = new_paint;
    }
}
