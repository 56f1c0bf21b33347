/*
 * Reads one server connection on its own thread and drives a PlistTable from it. run sends an HTTP
 * 1.0 GET line built from the request, the applet's parentLid and its MAC address. It then loops
 * over binary packets, each with a length, id, type and client id, and dispatches them by type.
 * Window packets create and reset the table, row packets are parsed by PlistObj, box packets go to
 * the query dialog, net checks are answered and other types are skipped. The send methods, called
 * by PlistTable, write outgoing packets on the same stream and reuse the client id last read; any
 * exception ends the loop and tears down the window or the socket.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class PlistThread extends Thread
{

       /** Reference to the applet */
       protected PromosPlistApplet applet;
       /** Connected socket */
       protected Socket socket;
       /** Window if exists */
       public  PlistTable plistWinT;
       /** AppletframeReqest */
       protected String request;
       /** AppletframeReferenz */
       protected Component frameT;
       /** Socket - stream */
       protected DataInputStream is;
       /** Socket - stream */
       protected DataOutputStream  os;
       /** ClientId der gesondert handgehabten Schnittstelle */
       int clid ;

       /** Construct a PlistThread
           @param app The owning applet
           @param sock The socket to communicate over
           @param req The request sent to the server
           @param frame The applet frame
           */
       public PlistThread(PromosPlistApplet app, Socket sock, String req, Component frame)
       {
           // Only stores references; the streams are opened and the request sent when the thread
           // runs, so the send methods need run to have started first.
           applet = app;
           socket = sock;
           request = req;
           frameT = frame;

       }
       /** The main thread activity loop. */
       public void run()
       {
           int len;
           int id;
           int type; 
           int nrOfLines = 0;
           try
           {
               // Get a stream for reading the server's response over
               is = new DataInputStream(socket.getInputStream());

               // Stream for sending messages to the server
               os = new DataOutputStream(socket.getOutputStream());

               // After the request, '#' is followed by the parentLid, a 0 and the applet's MAC
               // address, separated by semicolons.
               String s = "GET /PLIST/" + request + "#" + applet.parentLid + ";" + 0 + ";" + applet.appletClMacAdr + " HTTP/1.0\r\n\r\n";
               // Send a HTTP 1.0 query
               os.write(s.getBytes());
               os.flush();

               byte [] buffer;
               String textIn;

                   // Loops until a read or write throws, for example an EOFException when the
                   // server closes the socket, which ends the thread through the catch.
                   while(true) {
                       // Each packet starts with a 7-byte header: length (2), id (2), type (1) and
                       // client id (2).
                       //Read in tag
                       len = is.readUnsignedShort();
                       // store id here, too, to omit parsing later
                       id = is.readUnsignedShort();
                       // len counts the bytes after the length field, the same rule the send
                       // methods use: sendKey writes 14 for type, subtype, a 2-byte char, clid and
                       // two ints.
                       type = is.readUnsignedByte();
                       // clid is overwritten by every packet and reused in every outgoing packet
                       // that carries clid.
                       clid = is.readUnsignedShort();
                       //Read and dispatch extensions
                     switch(type)
                     {
                         // Plist Table information like e.g. title
                         case GCONST.TYPE_PLISTWIN:
                         {
                             // A window packet's body holds a show flag, the expected row count
                             // used as the progress maximum, and size bytes of '|'-separated label
                             // text decoded with the platform charset.
                             int show = is.readUnsignedByte();
                             int count = is.readUnsignedShort();
                             int size = is.readUnsignedShort();
                             buffer = new byte[size];
                             is.readFully(buffer);
                             textIn = new String(buffer);
                             
                             // The window is created on the first window packet and registered
                             // with the applet.
                             if (plistWinT == null) {
                                 plistWinT = new PlistTable(applet,this);
                                 applet.plistWin = plistWinT;
                             }
                             // show 0 starts a new list: the counter restarts at 1 and the rows
                             // are cleared before the labels change. show 1 marks the end of the
                             // list. Any other value only brings the window forward.
                             if(show == 0) {
                                 nrOfLines = 1;
                                 plistWinT.setProgressBarMin(0);
                                 plistWinT.setProgressBarMax(count);
                                 plistWinT.setProgressBarVis(true);
                                 plistWinT.clearPList();
                                 plistWinT.repaint();
                                 plistWinT.initLabels(textIn); //sets menu language
                                 plistWinT.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                                 plistWinT.bReading = true;
                                 plistWinT.bStopped = false;
                             }
                             else if(show == 1) {
                                 plistWinT.setCursor(Cursor.getDefaultCursor());
                                 plistWinT.setProgressBarVal(0);
                                 plistWinT.setProgressBarVis(false);
                                 plistWinT.bReading = false;
                             }
                             plistWinT.setVisible(true);
                             plistWinT.setExtendedState(java.awt.Frame.NORMAL);
                             break;
                         }
                         // Plist row
                         case GCONST.TYPE_PLISTLIST : {
                             // Without a window the row body is skipped with readOut, so the next
                             // header is read at the right offset.
                             if (plistWinT == null) {
                                 System.out.println("=>TYPE_PLISTLIST: plistWinT == null=[" + plistWinT + "]");
                                 readOut(len);
                                 break;
                             }
                             else
                             {
                                 // PlistObj reads the row body from the stream itself; no readOut
                                 // follows, so it must consume exactly that body.
                                 PlistObj po = new PlistObj(applet,id);
                                 //Read shape
                                 po.readShape(is);
                                 // After a new query was started mid-read, rows of the old query
                                 // no longer move the bar. Otherwise the value runs 1, 2, 3, so
                                 // after the k-th row it shows k.
                                 if(!plistWinT.bStopped)
                                    plistWinT.setProgressBarVal(nrOfLines++);
                             }
                             break;
                         }
                         // Box data for the query dialog
                         case GCONST.TYPE_PLISTBOXAD:
                         case GCONST.TYPE_PLISTBOXFL:
                         {
                             // Box data is parsed only while a query dialog exists; otherwise it
                             // is logged and skipped by its length.
                             if ((plistWinT != null) && (plistWinT.pNewDlg != null)) {
                               plistWinT.pNewDlg.readShape(type, is);
                             }
                             else {
                                 if(type == GCONST.TYPE_PLISTBOXAD)
                                     System.out.println("=>TYPE_PLISTBOXAD: plistWinT=[" + plistWinT + "], plistWinT.pNewDlg=" + (plistWinT != null ? plistWinT.pNewDlg : null));
                                 else
                                     System.out.println("=>TYPE_PLISTBOXFL: plistWinT=[" + plistWinT + "], plistWinT.pNewDlg=" + (plistWinT != null ? plistWinT.pNewDlg : null));
                                 readOut(len);
                                 break;
                             }
                             break;
                         }
                         /* NetCheck: SERVER => CLIENT  */
                         case GCONST.TYPE_NETCHECK: {
                             // A failed reply throws IOException, which leaves the loop and tears
                             // down the connection.
                             this.sendNetCheckResponce();
                             break;
                         }
                         default: {
                             // Unknown types are skipped by their length so the stream stays
                             // aligned.
                             System.out.println("ERR PlistThrd unkn. TYPE=[" + type + "]");
                             readOut(len);
                         }
                     }
             }
        } catch (Exception e) { 
            e.printStackTrace();
            System.out.println("PlistThrd Exc.: [" + e + "]");
            cleanThread();
        }
    }
       /**
        * Writes a PLIST_EVENT packet. After the header come id, clid and the window's x, y, width
        * and height as shorts. Then the query follows as a length byte and one byte per char, and
        * writeByte keeps only the low eight bits of each. Returns false when the body cannot be
        * written.
        */
       protected boolean sendPlistResponce(int subtype, int id, String query, int x, int y, int width, int height) {
           sendShort2Bytes(3, GCONST.TYPE_PLIST_EVENT, subtype);

           try {
               // ID field
               os.writeShort(id);

               // application clientId
               os.writeShort(clid);

               // Lokal position
               os.writeShort(x);
               os.writeShort(y);
               
               // Informations of the Plist Dialog
               os.writeShort(width);
               os.writeShort(height);
               
               // Query text "addendum |filter"
               os.writeByte(query.length());
               // Write all Chars in the string
               for(int i=0;i < query.length();i++)
                   os.writeByte(query.charAt(i));

               os.flush();
           } catch(IOException e)
           {
               e.printStackTrace();
               return false;
           }

           return true;
       }
       /**
        * Writes a header followed by id and clid; the caller chooses len, and the flush can be
        * left out when more bytes are to follow.
        */
       public boolean sendLenTypSubtypId(int len, int typ, int subtyp, int id, boolean bflush) {
           sendShort2Bytes(len,typ, subtyp);
           try {
               os.writeShort(id);
               os.writeShort(clid);
               if(bflush)
                   os.flush();
           } catch(IOException e)
           {
               e.printStackTrace();
               return false;
           }
           return true;
       }
       protected void sendNetCheckResponce() throws IOException{
           if (!sendLenTypSubtypId(6, GCONST.TYPE_EVE_NETCHK, 0, 0, true))
               throw new IOException("net check answer not sent");
       }
       /**
        * The five header bytes after the length field were already read, so len - 5 body bytes are
        * skipped: for len 25 that is 20. Stops early at end of stream, and read errors are
        * ignored.
        */
       public void readOut(int len) {
           try{
               int n = 0;
               len = len - 5;
               while (len > 0) {
                   n=is.read();
                   if(n == -1)
                       break;
                   len--;
               }
           }
           catch ( Exception e ) { }
       }

    /**
     * With a window, clearAll sends the close packet and has the applet close this thread's frame.
     * Without one, the streams and socket are closed here, with 100 ms pauses between the steps.
     */
    public void cleanThread() {
      if (plistWinT != null) {
          plistWinT.clearAll();
      }
      else {
          try{
              is.close();
              os.close();
              sleep(100);
              socket.close();
              sleep(100);
          }
          catch ( Exception e ) { }
      }
      if (plistWinT != null)
        plistWinT.dispose();
    }
    /** Sends the length, type and subtype fields that start a TLV header */
    public void sendShort2Bytes(int len, int typ, int subtyp)
    {
        try
        {
            // Length field
            os.writeShort(len);
            // Type field
            os.writeByte(typ);
            // Subtype field
            os.writeByte(subtyp);

        } catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Close notice, with id and client id both written as 0 instead of clid.
     */
    public void sendCloseThreadL() throws IOException
    {
        sendShort2Bytes(3, GCONST.TYPE_EVE_CLOSE, 0);

        try{
            // ID field
            os.writeShort(0);
            // application clientId
            os.writeShort(0);

            os.flush();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Key packet: len 14 covers the type, the subtype, the 2-byte char, clid and the 4-byte
     * modifier and key-code ints. The subtype is 0 for pressed, 1 for released and 2 for typed, as
     * the key handlers pass it.
     */
    public void sendKey(int subtype, char ch, int modifiers, int keycode)
    {
        sendShort2Bytes(14, GCONST.TYPE_EVE_KEY, subtype);

        try{
            // Character value
            os.writeChar(ch);

            // application clientId
            os.writeShort(clid);

            // KeyEvent bitwise flag information
            os.writeInt(modifiers);
            //KeyEvent KeyCode
            os.writeInt(keycode);

            os.flush();
        } 
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
       /** Sends a mouse event packet */
       public boolean sendMouse(int id, int subtype)
       {
               // Mouse event with the shared header followed by id and clid, flushed at once.
               return sendLenTypSubtypId(3, GCONST.TYPE_EVE_MOUSE, subtype, id, true);
       }
}
