package dialog;

import java.awt.Color;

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


    public final Color getColor()
    {
        return new Color( argb, true );
    }


    @Override
    public final String toString()
    {
        return text;
    }
}
