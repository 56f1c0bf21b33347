/*
 * Holds one list row: an id kept as decimal text, three name strings, and three T/B colour pairs.
 * The row is built once in the constructor, and only the id and names have getters.
 */
import java.awt.Color;

public class PlistData 
{       
   protected String   Lid;
   protected String   BMOname ;
   protected String   Zusatz ;
   protected String   DMSname ;
   protected Color    colorT1 ;
   protected Color    colorB1 ;
   protected Color    colorT2 ;
   protected Color    colorB2 ;
   protected Color    colorT3 ;
   protected Color    colorB3 ;

   public PlistData(int id, String BMOname, String Zusatz, String DMSname,
                    Color colT1, Color colB1, Color colT2, Color colB2, 
                    Color colT3, Color colB3)
   {
      // The numeric id is turned into its decimal string here, so GetId returns, for example, "42"
      // for id 42.
      this.Lid 	     = Integer.toString(id);	
      this.BMOname   = BMOname;
      this.DMSname   = DMSname;
      this.Zusatz    = Zusatz;
      this.colorT1   = colT1 ;
      this.colorB1   = colB1 ;
      this.colorT2   = colT2 ;
      this.colorB2   = colB2 ;
      this.colorT3   = colT3 ;
      this.colorB3   = colB3 ;
   }
   public String GetId()
   {
      return Lid ;
   }
   public String GetBMO()
   {
      return BMOname;
   }
   public String GetZusatz()
   {
      return Zusatz;
   }
   public String GetDMS()
   {
      return DMSname;
   }
      
}
