/*
 * Holds the shared integer codes that tag drawn objects, commands, events, dialogs and list
 * requests, plus a few mutable display settings and one string scrambling routine. The codes live
 * in separate numbering spaces, so one value appears in several groups and means something only in
 * the group its reader expects. encrypt appends one random character to its input and expands
 * every character into two, mixed with fresh random nibbles.
 */
import java.util.Random;


public class GCONST
	{
	
	public static final int VM_SCROL_OFF = 4 ;

	/**
	 * Not final, so any class can reassign these shared coordinates and every reader sees the
	 * change.
	 */
	public static int xHide = -500 ;
	public static int yHide = -500 ;
	
	public static String fontnameArial = "Arial" ;
	
	
	public static final int TYPE_WINDOW    =  0  ;
	public static final int TYPE_LINE      =  1  ;
	public static final int TYPE_RECTANGLE =  2  ;
	public static final int TYPE_ROUNDRECT =  3  ;		
	public static final int TYPE_OVAL      =  4  ;
	public static final int TYPE_POLYGON   =  5  ;
	public static final int TYPE_TEXT      =  6  ;	
	public static final int TYPE_BUTTON    =  7  ;	
	public static final int TYPE_IMAGE     =  8  ;
	public static final int TYPE_GRAPH     =  9  ;
	public static final int TYPE_TOOLS     = 10  ;
	public static final int TYPE_DOCUMENT  = 11  ;
	public static final int TYPE_WINPARM   = 12  ;

	public static final int TYPE_CHKBOX    = 13  ;
	public static final int TYPE_RBUTTON   = 14  ;
	public static final int TYPE_LINK      = 15  ;
	public static final int TYPE_COMBOBOX  = 16  ;
	public static final int TYPE_EDITBOX   = 17  ;

	public static final int TYPE_ALARMWIN  = 32  ;
	public static final int TYPE_ALARMLIST = 34  ;

	public static final int TYPE_CLEARALL  = 128  ;
	public static final int TYPE_DELETE  = 129  ;
	
	public static final int TYPE_GETVALUE  = 131  ;
	public static final int TYPE_BACKGRND  = 132  ;
	public static final int TYPE_CLOSEPROG = 133  ;
	public static final int TYPE_NETCHECK  = 134  ;
	public static final int TYPE_TOOMANYUSER = 135 ;
	public static final int TYPE_CLEARALLSOCK  = 136  ;

	/**
	 * Event codes restart at 1, so TYPE_EVE_MOUSE equals TYPE_LINE; only context tells which set a
	 * value belongs to.
	 */
	public static final int TYPE_EVE_MOUSE    =  1  ;
	public static final int TYPE_EVE_KEY      =  2  ;
	public static final int TYPE_EVE_LOGIN    =  3  ;
	public static final int TYPE_EVE_NETCHK   =  4  ;
	public static final int TYPE_EVE_CLOSE    =  5  ;
	public static final int TYPE_EVE_START    =  6  ;
	public static final int TYPE_EVE_WERTINP  =  7  ;
	public static final int TYPE_EVE_TIMEWIN  =  8  ;	
	public static final int TYPE_ALM_TIMEWIN  =  9  ;	
	public static final int TYPE_PRO_TIMEWIN  = 10  ;	
	public static final int TYPE_EVE_CHGPWDLG = 11  ;	
	public static final int TYPE_EVE_LOGINCHG = 12  ;	
	public static final int TYPE_EVE_CREFILDLG = 13  ;
	public static final int TYPE_EVE_RESPSETFILT = 14  ;	
	public static final int TYPE_EVE_EDITBOX   = 15  ;	
	public static final int TYPE_EVE_COMBOBOX  = 16  ;	

	
	
	
	public static final int T_ALMW_EV_CLOSE    =  0  ;
	public static final int T_ALMW_EV_QUIT 	   =  1  ;
	public static final int T_ALMW_EV_UPD 	   =  2  ;
	public static final int T_ALMW_EV_POS 	   =  3  ;
	public static final int T_ALMW_EV_P1       =  4  ;
	public static final int T_ALMW_EV_P2 	   =  5  ;
	public static final int T_ALMW_EV_P3       =  6  ;
	public static final int T_ALMW_EV_P4 	   =  7  ;
	public static final int T_ALMW_EV_P5 	   =  8  ;
	public static final int T_ALMW_EV_ALL      =  9  ;	
	public static final int T_ALMW_EV_FCLR     = 10  ;	
	public static final int T_ALMW_EV_LOADSCR  = 11  ;
	
	public static final int TYPE_PROTOWIN      = 35  ;
	public static final int TYPE_PROTOLIST     = 36  ;
	public static final int TYPE_PROTOSEL      = 37  ;
	
	public static final int T_PROW_EV_CLOSE    =  0  ;
	public static final int T_PROW_EV_OPEN     =  1  ;
	public static final int T_PROW_EV_UPD      =  2  ;
	public static final int T_PROW_EV_FCLR     = 10  ;
	
	
	public static final int TYPE_PLISTWIN      = 38  ;
	public static final int TYPE_PLISTLIST     = 39  ;
	public static final int TYPE_PLISTBOXAD    = 40  ;
	public static final int TYPE_PLISTBOXFL    = 41  ;

	/**
	 * Its value follows the event codes above, which end at 16.
	 */
	public static final int TYPE_PLIST_EVENT   = 17  ;
	
	/**
	 * First argument of PlistTable.sendResp: PlistNew sends NEW with the chosen addendum and
	 * filter, and INI_ADD and INI_FIL with empty strings.
	 */
	public static final int TYPE_PLIST_NEW     =  0;
	public static final int TYPE_PLIST_INI_ADD =  1;
	public static final int TYPE_PLIST_INI_FIL =  2;
	public static final int TYPE_PLIST_STOP    =  3;

	
	public static final int ENCODE_KEY_VAL 		= 111 ;
	
	
	public static final int TDLG_SCREEN       = 0 ;                
	public static final int TDLG_LOGIN        = 1 ;                          
	public static final int TDLG_MSGOK        = 2 ;                          
	public static final int TDLG_STARTTIME    = 3 ;   
	public static final int TDLG_WERTINP      = 4 ;   
	public static final int TDLG_TIMEWIN      = 5 ;                          
                         
	public static final int TDLG_CHGPWDLG     = 6 ;   
	public static final int TDLG_SETFILDLG    = 7 ;   
	public static final int TDLG_ALMVIEWDLG   = 8 ;
	public static final int TDLG_PROTVIEWDLG  = 9 ;
	public static final int TDLG_PLISTDLG     = 10;
	

	
	
	/**
	 * Two independent sets, value kinds and time formats, whose values overlap at 0 and 2.
	 */
	public static final int STYP_INT          = 0 ;	
	public static final int STYP_STR          = 2 ;	
	public static final int STYP_CONF         = 3 ;
	public static final int STYP_TIMDAT       = 0 ;
	public static final int STYP_TIME         = 1 ;
	public static final int STYP_DATE         = 2 ;

	/**
	 * Returns two chars per processed input char. Precondition: start is at least 1, and ri +
	 * start stays below 200 for every processed index ri, which for inputs of 101 or more chars
	 * means start is at most 99; otherwise the array access throws ArrayIndexOutOfBoundsException.
	 */
	public static String encrypt(String inp ,int start ) 
	{
		String outs = "" ;
		Random random = new Random();
		byte [] pseudoRandom= new byte [200]; 
	      random.nextBytes(pseudoRandom); 
        
     // The random byte just before start becomes a trailing char; a zero is replaced by the key so
     // no NUL is appended. Casting a negative byte to char sign-extends, giving 0xFF80 or above.
     if ( pseudoRandom[start - 1] == 0 )  pseudoRandom[start - 1] = ENCODE_KEY_VAL ;
        inp += (char) pseudoRandom[start - 1] ;
        
        int i = 0 ;
        int kn = ENCODE_KEY_VAL ;
        byte rn ;
        // At most 101 chars (ri 0 to 100) are processed, the appended one included.
        for ( int ri = 0 ; ( ri < inp.length() ) && ( ri <= 100)   ;  ri++ )
        {
        	// i rises by 2 per step, so i % 24 cycles 0, 2, ..., 22. First char 'A' (65): en = 0 +
        	// 111 + 65 = 176.
        	int en = ( i % 24) + kn + inp.charAt(ri) ;
        	if ( pseudoRandom[ri + start] == 0 ) rn = 88 ;
        		else                             rn = pseudoRandom[ri + start];
        	
        	// b1 keeps en's bits above the low four; b2 keeps the low four in its upper nibble.
        	// For 176: b1 = 11, b2 = 0.
        	byte b1 = (byte) (en >> 4 );
        	byte b2 = (byte) (en << 4 );
        	

        	
        	// The free nibble of each byte is filled from the random byte, using all ones where
        	// that nibble is zero. With random byte 0x35: b1 = 0x3B, b2 = 0x05.
        	if ( (rn & 0xf0) == 0 ) b1 |= 0xf0 ;      
        	else                    b1 |= (rn & 0xf0) ;        
        	
        	if ( (rn & 0x0f) == 0 ) b2 |= 0x0f ;      
        	else                    b2 |= (rn & 0x0f) ;        
        	
            
        	outs += (char) b1 ;
        	outs += (char) b2 ;
        	i++ ;
        	i++ ;
        }
		return outs ;
		
	}	
	}
