/*
 * Draws the player sprite with x scaled by vel and y doubled, so x 10 and y 50 give (60, 100).
 * Each draw also prints y to standard output.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JPanel;

public class Player implements Paint {
    public int x = 0;
    public int y = 0;
    public float vel = 6;

    @Override
    public void draw(Graphics g, JPanel panel) {
        Image player_tile = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/player.png"));
        System.out.println(y);

        g.drawImage(player_tile, (int) (x * vel), y*2, panel);
    }
}
