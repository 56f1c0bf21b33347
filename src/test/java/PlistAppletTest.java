/*
 * Drives PromosPlistApplet end to end: each test writes a page, starts the applet from it through
 * AppletHost and accepts its connection on a loopback ServerSocket. The test then plays the
 * server, writing packets and reading the applet's replies byte for byte. Server packets are built
 * in the shared buf through body, and send prefixes the header and empties buf, so each body must
 * be complete before its send. Assertions placed after netCheck rely on the applet having handled
 * every earlier packet by the time its answer arrives. stopAll stops every applet and closes every
 * server after each test.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applet started by the host stand-in from a page, with this test as the plant's server on a
 * loopback port, so that the exact bytes on the wire can be checked.
 */
public class PlistAppletTest
{
    /**
     * The client id this test, as server, writes into every packet. The applet echoes it in
     * net-check answers, events, key packets and mouse hits.
     */
    static final int CLID = 9;
    /**
     * Expected reply to a net check: the length 6 counts the six bytes after it, followed by type
     * 4, subtype 0, id 0 and CLID.
     */
    static final byte[] NET_CHECK_ANSWER = {0, 6, 4, 0, 0, 0, 0, CLID};
    /**
     * Per the assertions below, fields 0 to 3 head the first four columns, fields 4 to 11 name the
     * menus and their items, and field 12 starts the window title.
     */
    static final String INFO = "Nr.|BMO|Zusatz|DMS|Datei2|Neu2|Ende|Edit2|Login2|Help2|Inhalt2|About2|Titel";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Lists are kept so stopAll can clean up after tests that call start more than once.
     */
    private final List<Applet> applets = new ArrayList<Applet>();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private PromosPlistApplet applet;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /**
     * Helpers fill buf through this stream, and send drains it.
     */
    private final DataOutputStream body = new DataOutputStream(buf);

    /** Writes a page, lets the host start the applet from it and takes its connection. */
    private String start(String pageName) throws Exception
    {
        // Port 0 picks a free port, which reaches the applet through the page's port param.
        // Binding to loopback keeps other hosts from connecting.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        servers.add(server);
        File page = new File(dir.getRoot(), pageName);
        Files.write(page.toPath(), ("<applet code=\"PromosPlistApplet.class\" width=\"200\" height=\"50\">\n"
                + "<param name=\"port\" value=\"" + server.getLocalPort() + "\">\n"
                + "<param name=\"clientIP\" value=\"127.0.0.1\"><param name=\"parentid\" value=\"7\">\n"
                + "<param name=\"runtimeid\" value=\"RT1\"><param name=\"versionWeb\" value=\"14\">\n"
                + "</applet>\n").getBytes());
        // open returns only after the applet's init and start, which is where it connects.
        applet = (PromosPlistApplet) AppletHost.open(page.getPath());
        applets.add(applet);
        // A missing connection or a missing reply fails with a SocketTimeoutException after ten
        // seconds instead of hanging the run.
        server.setSoTimeout(10000);
        socket = server.accept();
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        // The request ends with an empty line. Reading one byte at a time stops exactly there, so
        // no packet byte after it is consumed.
        StringBuilder request = new StringBuilder();
        while (!request.toString().endsWith("\r\n\r\n")) request.append((char) in.readUnsignedByte());
        return request.toString();
    }

    @After
    public void stopAll() throws IOException
    {
        for (Applet a : applets) {
            a.stop();
            a.destroy();
            // Disposing the host frame directly raises no WINDOW_CLOSING event. That keeps
            // AppletHost's handler, which calls System.exit, from ending the test run.
            SwingUtilities.getWindowAncestor(a).dispose();
        }
        for (ServerSocket s : servers) s.close();
    }

