/*
 * Stand-in for the plant's web server that feeds the Plist applet. It listens on 127.0.0.1 only,
 * serves one client after another, sends the list read from a data file (first line: the table
 * info text; each further line: bmo|addendum|dms), answers the applet's queries from that data and
 * prints every packet the applet sends.
 * Usage: java PlistServer <port> <data file>
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlistServer
{
    private static final String[] EVENTS = {"new query", "addendum list", "filter list", "stop"};
    private static final String[] KEYS = {"pressed", "released", "typed"};

    private final String tableInfo;
    private final List<String[]> rows = new ArrayList<String[]>();
    private DataOutputStream os;
    private int clid;

    PlistServer(List<String> lines)
    {
        tableInfo = lines.get(0);
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] f = (line + "| | ").split("\\|");
            rows.add(new String[] {f[0].trim(), f[1].trim(), f[2].trim()});
        }
    }

    public static void main(String[] args) throws IOException
    {
        PlistServer server = new PlistServer(Files.readAllLines(Paths.get(args[1])));
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("PlistServer listening on 127.0.0.1:" + listener.getLocalPort());
        while (true) {
            try (Socket socket = listener.accept()) {
                server.clid++;
                server.serve(socket);
            } catch (IOException e) {
                System.out.println("connection ended: " + e);
            }
        }
    }

    void serve(Socket socket) throws IOException
    {
        DataInputStream is = new DataInputStream(socket.getInputStream());
        os = new DataOutputStream(socket.getOutputStream());
        StringBuilder request = new StringBuilder();
        while (!request.toString().endsWith("\r\n\r\n")) request.append((char) is.readUnsignedByte());
        System.out.println("request: " + request.toString().trim());
        sendList(rows);
        send(0, 134, new ByteArrayOutputStream());

        while (true) {
            int len;
            try {
                len = is.readUnsignedShort();
            } catch (EOFException e) {
                System.out.println("client gone");
                return;
            }
            int type = is.readUnsignedByte();
            int subtype = is.readUnsignedByte();
            if (type == 17) {
                is.skipBytes(4); // id, client id
                int x = is.readShort(), y = is.readShort();
                int w = is.readUnsignedShort(), h = is.readUnsignedShort();
                byte[] text = new byte[is.readUnsignedByte()];
                is.readFully(text);
                String query = new String(text);
                System.out.println("plist event " + subtype + " (" + (subtype < 4 ? EVENTS[subtype] : "?") + ") text=[" + query
                        + "] x=" + x + " y=" + y + " width=" + w + " height=" + h);
                answer(subtype, query);
            } else if (type == 2) {
                char ch = is.readChar();
                is.readUnsignedShort(); // client id
                int modifiers = is.readInt(), keycode = is.readInt();
                System.out.println("key " + (subtype < 3 ? KEYS[subtype] : "?") + " char=" + (int) ch
                        + (ch >= ' ' && ch < 127 ? " '" + ch + "'" : "") + " modifiers=" + modifiers + " keycode=" + keycode);
            } else if (type == 1 || type == 4 || type == 5) {
                int id = is.readUnsignedShort(), cl = is.readUnsignedShort();
                System.out.println((type == 1 ? "mouse event " + subtype + " on id " + id : type == 4 ? "net check answer" : "close")
                        + " (client id " + cl + ")");
                if (type == 5) return;
            } else {
                System.out.println("unknown packet: length " + len + " type " + type + " subtype " + subtype);
                return;
            }
        }
    }

    private void answer(int subtype, String query) throws IOException
    {
        if (subtype == 1 || subtype == 2) {
            Set<String> entries = new LinkedHashSet<String>();
            for (String[] row : rows) {
                if (!row[subtype].isEmpty()) entries.add(row[subtype]);
            }
            int nr = 0;
            for (String entry : entries) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(b);
                d.writeByte(0);
                d.writeShort(0);
                writeText(d, entry);
                send(++nr, 39 + subtype, b);
            }
        } else if (subtype == 0) {
            int bar = query.indexOf('|');
            String addendum = bar < 0 ? query.trim() : query.substring(0, bar).trim();
            String filter = bar < 0 ? "" : query.substring(bar + 1).trim();
            List<String[]> list = new ArrayList<String[]>();
            for (String[] row : rows) {
                if (row[2].startsWith(filter) && (addendum.isEmpty() || row[1].equals(addendum))) list.add(row);
            }
            sendList(list);
        } else if (subtype == 3) {
            System.out.println("list stopped");
        }
    }

    private void sendList(List<String[]> list) throws IOException
    {
        sendTableInfo(0, list.size());
        for (int i = 0; i < list.size(); i++) {
            String[] row = list.get(i);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(0);
            d.writeShort(0);
            for (int colour : new int[] {0x000000, 0xffffff, 0xff0000, 0xffffff, 0x0000ff, 0xffffff})
                d.writeInt(colour);
            writeText(d, (i + 1) + "|" + field(row[0]) + "|" + field(row[1]) + "|" + field(row[2]) + "| ");
            send(i + 1, 39, b);
        }
        sendTableInfo(1, list.size());
        System.out.println("sent a list of " + list.size() + " rows");
    }

    private void sendTableInfo(int show, int count) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(show);
        d.writeShort(count);
        writeText(d, tableInfo);
        send(0, 38, b);
    }

    /** An empty field goes out as a space, since the applet's tokenizer skips empty ones. */
    private static String field(String s)
    {
        return s.isEmpty() ? " " : s;
    }

    private static void writeText(DataOutputStream d, String s) throws IOException
    {
        byte[] text = s.getBytes();
        d.writeShort(text.length);
        d.write(text);
    }

    private void send(int id, int type, ByteArrayOutputStream body) throws IOException
    {
        os.writeShort(5 + body.size());
        os.writeShort(id);
        os.writeByte(type);
        os.writeShort(clid);
        body.writeTo(os);
        os.flush();
    }
}
