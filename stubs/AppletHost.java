/*
 * Stand-in for the browser plug-in that hosted applets: it reads an .HTM page's <applet> and
 * <param> tags, gives the applet a stub and a context, shows it in a frame of the page's size and
 * calls init() and start(). Closing the frame calls stop() and destroy() and ends the program.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext
{
    private final Map<String, String> params = new HashMap<String, String>();
    private final URL documentBase;
    private final URL codeBase;
    private Applet applet;

    private AppletHost(URL page) throws Exception
    {
        documentBase = page;
        codeBase = new URL(page, ".");
    }

    /** Loads the page, starts its applet in a frame and returns the applet. */
    public static Applet open(String pagePath) throws Exception
    {
        File page = new File(pagePath).getAbsoluteFile();
        String html = new String(Files.readAllBytes(page.toPath()));
        AppletHost host = new AppletHost(page.toURI().toURL());
        Matcher tag = Pattern.compile("<applet([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + pagePath);
        String code = attribute(tag.group(1), "code").replaceAll("\\.class$", "");
        int width = Integer.parseInt(attribute(tag.group(1), "width"));
        int height = Integer.parseInt(attribute(tag.group(1), "height"));
        Matcher param = Pattern.compile("<param([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (param.find()) {
            host.params.put(attribute(param.group(1), "name").toLowerCase(), attribute(param.group(1), "value"));
        }

        final Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet = applet;
        applet.setStub(host);
        applet.setPreferredSize(new java.awt.Dimension(width, height));
        final Frame frame = new Frame(page.getName());
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.init();
        applet.start();
        return applet;
    }

    private static String attribute(String attrs, String name)
    {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|(\\S+))", Pattern.CASE_INSENSITIVE).matcher(attrs);
        if (!m.find()) throw new IllegalArgumentException("no " + name + " in <" + attrs + ">");
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    public static void main(String[] args) throws Exception
    {
        open(args[0]);
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    /**
     * Resize requests are ignored here, whereas a browser's plug-in would resize the applet's
     * area.
     */
    public void appletResize(int width, int height) { }

    // AppletContext
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Always gives null here, unlike a browser, which returns a clip for the URL.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Always gives null here, while a browser returns the page's applet of that name.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    /**
     * Ignored here; a browser would be asked to show the URL.
     */
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    /**
     * Streams are discarded, so getStream never returns one, unlike a browser, which keeps them by
     * key.
     */
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