    private void send(int id, int type) throws IOException
    {
        // The length counts the bytes after it: id 2, type 1, client id 2, then the body. An empty
        // net check therefore goes out as 0 5 0 0 134 0 9.
        out.writeShort(5 + buf.size());
        out.writeShort(id);
        out.writeByte(type);
        out.writeShort(CLID);
        buf.writeTo(out);
        buf.reset();
        out.flush();
    }

    private void text(String s) throws IOException
    {
        // The length is the char count, while writeBytes writes only the low byte of each char, so
        // the two agree only for one-byte text such as INFO.
        body.writeShort(s.length());
        body.writeBytes(s);
    }

    private void tableInfo(int show, int count, String s) throws IOException
    {
        // As the tests use it, show 0 opens a list of count rows and show 1 ends it.
        body.writeByte(show);
        body.writeShort(count);
        text(s);
        send(0, 38);
    }

    private void row(int nr, String s) throws IOException
    {
        body.writeByte(0);
        body.writeShort(0);
        // A row body holds a zero byte and a zero short, six RGB colours, then the bar-separated
        // cells. The fourth colour is the one read back as colorB2.
        for (int colour : new int[] {0x000000, 0xffffff, 0xff0000, 0xeeeeee, 0x0000ff, 0xffffff}) body.writeInt(colour);
        text(s);
        send(nr, 39);
    }

    private void entry(int type, String s) throws IOException
    {
        // Entries answer the addendum (40) and filter (41) list requests. They have the row's
        // leading zero byte and short but no colours, and always use id 1.
        body.writeByte(0);
        body.writeShort(0);
        text(s);
        send(1, type);
    }

    /** A net check and its answer: whatever the applet sends before the answer is read first. */
    private void netCheck() throws IOException
    {
        // Type 134 with an empty body asks the applet for NET_CHECK_ANSWER.
        send(0, 134);
        assertArrayEquals(NET_CHECK_ANSWER, read(8));
    }

