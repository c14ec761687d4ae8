/*
 * Turns key presses on the frame into view switches and player input. On the menu, Space shows the
 * game. In the game, Escape returns to the menu, A and D queue a one-step move with Network and
 * shift the local player x at once, and Space queues a jump. Each of these is followed by a
 * repaint.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class Controls extends KeyAdapter {
    private final Screen screen;
    private final Network network;

    public Controls(Screen screen, Network net) {
        this.screen = screen;
        this.network = net;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // The two branches exclude each other, so the Space press that leaves the menu does not
        // also queue a jump.
        if (screen.current_paint == screen.menu) {
            if (keyCode == KeyEvent.VK_SPACE) {
                screen.change_paint(screen.game);
                screen.repaint();
            }
        } else {
            if (keyCode == KeyEvent.VK_ESCAPE) {
                screen.change_paint(screen.menu);
                screen.repaint();
            }

            if (keyCode == KeyEvent.VK_A) {
                this.network.update_position(-1, 0);
                this.screen.game.player.x--;
                screen.repaint();
            }

            if (keyCode == KeyEvent.VK_D) {
                this.network.update_position(1, 0);
                this.screen.game.player.x++;
                screen.repaint();
            }

            if (keyCode == KeyEvent.VK_SPACE) {
                this.network.jump();
                screen.repaint();
            }
        }
    }
}
