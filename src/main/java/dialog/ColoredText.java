/*
 * Shows a string in a colour by rendering it as HTML.
 */
package dialog;

final class ColoredText
{
    private String text;
    private int argb;

    //--------------------------------------------------------------------------------

    ColoredText( String text, int argb )
    {
        this.text = text;
        this.argb = argb;
    }


    @Override
    public final String toString()
    {
        // Alpha is masked off, so 0x80ff0000 prints #ff0000.
        return String.format( "<html><font color=\"#%06x\">%s</font></html>", argb & 0xffffff, text );
    }
}
