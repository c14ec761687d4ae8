/*
 * Runs the client's Screen, Network and Controls against a loopback ServerSocket that plays the
 * server, reading each 1024-byte batch the client sends and writing raw answer packets back. Each
 * test starts at the handshake batch and then checks, by pressed keys and answered batches, the
 * screen shown, the parsed map and position, the bytes sent, and the pixel colours drawn.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The client's jobs through Screen, Controls and Network joined as Main joins them; the test plays
 * the game server on a loopback socket.
 */
class ClientTest {
    // The placeholder images' colours.
    private static final int TITLE = 0xFFCC00, BACKGROUND = 0x3366CC, TILE1 = 0x8B5A2B,
            TILE2 = 0x777777, PLAYER = 0xCC2222;

    private final Screen screen = new Screen();
    private ServerSocket server;
    private Socket client;
    private DataInputStream from_client;
    private Controls controls;

    @BeforeEach
    void connect() throws IOException {
        // Port 0 takes any free port, so tests never clash on a fixed one.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Network net = new Network(screen, server.getInetAddress().getHostAddress(), server.getLocalPort());
        Thread thread = new Thread(net);
        // The daemon flag keeps the client's reading loop from holding the JVM open after the
        // tests.
        thread.setDaemon(true);
        thread.start();
        client = server.accept();
        // A client that never sends its batch fails the test after five seconds rather than
        // hanging it.
        client.setSoTimeout(5000);
        from_client = new DataInputStream(client.getInputStream());
        controls = new Controls(screen, net);
    }

    @AfterEach
    void close() throws IOException {
        client.close();
        server.close();
    }

    @Test
    void startsOnTheMenuAndSwitchesScreens() throws Exception {
        assertEquals(TITLE, colour(paint(), 0, 0));
        batch();

        // On the menu only SPACE counts, and it sends nothing.
        press(KeyEvent.VK_A);
        press(KeyEvent.VK_D);
        press(KeyEvent.VK_SPACE);
        assertSame(screen.game, screen.current_paint);
        assertEquals(0, screen.game.player.x);
        // The batch after SPACE starts 02 00 00: a step of zero, with no jump byte before it.
        assertArrayEquals(bytes(2, 0, 0), Arrays.copyOf(answer(2, 0, 0), 3));

        press(KeyEvent.VK_ESCAPE);
        assertSame(screen.menu, screen.current_paint);
    }

    @Test
    void joinsThenDrawsTheMapAndThePlayerItIsSent() throws Exception {
        // The handshake is 01, the name length 5, then the name, zero-padded to a full batch.
        assertArrayEquals(Arrays.copyOf(bytes(1, 5, 'R', 'o', 'b', 'i', 'n'), 1024), batch());
        // The map split over two reads, and the player behind it in the second.
        client.getOutputStream().write(bytes(1, 2, 3, '0', '1', '2'));
        // The pause lets the client consume the first part alone, so the map must be put together
        // across two reads.
        Thread.sleep(200);
        answer('2', '1', '0', 2, 20, 130);
        assertEquals(List.of("012", "210"), screen.game.map);
        assertEquals(20, screen.game.player.x);
        assertEquals(130, screen.game.player.y);

        press(KeyEvent.VK_SPACE);
        BufferedImage image = paint();
        assertEquals(BACKGROUND, colour(image, 16, 16));
        assertEquals(TILE1, colour(image, 32 + 16, 16));
        assertEquals(TILE2, colour(image, 64 + 16, 16));
        assertEquals(TILE2, colour(image, 16, 32 + 16));
        // A position is drawn at six pixels per x and two per y, so 20,130 lands at 120,260; the
        // 16 moves inside the sprite.
        assertEquals(PLAYER, colour(image, 20 * 6 + 16, 130 * 2 + 16));
    }

    @Test
    void ignoresAMapOfNegativeSizeOrLargerThanTheBuffer() throws IOException {
        batch();
        answer(1, 1, 2, '1', '2');
        // A row count of -1 is refused; the previous map stays.
        answer(1, -1, 2);
        // 40 by 40 is 1600 tiles, above the 1024-byte buffer, so it is refused too.
        answer(1, 40, 40);
        assertEquals(List.of("12"), screen.game.map);
    }

    @Test
    void sendsEachStepOnceAndTheJumpBeforeIt() throws IOException {
        batch();
        press(KeyEvent.VK_SPACE);
        press(KeyEvent.VK_A);
        // A moves the local player at once, before any answer.
        assertEquals(-1, screen.game.player.x);
        assertArrayEquals(bytes(2, -3, 0), Arrays.copyOf(answer(2, 0, 0), 3));

        press(KeyEvent.VK_D);
        press(KeyEvent.VK_SPACE);
        assertEquals(1, screen.game.player.x);
        // The answer set x back to 0 and D then made it 1; the batch now holds the jump 03 ahead
        // of the step 02 03 00.
        assertArrayEquals(bytes(3, 2, 3, 0), Arrays.copyOf(answer(2, 0, 0), 4));
        // The next batch is a zero step again, so each step and jump is sent just once.
        assertArrayEquals(bytes(2, 0, 0), Arrays.copyOf(answer(2, 0, 0), 3));
    }

    private byte[] batch() throws IOException {
        byte[] batch = new byte[1024];
        // readFully waits for all 1024 bytes, so one call takes exactly one batch.
        from_client.readFully(batch);
        return batch;
    }

    /** Answers the last batch; the client parses the answer before it writes the batch returned. */
    private byte[] answer(int... packet) throws IOException {
        client.getOutputStream().write(bytes(packet));
        return batch();
    }

    private void press(int key) {
        // Calls the listener directly, so no window or focus is needed.
        controls.keyPressed(new KeyEvent(screen, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    /** Paints the screen once the images it draws are loaded; Toolkit caches them by URL. */
    private BufferedImage paint() throws InterruptedException {
        MediaTracker tracker = new MediaTracker(screen);
        for (String name : List.of("title", "background", "tile1", "tile2", "player")) {
            tracker.addImage(Toolkit.getDefaultToolkit().getImage(Screen.class.getResource("/" + name + ".png")), 0);
        }
        tracker.waitForAll();
        // 960 by 640 is the size Screen is given, so its drawing fits the image.
        BufferedImage image = new BufferedImage(960, 640, BufferedImage.TYPE_INT_RGB);
        screen.setSize(960, 640);
        screen.paintComponent(image.getGraphics());
        return image;
    }

    private static int colour(BufferedImage image, int x, int y) {
        // Drops the alpha byte so results compare against the 24-bit colour constants.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Casting keeps the low byte, so -3 becomes 0xFD, as the client writes it.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
