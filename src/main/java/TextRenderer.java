import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{

    public static Font titleFont;
    public static Font bodyFont;
    private static Font labelFont;
    static
    {
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * Draws s in labelFont and white at x on the header line (y 0) with anchor TOP|LEFT.
     */
    public static void drawText(String s, Graphics g, int x)
    {
        g.setFont(labelFont);
        g.setColor(0xffffff);
        g.drawString(s, x, 0, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Draws in g's current font at x 15 with anchor TOP|LEFT. It breaks at spaces and
     * newlines so no line reaches 305 px; null or empty s draws nothing.
     */
    public static void drawWrappedText(String s, Graphics g, int ypos)
    {
        int lastp = 0;
        int p = 0;
        Font font = g.getFont();
        while(s != null && s.length() > 0 && lastp < s.length())
        {
            int searchFrom = lastp;
            while(p < s.length())
            {
                int prevp = p;
                p = s.indexOf(' ', searchFrom);
                if(p == -1)
                    p = s.length();
                String substr = s.substring(lastp, p);
                int newline = substr.indexOf('\n');
                int wordwrap = substr.indexOf(' ');
                if(newline != -1)
                {
                    p = lastp + newline;
                    // A newline ends the line there unless that is already too wide, in which case
                    // the line falls back to the previous space; with no space before it on this
                    // line, the word is split below.
                    if(font.substringWidth(s, lastp, p - lastp) <= 305)
                        break;
                    if(prevp > lastp)
                    {
                        p = prevp;
                        break;
                    }
                }
                if(font.substringWidth(s, lastp, p - lastp) <= 305)
                {
                    searchFrom = p + 1;
                    continue;
                }
                if(wordwrap != -1)
                {
                    p = prevp;
                    break;
                }
                // a single word wider than the line: split it
                int len;
                // Grows the prefix until it reaches 305 px, then drops the last character so the
                // piece stays narrower.
                for(len = 1; font.substringWidth(s, lastp, len) < 305; len++);
                p = (lastp + len) - 1;
                g.drawSubstring(s, lastp, p - lastp, 15, ypos, Graphics.TOP | Graphics.LEFT);
                lastp = p;
                ypos += font.getHeight();
                searchFrom = lastp;
            }

            g.drawSubstring(s, lastp, p - lastp, 15, ypos, Graphics.TOP | Graphics.LEFT);
            // The +1 skips the space or newline that ended the line.
            lastp = p + 1;
            ypos += font.getHeight();
        }
    }

}