    private byte[] read(int n) throws IOException
    {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    /** Reads a Plist event of the given subtype, with the window's place and size, and gives its text. */
    private String readEvent(int subtype) throws IOException
    {
        // Applet packets carry a type and a subtype after the length, and here the length field
        // must read 3. The id that follows is skipped unchecked.
        assertArrayEquals(new byte[] {0, 3, 17, (byte) subtype}, read(4));
        in.readUnsignedShort();
        assertEquals(CLID, in.readUnsignedShort());
        // The geometry is compared when the packet is read, so the window must not move between
        // the applet sending and the test reading.
        PlistTable win = applet.plistWin;
        assertArrayEquals(new int[] {win.getX(), win.getY(), win.getWidth(), win.getHeight()},
                new int[] {in.readShort(), in.readShort(), in.readUnsignedShort(), in.readUnsignedShort()});
        // The text length is a single unsigned byte.
        return new String(read(in.readUnsignedByte()));
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException
    {
        // Polls every 20 ms and fails after ten seconds rather than blocking forever.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Object field(Object o, String name) throws Exception
    {
        // getDeclaredField searches only o's own class, so an inherited field is not found.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static <T extends Window> T showing(Class<T> type) throws InterruptedException
    {
        List<T> found = new ArrayList<T>();
        waitFor(type.getName(), () -> {
            // waitFor retries this until a showing window of the type turns up; the first one
            // found is returned.
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) found.add(type.cast(w));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    static List<Object> items(JComboBox<?> box)
    {
        List<Object> l = new ArrayList<Object>();
        // Items are compared as strings, so a List.of of strings matches whatever item type the
        // box holds.
        for (int i = 0; i < box.getItemCount(); i++) l.add(box.getItemAt(i).toString());
        return l;
    }

    @Test
    public void startSendsRequestWithClientIdFromPageNameElseHardwareAddress() throws Exception
    {
        // The icon is written under img beside the page, and only its width of 16 is checked.
        dir.newFolder("img");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", dir.newFile("img/promosplist.jpg"));
        // The twelve hex digits before the page name's last underscore become the client id; 7 is
        // the parentid param.
        assertEquals("GET /PLIST/PLIST#7;0;0A1B2C3D4E5F HTTP/1.0\r\n\r\n", start("PLIST_20261218_120000_0A1B2C3D4E5F_.HTM"));
        assertTrue(applet.plistWin.isShowing());
        assertEquals(16, applet.plistWin.getIconImage().getWidth(null));

        // With "ABC" in that place the test expects the hardware-address fallback. That means the
        // first interface with an address, each byte in unpadded upper-case hex, so bytes 0x0A
        // 0x05 give A5. With no such interface the fixed string stays.
        String mac = "FFFFFFFFFFF";
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] a = ni.getHardwareAddress();
            if (a != null && a.length > 0) {
                mac = "";
                for (byte b : a) mac += String.format("%X", b);
                break;
            }
        }
        assertEquals("GET /PLIST/PLIST#7;0;" + mac + " HTTP/1.0\r\n\r\n", start("PLIST_20261218_ABC_.HTM"));
    }

    @Test
    public void listFillsTableSkipsUnknownPacketsAndEnds() throws Exception
    {
        start("plist.htm");
        PlistTable win = applet.plistWin;
        tableInfo(0, 2, INFO);
        row(1, "1|B1|Z1|D1|p");
        // A type 77 packet with three junk bytes sits between the rows; it must be skipped by its
        // length without upsetting row 2.
        body.write(new byte[] {1, 2, 3});
        send(5, 77);
        row(2, "2|B2|Z2|D2|p");
        tableInfo(1, 2, INFO);
        netCheck();

        assertEquals(2, win.getRowCount());
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 4; c++)
                assertEquals(new String[] {"" + (r + 1), "B" + (r + 1), "Z" + (r + 1), "D" + (r + 1)}[c], win.plistModel.getValueAt(r, c));
        // Row 2's fourth colour, 0xeeeeee, lands in colorB2.
        assertEquals(new Color(0xeeeeee), win.plistModel.data.get(1).colorB2);
        JTable table = (JTable) field(win, "jTable1");
        for (int c = 0; c < 4; c++) assertEquals(INFO.split("\\|")[c], table.getColumnModel().getColumn(c).getHeaderValue());
        JMenuBar bar = win.getJMenuBar();
        // Fields 4 and 5 are menu 0 and its first item, field 8 is the first item of menu 1, and
        // field 11 is the second item of menu 2.
        assertEquals("Datei2", bar.getMenu(0).getText());
        assertEquals("Neu2", bar.getMenu(0).getItem(0).getText());
        assertEquals("Login2", bar.getMenu(1).getItem(0).getText());
        assertEquals("About2", bar.getMenu(2).getItem(1).getText());
        // The title is field 12, a dash, then field 2.
        assertEquals("Titel - Zusatz", win.getTitle());
        javax.swing.JProgressBar progress = (javax.swing.JProgressBar) field(win, "jProgressBar1");
        // The maximum is the announced count, and the bar is hidden once show 1 ends the list.
        assertEquals(2, progress.getMaximum());
        assertFalse(progress.isVisible());
    }

    @Test
    public void newListClearsTheOldRows() throws Exception
    {
        start("plist.htm");
        PlistTable win = applet.plistWin;
        tableInfo(0, 3, INFO);
        for (int i = 1; i <= 3; i++) row(i, i + "|B|Z|D|p");
        tableInfo(1, 3, INFO);
        // An empty list is announced and ended after three rows, so the table must drop the old
        // rows.
        tableInfo(0, 0, INFO);
        tableInfo(1, 0, INFO);
        netCheck();

        JTable table = (JTable) field(win, "jTable1");
        // Checked and painted on the event thread: painting the emptied table must not throw. The
        // height is kept at least 100 because BufferedImage rejects a zero size.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(0, table.getRowCount());
            table.paint(new BufferedImage(table.getWidth(), Math.max(table.getHeight(), 100), BufferedImage.TYPE_INT_RGB).getGraphics());
        });
    }

    @Test
    public void newQueryStopsAsksForListsAndSendsTheQuery() throws Exception
    {
        start("plist.htm");
        PlistTable win = applet.plistWin;
        // The list of five is never ended, so it is still running when New is clicked.
        tableInfo(0, 5, INFO);
        netCheck();

        SwingUtilities.invokeLater(win.getJMenuBar().getMenu(0).getItem(0)::doClick);
        // New during a running list sends a stop (3), then asks for the addendum list (1) and the
        // filter list (2), each with the text " |".
        assertEquals(" |", readEvent(3));
        assertEquals(" |", readEvent(1));
        assertEquals(" |", readEvent(2));
        // Type 40 answers fill the addendum box and type 41 the filter box, each behind an empty
        // first item.
        entry(40, "Halle A");
        entry(40, "Halle B");
        entry(41, "PMP:1");
        netCheck();
        PlistNew dlg = showing(PlistNew.class);
        JComboBox<?> add = (JComboBox<?>) field(dlg, "jComboBoxAdd");
        JComboBox<?> fil = (JComboBox<?>) field(dlg, "jComboBoxFil");
        assertEquals(List.of("", "Halle A", "Halle B"), items(add));
        assertEquals(List.of("", "PMP:1"), items(fil));
        JButton ok = (JButton) field(dlg, "jButtonOK");
        SwingUtilities.invokeAndWait(() -> {
            // Setting the editor text and sending a key release narrows the addendum items to the
            // matching one.
            add.getEditor().setItem("Halle B");
            Component editor = add.getEditor().getEditorComponent();
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_B, 'B'));
            assertEquals(List.of("Halle B"), items(add));
            fil.setSelectedItem("PMP");
            ok.doClick();
        });
        // The query is the addendum, a space, a bar and the filter.
        assertEquals("Halle B |PMP", readEvent(0));
        // The title becomes the addendum alone.
        assertEquals("Halle B", win.getTitle());
        assertFalse(dlg.isDisplayable());

