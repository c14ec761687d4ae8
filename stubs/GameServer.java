/*
 * A plain stand-in for the game's server, not the real one: it lets the client run here.
 * Run it with `java stubs/GameServer.java PORT MAPFILE`. It serves one client at a time, reads
 * each 1024-byte batch whole and answers it with exactly one packet, in one write:
 * - the handshake 01 len name is answered with the map: 01 rows cols, then the tiles row by row;
 * - any later batch, an optional 03 (jump) then 02 dx 00, with the position 02 x y.
 * No collisions and no physics beyond a simple jump.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class GameServer {
    /** Passes a jump lasts: y rises for half of them and falls back for the other half. */
    private static final int JUMP_PASSES = 20;
    /** Where the player starts: x 10 is drawn at pixel 60, y 240 at pixel 480, on the ground. */
    private static final int START_X = 10;
    private static final int START_Y = 240;

    public static void main(String[] args) throws IOException {
        List<String> rows = Files.readAllLines(Path.of(args[1]));
        byte[] map_packet = make_map_packet(rows);

        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("Listening on port " + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    serve(client, map_packet);
                } catch (IOException e) {
                    System.out.println("Client gone");
                }
            }
        }
    }

    private static byte[] make_map_packet(List<String> rows) {
        int size_x = rows.get(0).length();
        byte[] packet = new byte[3 + rows.size() * size_x];
        packet[0] = 0x01;
        packet[1] = (byte) rows.size();
        packet[2] = (byte) size_x;
        int ind = 3;
        for (String row : rows) {
            for (int j = 0; j < size_x; j++) {
                packet[ind++] = (byte) row.charAt(j);
            }
        }
        return packet;
    }

    private static void serve(Socket client, byte[] map_packet) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        byte[] batch = new byte[1024];
        int x = START_X;
        int jump_pass = 0;

        while (true) {
            in.readFully(batch);

            if (batch[0] == 0x01) {
                String name = new String(batch, 2, batch[1] & 0xFF, "ISO-8859-1");
                System.out.println("Handshake from " + name);
                out.write(map_packet);
                continue;
            }

            int ind = 0;
            if (batch[ind] == 0x03) {
                ind++;
                if (jump_pass == 0) {
                    jump_pass = JUMP_PASSES;
                    System.out.println("Jump");
                }
            }
            if (batch[ind] == 0x02 && batch[ind + 1] != 0) {
                x = Math.max(0, Math.min(255, x + batch[ind + 1]));
                System.out.println("Move by " + batch[ind + 1] + " to x " + x);
            }

            int height = 0;
            if (jump_pass > 0) {
                jump_pass--;
                height = 2 * Math.min(jump_pass, JUMP_PASSES - jump_pass);
            }
            out.write(new byte[] {0x02, (byte) x, (byte) (START_Y - height)});
        }
    }
}
