/*
 * Text helpers for the screens: split cuts a string on a delimiter, and wrapText and truncateText
 * measure prefixes with a Font to fit a pixel width. The instance fields are a separate key/value
 * holder with selection flags that the static methods do not use.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class StringUtil {

    public String key;

    public String value;

    public boolean selected = false;

    public boolean checked = false;

    public StringUtil()
    {
    }

    public StringUtil(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public static Vector split(String text, String delimiter)
    {
        Vector r = new Vector();

        int i = 0;
        int p = 0;

        String m = null;

        // Returns null rather than an empty Vector when no piece is produced, as for "". A
        // trailing delimiter adds no empty last piece ("a&" gives ["a"]), while a leading one adds
        // an empty first piece.
        while (i < text.length())
        {
            p = text.indexOf(delimiter, i);

            // A delimiter followed at once by another is skipped along with it, so doubled
            // delimiters stay inside a piece. With "&", "a&&b&c" gives ["a&&b", "c"].
            while (p >= 0)
            {
                m = text.substring(p + delimiter.length());
                if (m.startsWith(delimiter))
                {
                    p = text.indexOf(delimiter, p + new StringBuffer().append(delimiter).append(delimiter).toString().length());
                }
                else
                {
                    break;
                }
            }

            if (p >= 0)
            {
                m = text.substring(i, p);
                i = p + delimiter.length();
                r.addElement(m);
                continue;
            }
            else if (i < text.length())
            {
                m = text.substring(i);
                r.addElement(m);
            }
            break;
        }

        if (r.size() > 0)
        {
            return r;
        }
        else
        {
            return null;
        }
    }

    /**
     * 按显示宽度将文字分行
     */
    public static Vector wrapText(Font font, String text, int maxWidth)
    {
        int length = text.length();
        Vector lines = new Vector(1, 1);

        int si = 0;
        String temp = null;

        for (int i = 0; i < length; i++)
        {
            temp = text.substring(si, i);

            // When the prefix from si reaches maxWidth, the line is cut one character earlier and
            // the next line starts at that character. With 10-pixel characters and maxWidth 30,
            // "abcdefg" gives "ab", "cd", "efg". Empty text gives an empty Vector.
            if (font.stringWidth(temp) >= maxWidth)
            {
                i--;
                temp = text.substring(si, i);
                lines.addElement(temp);
                si = i;
            }
            else
            {
                // The last line is added only when the loop reaches the final index, and it always
                // runs to the end of the text.
                if (i == length - 1)
                {
                    temp = text.substring(si, length);
                    lines.addElement(temp);
                }
            }
        }

        return lines;
    }

    public static String truncateText(Font font, String text, int maxWidth)
    {
        int length = text.length();

        String temp = null;
        for (int i = 0; i < length; i++)
        {
            temp = text.substring(0, i);

            if (font.stringWidth(temp) >= maxWidth)
            {
                // Returns one character less than the first prefix that reaches maxWidth. With
                // 10-pixel characters and maxWidth 30, "abcdef" gives "ab". The full text itself
                // is never measured, so it is returned whole when no shorter prefix reaches the
                // width.
                return text.substring(0, Math.max(i - 1, 0));
            }

        }
        return text;
    }

}