        // The list is ended first. The barrier after Cancel proves that neither reopening the
        // dialog nor cancelling it sent a packet.
        tableInfo(1, 0, INFO);
        netCheck();
        SwingUtilities.invokeLater(win.getJMenuBar().getMenu(0).getItem(0)::doClick);
        PlistNew again = showing(PlistNew.class);
        SwingUtilities.invokeAndWait(((JButton) field(again, "jButtonCancel"))::doClick);
        assertFalse(again.isDisplayable());
        netCheck();

        SwingUtilities.invokeLater(win.getJMenuBar().getMenu(0).getItem(0)::doClick);
        PlistNew third = showing(PlistNew.class);
        JButton spaceOk = (JButton) field(third, "jButtonOK");
        SwingUtilities.invokeAndWait(() -> {
            // A Swing button fires on the release of space, so the dialog must still be open after
            // the press. The release then sends the empty query " |".
            spaceOk.dispatchEvent(new KeyEvent(spaceOk, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
            assertTrue(third.isDisplayable());
            spaceOk.dispatchEvent(new KeyEvent(spaceOk, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
        });
        assertEquals(" |", readEvent(0));
        netCheck();
    }

    @Test
    public void keysAndLoginGoToTheServer() throws Exception
    {
        start("plist.htm");
        PlistTable win = applet.plistWin;
        netCheck();
        JTable table = (JTable) field(win, "jTable1");
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(
                new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_MASK, KeyEvent.VK_A, 'A')));
        // Key packet: length 14, type 2, subtype 0, the char as two bytes, CLID, then modifiers 1
        // (the Shift mask) and the key code, each as an int.
        assertArrayEquals(new byte[] {0, 14, 2, 0, 0, 'A', 0, CLID, 0, 0, 0, 1, 0, 0, 0, KeyEvent.VK_A}, read(16));

        // The Login item goes out as the key L with modifiers 2, the Ctrl mask, in the same
        // layout.
        SwingUtilities.invokeAndWait(win.getJMenuBar().getMenu(1).getItem(0)::doClick);
        assertArrayEquals(new byte[] {0, 14, 2, 0, 0, 'L', 0, CLID, 0, 0, 0, 2, 0, 0, 0, KeyEvent.VK_L}, read(16));
    }

    @Test
    public void aboutShowsVersionUnderTheServersAboutText() throws Exception
    {
        start("plist.htm");
        PlistTable win = applet.plistWin;
        // INFO supplies the About item and the dialog's title.
        tableInfo(0, 0, INFO);
        netCheck();

        SwingUtilities.invokeLater(win.getJMenuBar().getMenu(2).getItem(1)::doClick);
        PlistAbout about = showing(PlistAbout.class);
        assertEquals("About2", about.getTitle());
        StringBuilder shown = new StringBuilder();
        for (Component c : about.getContentPane().getComponents())
            if (c instanceof JLabel) shown.append(((JLabel) c).getText());
        // The label texts are joined, so the version may sit in any of them.
        assertTrue(shown.toString(), shown.toString().contains(applet.versionApp));
        SwingUtilities.invokeAndWait(((JButton) field(about, "jButtonOK"))::doClick);
        assertFalse(about.isDisplayable());
    }

    @Test
    public void exitTellsServerToCloseAndEnds() throws Exception
    {
        start("plist.htm");
        PlistTable win = applet.plistWin;
        netCheck();
        SwingUtilities.invokeAndWait(win.getJMenuBar().getMenu(0).getItem(2)::doClick);
        // Close packet: type 5, with id and client id both zero.
        assertArrayEquals(new byte[] {0, 3, 5, 0, 0, 0, 0, 0}, read(8));
        assertFalse(win.isDisplayable());
        assertNull(applet.plistWin);
        // Reading to end of stream proves the applet closed its socket; a timeout means the socket
        // stayed open.
        try {
            while (in.read() != -1) { }
        } catch (SocketTimeoutException e) {
            fail("the socket was left open");
        }
    }

    @Test
    public void imageCanvasSendsHitsWithItsIdAndTakesTheImageSize() throws Exception
    {
        start("plist.htm");
        netCheck();
        ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB), "png", dir.newFile("icon.png"));

