/*
 * Paints the game view in three layers: the background, then the tile grid, then the player on
 * top. Network replaces the rows and their sizes while holding this object's lock. Because draw is
 * synchronized on the same object, a paint never sees rows from one map with sizes from another.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JPanel;

public class Game implements Paint {
    private int size_y;
    private int size_x;
    public ArrayList<String> map;
    public Player player = new Player();

    public void set_map_sizes(int y, int x) {
        this.size_y = y;
        this.size_x = x;
    }

    @Override
    public synchronized void draw(Graphics g, JPanel panel) {
        Image background = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/background.png"));
        g.drawImage(background, 0, 0, panel);

        Image tile1 = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/tile1.png"));

        Image tile2 = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/tile2.png"));

        // Each cell is 32 pixels square, so the cell at row 3, column 5 lands at (160, 96).
        // Characters other than '1' and '2' leave the background showing. Until a map arrives both
        // sizes are 0, so the loop reads no rows.
        for (int i = 0; i < size_y; i++) {
            String str = this.map.get(i);
            for (int j = 0; j < size_x; j++) {
                if (str.charAt(j) == '1') {
                    g.drawImage(tile1, j*32, i*32, panel);
                }
                if (str.charAt(j) == '2') {
                    g.drawImage(tile2, j*32, i*32, panel);
                }
            }
        }
        this.player.draw(g, panel);
    }
}
