import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class PromosPlist
{
	public final int TYPE_PROTOLIST   = 36;  // PROTO List
	public final int TYPE_PROTOSEL   = 37;  // PROTO Select
	
	protected int id;       // protocol id
    protected PromosPlistApplet applet;   // parent applet, for nextTok()

    //   0 =  black
    //   1 =  Red
    //   2 =  Blue
    //   3 =  dark red
    static final Color[] colors = {
            new Color(0x000000), new Color(0xff0000),
            new Color(255),new Color(0xff800000) };   
    
	protected String statProt;  // 1st string - protocol
	protected int istatus;	 // status, selects the color
	protected String textProt;  // 2nd string - text (message,...)
	protected String statMsg;  // 3rd string	 

	protected int protType;      // protocol type
    
	public PromosPlist(PromosPlistApplet app, int ident, int type)
	{
		applet = app;
		id = ident;
		protType = type;
	}

	
	public void readShape(DataInputStream is)
    throws IOException
	{
		// Record layout: a status byte, an unsigned-short text length, then that many bytes of
		// '|'-separated text.
		istatus = is.readUnsignedByte();  // Status
		int size = is.readUnsignedShort();  // get string length
		byte[] buffer = new byte[size]; // get buffer
		is.readFully(buffer); // read string
		String textIn = new String(buffer);  // convert
		// StringTokenizer skips empty fields. With "a||c", the third field becomes textProt and
		// statMsg is empty.
		StringTokenizer st = new StringTokenizer(textIn, "|");
		// tokens are separeted by '|'
		statProt = applet.nextTok(st);
		textProt = applet.nextTok(st);
		statMsg = applet.nextTok(st);
	}

	public String getStatus()
	{
		return statProt;
	}

	public Color getColor()
	{
		// Status values 0 to 255 wrap onto the four colours. For example, a status of 6 gives
		// index 2, which is blue.
		return colors[istatus % 4];	
	}	
	
	public String getText()
	{
		return textProt;
	}	

	public String getMsg()
	{
		return statMsg;
	}	

}