        // Canvas body: four shorts giving the hit area, a zero short, then the image name with a
        // one-byte length.
        body.writeShort(10);
        body.writeShort(20);
        body.writeShort(110);
        body.writeShort(60);
        body.writeShort(0);
        body.writeByte(8);
        body.writeBytes("icon.png");
        PromosPImgCanvas icon = new PromosPImgCanvas(42, new DataInputStream(new ByteArrayInputStream(buf.toByteArray())), applet);
        buf.reset();
        icon.mouse(applet.threadM, 1, 60, 40);
        // A hit at (60,40) lies inside the area and sends type 1, subtype 1 and the canvas id 42.
        assertArrayEquals(new byte[] {0, 3, 1, 1, 0, 42, 0, CLID}, read(8));
        // (200,30) lies outside the area, so the net check must find nothing ahead of its answer.
        icon.mouse(applet.threadM, 1, 200, 30);
        netCheck();

        PromosPImgCanvas file = new PromosPImgCanvas(new File(dir.getRoot(), "icon.png").getPath(), PromosPImgCanvas.CENTER, applet);
        // A canvas built from a file path takes its preferred size from the image.
        assertEquals(new java.awt.Dimension(12, 7), file.getPreferredSize());

        // A body cut short after its first short must still build and paint without throwing.
        PromosPImgCanvas cut = new PromosPImgCanvas(43, new DataInputStream(new ByteArrayInputStream(new byte[] {0, 10})), applet);
        cut.paint(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
    }
}
