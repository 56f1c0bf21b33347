/*
 * Reads one list-row record from the applet's stream. If the list window exists and is not
 * stopped, the record becomes a PlistData row carrying this object's id. The whole record is
 * consumed either way, so the stream stays aligned for the next record.
 */
import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class PlistObj 
{   
	protected int     LOid ;	
	protected String  BMOname;
	protected String  Zusatz;
	protected String  DMSname;

	protected String  sParm ;

	protected PromosPlistApplet    applet;   
	
	
	public  PlistObj(PromosPlistApplet app, int ident ) 
	{
		applet  = app ;   
		LOid = ident ;
	}
	
    public void readShape(DataInputStream   is) throws IOException
    {
        is.readUnsignedByte();
        is.readUnsignedShort();

        
        // Six packed RGB ints, one T/B pair per group; Color(int) uses the low 24 bits and makes
        // the colour fully opaque.
        Color colT1   = new Color(is.readInt());
        Color colB1   = new Color(is.readInt());
        Color colT2   = new Color(is.readInt());
        Color colB2   = new Color(is.readInt());
        Color colT3   = new Color(is.readInt());
        Color colB3   = new Color(is.readInt());
        
        int size = is.readUnsignedShort();
        byte buffer[] = new byte[size];
        is.readFully(buffer);
        String textIn = new String(buffer);
        if (applet.plistWin!=null) {
        	if (!applet.plistWin.bStopped) {
        		// Fields are separated by '|' and the first one is skipped: "x|B|Z|D|P" gives
        		// BMOname B, Zusatz Z, DMSname D, sParm P.
        		StringTokenizer st = new StringTokenizer(textIn, "|") ;
            	applet.nextTok(st);
            	BMOname   = applet.nextTok(st);
            	Zusatz    = applet.nextTok(st);
            	DMSname   = applet.nextTok(st);
            	sParm     = applet.nextTok(st);
            	applet.plistWin.plistModel.addPlist(new PlistData(LOid, BMOname, Zusatz, DMSname,
            								 colT1, colB1, colT2, colB2, colT3, colB3));
            	// Focus moves to the list only when the first row arrives.
            	if (applet.plistWin.getRowCount()==1) {
            		applet.plistWin.requestFocus();
            	}
            }
        }
    }
    
    public String getDMSname() {
       return DMSname;
    }      
}
