import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

/**
* A canvas that displays a single image.
*/

public class PromosPImgCanvas extends Component
{
    protected PromosPlistApplet applet;   // parent applet, for getImage()
    protected ImageObserver observer;   // used for drawImage()
    protected int id;       // shape id, sent with mouse events
    protected int x,y;      // coordinates of image 
    protected int width;    // width of image
    protected int height;   // height of image

    double angle = 0.0;	
    double radiansPerDegree = Math.PI / 180;

    public Image imageOffscr = null;
    public static final int ORIGINAL = 1;  // Constants for alignment
    public static final int CENTER = 2;
    public static final int FULL = 3;      
    
    private MediaTracker tracker = null;
    public Image image = null;
    private boolean bImageErr = false;
    private int alignment = CENTER;
    private boolean bTrackMouse = true;   // true = send mouse hits to server
    private boolean bDbgDisplErr = true;

    /**
     * Centres the image in the component and clamps negative offsets to 0. For example, a 200-wide
     * component with a 120-wide image gives x = 40. Before layout the component size is 0x0, so
     * both offsets come out 0 here.
     */
    public void InitImg(int _alignment, PromosPlistApplet app)
    {
        observer = app;
        applet = app;
        x = Math.max(((getSize().width - image.getWidth(this)))/2, 0);
        y = Math.max(((getSize().height - image.getHeight(this)))/2, 0);
        width = image.getWidth(this);
        height = image.getHeight(this);

        alignment = _alignment;
        // File and URL images are for display only and never report mouse hits.
        bTrackMouse = false; // normal image display
    }


	/** Create image canvas from file name
	* @param	imageName	image file name (relative links)
	*/
	
	public PromosPImgCanvas ( String imageName, int alignment,
	                          PromosPlistApplet app)
	{
		// Blocks until the image has loaded, because InitImg reads its width and height straight
		// away.
		trackImage(getToolkit().getImage(imageName));
		InitImg(alignment, app);
    }

	/** Create image canvas from image file URL
	* @param	imageURL	URL of image file (complete URL)
	*/
	
	public PromosPImgCanvas (URL imageURL, int alignment,
	                      PromosPlistApplet app)
	{
		trackImage(getToolkit().getImage(imageURL));
		InitImg(alignment, app);
	}

    /** Create image canvas from an input stream
     * @param     ident  shape ID
     * @param     is  input stream
     * @param     app applet
     */
    public PromosPImgCanvas(int ident, DataInputStream is,
                            PromosPlistApplet app)
    {
        // Must be set before readImage, which calls applet.getImage and getDocumentBase.
        observer = app;   // used for drawImage()
        applet = app;
        id = ident;

        try {
            // A read failure is logged and the canvas is still built, with whatever fields were
            // read before the failure; it paints as a missing image.
            readImage(is);
        } catch (Exception ex) {
            ex.printStackTrace();
            bImageErr = true;
        }
        // Images read from the stream act as icons, and hits on them are sent to the server.
        bTrackMouse = true; // embedded image (icon)
    }


    /**
     * Read image coordinates from input stream
     * @param is  input stream
     */
    public void readImage(DataInputStream is) throws IOException
    {
        // The record holds left, top, right and bottom as shorts, then an ID and a
        // byte-length-prefixed path. Width and height come from the corners. For example,
        // 10,20,110,60 gives width 100 and height 40.
        x = is.readShort();      // Xleft
        y = is.readShort();      // Ytop
        width = is.readUnsignedShort() - x;  // Xright
        height = is.readUnsignedShort() - y;  // Ybottom
        is.readUnsignedShort();     // ID, skip
        // The path length is one unsigned byte, so it ranges from 0 to 255. Zero gives an empty
        // path.
        int size = is.readUnsignedByte();       // 0 = no text
        byte[] buf = new byte[size];       // buffer for text
        int cnt = size;
        // Throws EOFException if the stream ends before size bytes have arrived.
        is.readFully(buf);
        String path = new String(buf);     // text
        if (size != cnt) System.out.println
            ("==> ERR icon: " + path + "   Size: " + size);

        // The path is resolved relative to the applet's document base.
        image = applet.getImage(applet.getDocumentBase(), path);

        trackImage(image);    // wait until image is loaded
    }

    /**
     * Wait until image is loaded
     */
    private void trackImage(Image _image)
    {
        image = _image;
        // A new tracker each time. Only this image is watched, under ID 0.
        tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            // An interrupt stops the wait early. The image may then still be loading when it is
            // first painted.
            tracker.waitForAll();
        } catch (InterruptedException ie) {
            System.err.println("Image loading interrupted: " + ie);
        }
        if (_image == null) bImageErr = true;

    }

    /** Paints canvas.
    */

    public void paint(Graphics g)
    {
        // A null image or a load error draws a placeholder instead of calling drawImage.
        if (bImageErr ||
                (tracker.statusAll(true) & MediaTracker.ERRORED) != 0) {
            // The error is printed only on the first failed paint, so repeated repaints do not
            // flood the console.
            if (bDbgDisplErr) {
                System.out.println("==> ERR image paint: " + image);
                bDbgDisplErr = false;
            }
            // red box with a cross marks a missing image
            g.setColor(Color.red);
            g.fillRect(x, y, width, height);
            g.setColor(Color.black);
            g.drawLine(x, y, x+width, y+height);
            g.drawLine(x+width, y, x, y+height);
            return;
        }

        // The image is scaled to width x height, not drawn at its natural size.
        g.drawImage(image, x, y, width, height, observer);
    }

    public void draw(Graphics g) {
        paint(g);
    }

    /**
     * Mouse handler
     * @param pt PlistThread
     * @param mtype Mouse event type
     * @param mx mouse x coordinate
     * @param my mouse y coordinate
     */
    public void mouse(PlistThread pt, int mtype, int mx, int my)
    {
        if (bTrackMouse) {            // check for hit region
            // Both edges are inclusive, so a click exactly on the right or bottom border still
            // counts as a hit.
            if ((mx >= x) && (mx <= (x+width)) &&
                    (my >= y) && (my <= (y+height))) {
                pt.sendMouse(id, mtype);      // send mouse to server
            }
        }
    }

    public Dimension getPreferredSize()
	{
		// The preferred size is the stored width and height.
		return new Dimension(width, height);
	}
}
