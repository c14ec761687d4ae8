/*
 * Starts the client by connecting to the host and port given as the first two arguments and
 * running the network loop on its own thread. It then builds the window on the Swing event thread
 * and attaches key handling to the frame.
 */
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Main {
    public static void main(String[] args){
        JFrame f = new JFrame("Gold Rush");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Screen screen = new Screen();
        Network net;
        try {
            net = new Network(screen, args[0], Integer.parseInt(args[1]));
            new Thread(net).start();
        } catch (IOException e) {
            // A failed connection stops startup before any window is shown.
            throw new RuntimeException(e);
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showGUI(f, screen, net);
            }
        });
    }

    private static void showGUI(JFrame f, Screen screen, Network net) {
        f.add(screen);
        f.pack();
        f.setVisible(true);
        f.addKeyListener(new Controls(screen, net));
    }
}
