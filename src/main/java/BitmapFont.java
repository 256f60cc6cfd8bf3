/*
 * Draws text from a single image strip holding the glyphs for '!' through '~' side by side;
 * loadFonts must run before any drawing so the offsets and strip image exist. Each glyph is shown
 * by clipping to its cell and drawing the whole strip shifted left, and drawString advances x by
 * each returned width. drawAlignedString turns anchor bits into x and y shifts using stringWidth
 * and lineHeight before calling drawString.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    static byte[] charWidths =
	{
			4, 7, 10, 8, 13, 9, 4, 5, 5, 8, 8, 5,
			6, 4, 6, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8, 4, 5, 8, 8, 8, 8,

			14, 10, 9, 9, 10, 9, 9, 10, 10, 4, 8, 10, 9, 12, 10, 10, 10, 10, 10, 9, 10, 10, 10, 16, 11, 12, 11, 5, 6, 5,
			7, 9, 6, 8, 8, 8, 8, 8, 6, 8, 8, 4, 5, 8, 4, 12, 8, 8, 8, 8, 6, 8, 6, 8, 10, 12, 10, 10, 8, 6, 4, 6, 7
	};
    static int lineHeight = 16;
    // x position of each glyph inside the font strip
    static short[] charOffsets;


    // Images and helpers of the font
    static Image[] glyphImages;
    static int spaceWidth = 4;
    static int tabWidth = 8;

    static int defaultHAlign = Graphics.HCENTER;
    static int defaultVAlign = 1;

    static int defaultFlags = 0;

    public static void loadFonts() {
		charOffsets = new short[charWidths.length];
		// Offsets are running sums of the widths, so with widths 4 and 7 the third glyph starts at
		// 11.
		for (int i = 1; i < charWidths.length; i++)
		    charOffsets[i] = (short) (charOffsets[i - 1] + charWidths[i - 1]);
		
		// A failed image load is discarded, leaving slot 0 null.
		try { 
			glyphImages = new Image[ 1 ];
	        glyphImages[0] = Image.createImage( "/fontstrip.png" ); 
	      } catch ( java.lang.Exception e) {
	      }
    }

    static int getLineHeight() {
		return lineHeight;
    }

    static int charWidth(char c) {

		// Characters '!' to '~' index the table from 0, so 'A' (65) reads entry 32.
		if ( c>' ' && c<0x7f ) {
		    return charWidths[c - 33];
		}
		if ( c==' ' ) return spaceWidth;
		if ( c=='\t' ) return tabWidth;
	
		// Control and non-ASCII characters take no width.
		return 0;
    }

    static int stringWidth(String s) {

		int width = 0;
		int len = s.length();
		for (int i = 0; i < len; i++)
		    width += charWidth(s.charAt(i));
		return width;
    }
 

    static void drawAlignedString(Graphics g, String s, int x, int y,
	    int anchor, int flags) {

		int hAlignType = 0;
		int vAlignType = 0;
		// LEFT is tested first, so it wins when several horizontal bits are set; with none, x
		// stays as given.
		if ( (anchor & Graphics.LEFT) != 0 ) hAlignType = 1;
	    else  if ( ( anchor & Graphics.RIGHT) != 0 ) hAlignType = 2;
	    else  if ( ( anchor & Graphics.HCENTER ) != 0 ) hAlignType = 3;
	    
	    
	    // With no vertical bit set, y stays as the top edge.
	    if ( ( anchor & Graphics.TOP) != 0 )
	    	vAlignType = 1;						
	    else  if ( ( anchor & Graphics.BOTTOM) != 0)
	    	vAlignType = 2;						
	    else  if ( ( anchor & Graphics.VCENTER ) != 0)
	    	vAlignType = 3;
	    

		switch (hAlignType) {
			case 2:
			    // A 40-pixel string anchored right at x=100 starts at 60.
			    x -= stringWidth(s);
			    break;
			case 3:
			    x -= stringWidth(s) / 2;
		}
	    switch (vAlignType) {
			case 2:
			    y -= getLineHeight();
			    break;
			case 3:
			    y -= getLineHeight() / 2;
			}
    		drawString(g, s, x, y, flags);
   }
    
    
    
      
    public static void drawString(Graphics g, String s, int x, int y, int flags ) {

		int len = s.length();
		for (int i = 0; i < len; i++){
	    	x += drawChar(g, s.charAt(i), x, y, flags );
		}
		// drawChar narrows the clip per glyph, so the clip is widened back to the full
		// SplashScreen size.
		g.setClip(0, 0, SplashScreen.width, SplashScreen.height);

    }
    
    static int drawChar(Graphics g, char c, int x, int y, int flags) {
		if (c > ' ' && c < 0x7f) {
		    // The strip is drawn starting offset pixels left of x, placing this glyph's cell
		    // exactly inside the clip.
		    g.setClip( x, y, charWidths[c-33], lineHeight);
		    g.drawImage(glyphImages[0],x-charOffsets[c-33],y,Graphics.LEFT|Graphics.TOP);
		    return charWidths[c-33];
		} else
		    return charWidth(c);
    }
   
}
