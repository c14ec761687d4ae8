/*
 * Runs the client protocol on its own thread. Each pass builds outgoing packets in buffer_out and
 * writes them, then reads and dispatches the replies, which update Screen's game map and player
 * position. The key thread only sets request flags and the pending move through jump and
 * update_position, and the loop turns them into packets and clears them. The first pass sends a
 * handshake, and each later pass sends an optional jump plus one position packet.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Client loop: each pass sends one batch of packets, then parses every packet of one read from the
 * server, reading on where a packet is split over several reads.
 */
public class Network implements Runnable {
    private Screen screen;
    /**
     * 0 until the handshake has been built, 1 afterwards.
     */
    private int state = 0;
    public Socket socket;
    private final byte[] buffer_in = new byte[1024];
    private final byte[] buffer_out = new byte[1024];
    /**
     * Read position and count of valid bytes in buffer_in; need moves both when it compacts the
     * buffer.
     */
    private int in_ind = 0;
    private int in_len = 0;
    /**
     * Write position in buffer_out, reset to 0 after each send.
     */
    private int out_ind = 0;
    OutputStream out;
    InputStream in;
    /**
     * Set from the key thread and consumed by the network loop.
     */
    boolean needs_jump = false;
    boolean needs_position_updated = false;
    int updated_x = 0;
    int updated_y = 0;

    public Network(Screen s, String host, int port) throws IOException {
        this.screen = s;

        socket = new Socket(host, port);
        this.out = socket.getOutputStream();
        this.in = socket.getInputStream();
    }

    public void jump() {
        needs_jump = true;
    }

    public synchronized void update_position(int x, int y) {
        needs_position_updated = true;
        updated_x = x;
        updated_y = y;
    }

    private void make_jump() {
        buffer_out[out_ind] = 0x03;
        out_ind++;
        needs_jump = false;
    }

    private synchronized void make_update_position() {
        buffer_out[out_ind] = 0x02;
        out_ind++;

        // Any move is sent as a step of size 3 in its direction. For example, update_position(-1,
        // 0) yields the bytes 0x02, 0xFD (that is -3), 0x00, and no move yields 0x02, 0x00, 0x00.
        // The y byte is always 0.
        if (updated_x > 0) {
            updated_x = 3;
        }
        if (updated_x < 0) {
            updated_x = -3;
        }

        buffer_out[out_ind] = (byte)(updated_x);
        out_ind++;
        buffer_out[out_ind] = 0x0;
        out_ind++;

        // Clears the pending move so the next pass sends zero unless a key arrives first. The lock
        // is reentrant, so this nested synchronized call does not block.
        this.update_position(0, 0);
    }

    private void make_handshake() {
        buffer_out[out_ind] = 0x01;
        out_ind++;

        char[] name = "Robin".toCharArray();
        // The name goes out as a length byte followed by the low 8 bits of each character.
        buffer_out[out_ind] = (byte) name.length;
        out_ind++;

        for (char c: name) {
            buffer_out[out_ind] = (byte) c;
            out_ind++;
        }
    }

    private void make_packets() {
        // The handshake is built only once. After it, a position packet is built on every pass,
        // even when nothing moved.
        if (this.state == 0) {
            make_handshake();
            this.state = 1;
        } else if (this.state == 1) {
            if (needs_jump) {
                make_jump();
            }

            make_update_position();
        }
    }

    private void parse_update_position() {
        need(2);
        // Java bytes are signed, so a coordinate of 200 is read as -56, and the checks below turn
        // it back into 200.
        this.screen.game.player.x = buffer_in[in_ind];
        in_ind++;
        this.screen.game.player.y = buffer_in[in_ind];
        in_ind++;

        // Coordinates arrive as unsigned bytes
        if (this.screen.game.player.x < 0) {
            this.screen.game.player.x += 256;
        }

        if (this.screen.game.player.y < 0) {
            this.screen.game.player.y += 256;
        }

        this.screen.repaint();
    }

    private void parse_map() {
        need(2);
        int size_y = buffer_in[in_ind];
        in_ind++;
        int size_x = buffer_in[in_ind];
        in_ind++;

        // Sizes are read as signed bytes, so values of 128 or more come out negative. Those sizes,
        // and grids larger than the space left in buffer_in after in_ind, return without reading
        // the grid.
        if (size_y < 0 || size_x < 0 || size_y * size_x > buffer_in.length - in_ind) {
            return;
        }

        need(size_y * size_x);
        ArrayList<String> map = new ArrayList<String>(size_y);

        // Cells arrive row by row: a 2 by 3 grid is 6 bytes, and the first 3 form row 0.
        for (int i = 0; i < size_y; i++) {
            String str = "";
            for(int j = 0; j < size_x; j++) {
                str += (char)buffer_in[in_ind];
                in_ind++;
            }
            map.add(str);
        }

        // The rows and their sizes change together, so Swing never paints one without the other.
        synchronized (this.screen.game) {
            this.screen.game.map = map;
            this.screen.game.set_map_sizes(size_y, size_x);
        }
    }

    /**
     * Makes sure count bytes from in_ind are in buffer_in: the unread bytes move to the front and
     * the rest of a split packet is read in behind them.
     */
    private void need(int count) {
        // Example: with in_ind 1000, in_len 1010 and count 20, the 10 unread bytes move to index 0
        // and in_len becomes 10. Reads then continue until at least 20 bytes are held.
        if (in_ind + count <= in_len) {
            return;
        }
        System.arraycopy(buffer_in, in_ind, buffer_in, 0, in_len - in_ind);
        in_len -= in_ind;
        in_ind = 0;
        try {
            while (in_len < count) {
                int n = in.read(buffer_in, in_len, buffer_in.length - in_len);
                if (n == -1) {
                    // End of stream in the middle of a packet becomes a RuntimeException that ends
                    // the network thread.
                    throw new EOFException();
                }
                in_len += n;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void parse_packets() {
        int packet_id = buffer_in[in_ind];
        in_ind++;

        // Any other id consumes only its own byte.
        if (packet_id == 0x01) {
            parse_map();
        }
        if (packet_id == 0x02) {
            parse_update_position();
        }
    }

    @Override
    public void run() {
        while(true) {
            make_packets();

            try {
                out.write(buffer_out);
                out.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            out_ind = 0;
            buffer_out[0] = 0x0;

            int bytesRead = 0;
            try {
                // This read blocks until the server sends data, so the pace of the loop depends on
                // the server as well as on the 20 ms sleep.
                bytesRead = in.read(buffer_in);
                in_ind = 0;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // At end of stream nothing is parsed, but the loop keeps running.
            if (bytesRead != -1) {
                in_len = bytesRead;
                // in_len can grow during parsing when need reads the rest of a packet that was
                // split across reads.
                while (in_ind < in_len) {
                    parse_packets();
                }
            }
            buffer_in[0] = 0x0;

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
