/*
 * Percent-encodes a string for a URL. It converts the text to UTF-8 and copies each byte whose
 * table entry has a MASK_URL bit, escaping every other byte as %XX with upper-case hex. The static
 * table marks ASCII letters, digits and the URL punctuation kept literal. Non-ASCII bytes are
 * escaped before any table lookup.
 */
package unnamed;

public final class UrlEncoder
{
    private final static byte[] flags=new byte[128];
    private final static int M_ALPHA=1;
    private final static int M_HALFALPHA=2;
    private final static int M_SPACE=4;
    private final static int M_PATH=8;
    private final static int MASK_URL=15;

    static
    {
        for(char c=0;c<0x80;c++)
            flags[c]=0;

        // the unreserved characters
        for(char c='0';c<='9';c++)
            flags[(int)c]=M_ALPHA;
        for(char c='a';c<='z';c++)
        {
            flags[(int)c]=M_ALPHA;
            flags[(int)Character.toUpperCase(c)]=M_ALPHA;
        }
        flags['*']=M_ALPHA;
        flags['-']=M_ALPHA;
        flags['.']=M_ALPHA;
        flags['_']=M_ALPHA;
        
        flags['!']=M_HALFALPHA;
        flags['\'']=M_HALFALPHA;
        flags['(']=M_HALFALPHA;
        flags[')']=M_HALFALPHA;
        flags['~']=M_HALFALPHA;

        // reserved characters allowed within the generic URL syntax
        flags['#']=M_SPACE;
        flags['$']=M_SPACE;
        flags['&']=M_SPACE;
        flags[',']=M_SPACE;
        flags['/']=M_PATH;
        flags[':']=M_SPACE;
        flags[';']=M_SPACE;
        flags['=']=M_SPACE;
        flags['?']=M_SPACE;
        flags['@']=M_PATH;
        flags['+']=M_PATH;

        hexDigits=new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    }
    
    private UrlEncoder() {}

    private static String encode(String pString,int pMask)
    {
        try
        {
	        // count how many bytes of UTF-8 char encoding
	        final byte[] bytes=pString.getBytes("UTF-8");
	        int len=bytes.length;
	        int nx=0;
	        // populate a char buffer w/ the results of byte encoding
	        char[] xBuf=new char [len*3];
	        for(int i=0;i<len;i++)
	        {
	            final byte b=bytes[i];
	            // Bytes above 0x7F are negative in Java, so they are escaped before indexing,
	            // which keeps the index inside the 128-entry table. Example: "é" becomes %C3%A9,
	            // and a space becomes %20.
	            if(b<0 || (flags[(int)b] & MASK_URL)==0)
	            {
	                final int bint=0xFF & b;
	                xBuf[nx++]='%';
	                xBuf[nx++]=hexDigits[bint>>>4];
	                xBuf[nx++]=hexDigits[bint & 0x0F];
	            }
	            else
	                xBuf[nx++]=(char)b;
	        }
	        return String.valueOf(xBuf,0,nx);
        }
        catch(Exception e)
        {
            return "";
        }
    }
    
    public static String encode(String pString)
    {
        return encode(pString,MASK_URL);
    }

    /**
     * Filled by the static initializer, indexed by nibble value, so 0xA9 gives 'A' then '9'.
     */
    private final static char[] hexDigits;
}
