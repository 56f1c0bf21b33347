import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Applet display protocol waiting list.
 */
public class PromosPlistApplet extends Applet
	implements MouseListener, KeyListener 
{
    public String versionApp = "1.7.101.19 SUN_PLIST";
	
    public String versJava = "";  // e.g. 1.6
    public String appletClMacAdr  = "FFFFFFFFFFF";
	
	private int height;
	private int width;
	private Image img;
	private Graphics dc;

	public PlistThread threadM; // main Thread
	public int parentLid;	
	public String appletRunTimeIDP;	// runtime ID

    public int versionPweb = 14;
	public int versPwebMinor = 0;
	public int versPwebMajor = 130;
	
	public PlistTable plistWin;	// Main window

	public int port;  // server port
	public String clientIP;  // parameter
	
	/** Initiation
     */
	public void init()
	{
		appletRunTimeIDP = getParameter("runtimeid");   // applet parameter uniq.ID
		// A missing parameter falls back to the default. A non-numeric value throws
		// NumberFormatException from init.
		parentLid = getParmHTM("parentid", "0");	 // parent Liane ID

        System.out.println("\n=>PromosPlistApplet init() parentid=" + parentLid +
        ", runtimeid=" + appletRunTimeIDP);

        // Starts applet window
		Dimension d = getSize();
		height = d.height;
		width = d.width;
		plistWin = null;
		setBackground(Color.lightGray);
		addMouseListener(this);
		addKeyListener(this);
	}

	/** Start
     */
	public void start() 
	{
		String sverHtm = getParameter("htmVersion");  // HTM version info
		System.out.println("\n====> ProProt.HTM version = [" + sverHtm + "] <====\n");

		try {
			// Create socket connected to the server.
			port = getParmHTM("port", "80");
			URL url = getCodeBase();
			URL urldoc = getDocumentBase();
            clientIP  = getParameter("clientIP");
	
	        // The newer parameter name wins. If neither is given, the host the applet code came
	        // from is used.
	        if (clientIP == null) { clientIP = getParameter("mstclIP"); }	  // older parameter name
            if (clientIP == null) { clientIP = ""; }
            String sHst = clientIP;
	        if (sHst.equals("")) sHst = url.getHost();
			  	
			versionPweb = getParmHTM("versionWeb", "13");
			versPwebMajor = getParmHTM("versionMajor", "130");			
			versPwebMinor = getParmHTM("versionMinor", "0");
			versJava = System.getProperty("java.version");	 			

            // The hardware address replaces the placeholder only when one was found.
            String s = getMac2();
            if (!s.equals("")) appletClMacAdr = s;

            // The fourth '_'-separated part of the page file name is taken as the client ID. If
            // the name has fewer parts, nextTok returns "" and the length check keeps the current
            // value.
            String sfile = urldoc.getFile(); // /<prefix>_<date>_<time>_<clientID>_.HTM
            StringTokenizer st = new StringTokenizer(sfile, "_");
            String ss = nextTok(st);   // prefix
            ss = nextTok(st);          // date
            ss = nextTok(st);          // time
            ss = nextTok(st);          // client ID
            int slen = ss.length();
            // A client ID of 11 or 12 characters overrides the hardware address.
            if (slen >= 11 && slen <= 12) {   // client ID has 11 or 12 characters
                System.out.println("  identified clientID=[" + ss + "], replaces orig.macID=" +
                appletClMacAdr + ", new appletClMacAdr=[" + ss + "]");
                appletClMacAdr = ss;
            } else {
                System.out.println("  unidentified clientID=[" + ss + "], keep original appletClMacAdr=[" + appletClMacAdr + "]");
			}	
		
			System.out.println("  urldoc=[" + urldoc + "], file = [" + sfile + "]");
			System.out.println("  port=" + port + ", url=" + url + ", Host=" + sHst);
			System.out.println("  PwebVersMaj=" + versPwebMajor + ", PwebVersMin=" + versPwebMinor +
			                   ", versionPweb=" + versionPweb);
				                
			// A failure here or in any parameter parse above is only logged. threadM and plistWin
			// then stay unset.
			Socket sock = new Socket(sHst, port);
            threadM = new PlistThread(this,   // Main Thread
                                  sock,      // Network socket
                                  "PLIST",  // thread name
                                  this);     // parent applet

            plistWin = new PlistTable(this, threadM);	// Main window
			// Must be assigned before start so that the thread has its window from its first read.
			threadM.plistWinT = plistWin;	// Main window
            threadM.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    /**
	 * End
	 */
	public void stop()
	{
		// plistWin is null when start failed before the window was created.
		if (plistWin != null) plistWin.clearAll();
        closeLThreadFrame(threadM);	 // Close Main Window
	}

	/** Get value from HTML world and converts to integer
	 *  	@ps - Parameter string
	 *  	@sDef - default string
     *  	@return integer value	 
     */	
	 
	public int getParmHTM(String ps, String sDef)
	{
		String sret = getParameter(ps);
		if (sret == null ) sret = sDef;
		// Throws NumberFormatException for a non-numeric value, including a non-numeric default.
		return Integer.parseInt(sret);
	}	

	public void update(Graphics g) 
	{
		// Skips the default background clear of update and paints directly.
		paint(g);
	}	
	
	/** Get next token
	 * @param Token string
	 * @return token
	*/
	public String nextTok(StringTokenizer st)
	{
		String s = "";
		try {
			s = st.nextToken();
		} catch (NoSuchElementException e1) {};
		s = s.trim();
		return s;
	}

	/**
	 * Kill thread
	 * @param pt thread
	 */
	public void closeLThreadFrame(PlistThread pt)
	{		
		try {
			pt.sendCloseThreadL();		// close (send protokol)
			// Pause of 100 ms between sending the close message and cleaning the thread. Every
			// exception, including one from a null thread, is swallowed.
			PlistThread.sleep(100);
			pt.cleanThread();
		} catch (Exception e) {
		}
	}

    /**
	 * Mouse enters and exits, not used
	 * @param e
	 */
	public void mouseEntered(MouseEvent e) 
	{
	}

	public void mouseExited(MouseEvent e) { }

	/**
	 * MouseAWT listener, not used
	 * @param evt mouse event
	 */	
	public void mousePressed(MouseEvent evt)
	{
	}

	/**
	 * MouseAWT listener, not used
	 * @param evt mouse event
	 */
	public void mouseReleased(MouseEvent evt) 
	{
	}

	/**
	 * MouseAWT listener, not used
	 * @param e mouse event
	 */	
	public void mouseClicked(MouseEvent e){ }
	
/**
	 * KeyAWT listener
	 * @param e key event
	 */	
	public void keyPressed(KeyEvent e) 
	{ 
		// Event codes sent to the server: 0 for pressed, 1 for released, 2 for typed.
		if (threadM != null) threadM.sendKey(0, e.getKeyChar(), e.getModifiers(), e.getKeyCode()); 
	}

	 /**
	  * KeyAWT listener
	  * @param e key event
	  */
	public void keyReleased(KeyEvent e) 
	{
		if (threadM != null) threadM.sendKey(1, e.getKeyChar(), e.getModifiers(), e.getKeyCode());  
	}

	 /**
	  * KeyAWT listener
	  * @param e key event
	  */
	public void keyTyped(KeyEvent e) 
	{
		if (threadM != null) threadM.sendKey(2, e.getKeyChar(), e.getModifiers(), e.getKeyCode()); 
	}

   public String getMac2() throws SocketException {

       // This is a plain string comparison, not a numeric one. For example, "1.5.0" sorts before
       // "1.6" and returns early.
       int n = versJava.compareTo("1.6");
       System.out.print("\nversJava compare [" + versJava + "] with [1.6] n=[" + n + "]");
       // NetworkInterface.getHardwareAddress only exists from Java 1.6 onwards.
       if (n < 0) return "";   // before 1.6 no hardware address from Network Interfaces

       String sTmp = "";
       String result = "";
       String sMac = "";

       try {
           Enumeration<NetworkInterface> is = NetworkInterface.getNetworkInterfaces();

           while (is.hasMoreElements()) {
               NetworkInterface ni = is.nextElement();
               byte[] mac = ni.getHardwareAddress();
               sTmp = "";
               result = "";
               // The strings are reset for each interface. The value returned is the address of
               // the first interface listed that has one.
               String sOne = "";

               if (mac != null) {
                   System.out.println();
                   for (int i = 0; i < mac.length; i++) {
                       // The dash-separated, zero-padded form is used only for logging.
                       sTmp = String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");
                       result = result + sTmp;
                       // No zero padding here. A byte of 0x0A adds "A", so the length of the
                       // result varies.
                       sTmp = String.format("%X", mac[i]);
                       sOne = sOne + sTmp;
                   }
                   if (sMac.equals("")) sMac = sOne;
                   System.out.print("\nGetDisplNam Netw.Interf.=[" + ni.getDisplayName() + "]\n");
                   System.out.print("\nNetw.Interf.Str =[" + ni.toString() + "]\n");
                   System.out.println(" Mac=[" + result + "]");
                   System.out.println();
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       System.out.println();
       return sMac;
   }
}
