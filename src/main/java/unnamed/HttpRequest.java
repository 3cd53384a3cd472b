package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest
{	
	// 连接模式
	private int connectMode=-1;
	public final static int MODE_IMAGE=1;
	
	// http请求模式
	private int requestMode=0;
    public final static int GET_MODE=1;
	public final static int POST_MODE=0;
	
	// 请求URL
	private String requestUrl=null;
	
	private int _l=0;
	
	 // http header
	private Hashtable responseHeaders=null;
    
    // 重试次数
	private int retryCount=2;
	
	// 回调接口
	private HttpCallback listener=null;
	
	// 请求是否已经取消
	public boolean cancelled=false;
	
	private final static String CONTENT_LENGTH="Content-Length";
	private final static String CONTENT_ENCODING="Content-Encoding";	
	private final static String CONTENT_TYPE="Content-Type";
	private final static String CONTENT_RANGE="content-range";
	private final static String CR_LOCATION="location";

    private int _rd_start=0;
	private int _rd_end=0;
	private int responseCode=-1;

	// 构造函数
	public HttpRequest()
	{	
		// Replaces the field default of 2, so run makes a single attempt.
		this.connectMode=MODE_IMAGE;
		this.retryCount=1;		
	}

    public final void run()
	{	
		String tip=null;
		// Each pass is one attempt. A true return from connectAndFetch ends the loop, a
		// SecurityException ends it after one report, and every other failure falls through to the
		// decrement.
		while(this.retryCount>0)
		{				
			if(this.responseHeaders!=null)
				this.responseHeaders.clear();
			else
				this.responseHeaders=new Hashtable();
							
			try
			{						
				// 连接网络并下载数据
				if(this.connectAndFetch())
					break;
			}
			catch(java.lang.SecurityException e)
			{
				// A permission refusal is reported once and never retried.
				notifyProgress(StatusBar.IDLE);
				notifyError(this.responseCode,e.toString(),null);
				break;
			}
			catch(InterruptedIOException ex)
			{   
				tip=ex.toString();
				// An interruption while cancelled is silent; any other interruption is reported as
				// an error.
				if(this.cancelled!=true)
					notifyError(this.responseCode,tip,"#responseCode=Interrupted#");				
			}
			catch(InterruptedException ex)
			{		
				tip=ex.toString();
				if(this.cancelled!=true)
					notifyError(this.responseCode,tip,"#responseCode=Interrupted#");						
			}
			catch(Exception ex)
			{
				tip=ex.toString();					
				notifyError(this.responseCode,tip,null);
			}
			catch(Error ex)
			{		
				tip=ex.toString();
				notifyError(this.responseCode,tip,null);
			}							
		    
		    this.retryCount--;
		}		
		
		// Runs whatever the outcome. completedNotified limits onComplete to one call for the life
		// of this object, and clearing cancelled lets the object run again.
		this.notifyComplete();
		this.cancelled=false;
	}
	
	private HttpConnection connection=null;	
	private InputStream input=null;
	private OutputStream output=null;
	private byte responseBody[]=null;	
	private long _rsepstart=30000L;
	/**
	 * Set by the first notifyComplete and not cleared anywhere in this class.
	 */
	private boolean completedNotified=false;

	private boolean connectAndFetch() throws IOException, InterruptedException
	{
		boolean foundRedirection=false;				
		try
		{				
			// In a do-while, continue jumps to the condition, which is true on the reconnect
			// paths. Only a 200 or 206 reply without a WAP content type sets foundRedirection
			// false and leaves the loop.
			do
			{
				foundRedirection=true;
				// 每次重连都检查连接是否已经取消
				String encodingaddr=null;
				checkCancelled();		
				
				// 建立http连接
				notifyProgress(StatusBar.CONNECTING);				
				// Encoded again on every pass, including redirect targets stored in requestUrl;
				// for example, a space becomes %20.
				encodingaddr=UrlEncoder.encode(this.requestUrl);		
				connection=(HttpConnection)Connector.open(encodingaddr);
								
				// 检查连接是否取消
				checkCancelled();
				notifyProgress(StatusBar.CONNECTED);	
				// 设置请求方式
				connection.setRequestMethod(this.requestMode==POST_MODE?HttpConnection.POST:HttpConnection.GET);		
				String location=null;
					
				// Get返回实际代码									
				responseCode=connection.getResponseCode();
				checkCancelled();
	            
	            location=connection.getResponseMessage();
	            
				switch(responseCode)
				{				
					// 正常请求或继续
					case HttpConnection.HTTP_PARTIAL:
					case HttpConnection.HTTP_OK:
						// 判断是否为wap那类乱起八糟的重定向
						location=this.connection.getHeaderField(CONTENT_TYPE);
						if(location!=null)
						{
							// A WML or WMLC reply is dropped, and the same requestUrl is fetched
							// again.
							if(location.startsWith("text/vnd.wap.wml") 
								|| location.startsWith("application/vnd.wap.wmlc"))
							{
								this.connection.close();
								this.connection=null;
								foundRedirection=true;
								continue;
							}
						}
						
						//如果没有遇到简单重定向
						foundRedirection=false;
						break;
					
					// 重定向
					case HttpConnection.HTTP_MOVED_TEMP:
					case HttpConnection.HTTP_MOVED_PERM:
					case HttpConnection.HTTP_TEMP_REDIRECT:	
						
						location=this.connection.getHeaderField(CR_LOCATION);
						
						if(location!=null)
						{
							if(location.startsWith("http://"))
							{	
								this.requestUrl=location;
																			
								this.connection.close();
					    		this.connection=null;
					    		foundRedirection=true;
								// 重定向的话继续循环
								continue;
							}
							
							return false;
						}								
						
						return false;
						
					// 出错
					default:
						// Any other status, for example 404, becomes an IOException that run
						// reports through onError.
						throw new IOException("Connection response status not OK:"+responseCode);
				}						
			}
			while(foundRedirection==true);			
			
			this.responseHeaders=null;
			checkCancelled();
			notifyProgress(StatusBar.PREPARE_READ);
			this.readBody();
			this.connection.getHeaderField(CONTENT_ENCODING);
			// The listener's return value decides success. On true, onComplete and FINISHED fire
			// here, and the completion call in run is then skipped by completedNotified.
			if(this.notifyData(this.responseBody,null,this.responseHeaders))
			{
				this.notifyComplete();
				notifyProgress(StatusBar.FINISHED);
				this.responseBody=null;
				return true;
			}
			this.responseBody=null;
			return false;
		}
		finally
		{
			this.closeStreams();
		}
	}
	
	/**
	 * Called between network steps, so a cancel takes effect at the next checkpoint rather than
	 * mid-call.
	 */
	private void checkCancelled() throws InterruptedException
	{
		if(cancelled==true)
			throw new InterruptedException();
	}
	
	/**
	 * Reads until end of stream in chunks of up to 1024 bytes, so the body length comes from the
	 * data itself and not from the headers.
	 */
	private boolean readBody() throws IOException, InterruptedException
	{
		// 内容长度
        String contentLength = null;
		// 从服务器获取输入流		
		input=connection.openInputStream();
		// 从服务器得到contentlen
		this.connection.getLength();	
		contentLength = connection.getHeaderField(CONTENT_LENGTH);
		String cr = null;
		if ((contentLength == null || contentLength.length() < 0) &&
			(cr = connection.getHeaderField(CONTENT_RANGE)) != null)
		{
			// With Content-Range "bytes 0-99/500", the text after '/' gives "500".
			contentLength = cr.substring(cr.indexOf("/") + 1);
		}		
		// 解析文件大小				
		if (contentLength != null && contentLength.length() > 0) 
		{
			try
			{
				Integer.parseInt(contentLength.trim());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		input.available();
		notifyProgress(StatusBar.READING);			
			
		// 读取数据放入tmpStream		
		ByteArrayOutputStream tmpStream=new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];
		int inread=0;
		while((inread=input.read(buffer))!=-1)
		{			
			if(cancelled==true)
			{
				// On cancel, the bytes read so far stay in responseBody before the interrupt is
				// thrown.
				this.responseBody=tmpStream.toByteArray();
				tmpStream.close();
				throw new InterruptedException();
			}
			
			tmpStream.write(buffer,0,inread);
			// A static running total across all requests; this class never resets it.
			HttpRequest.byteReaded+=inread;			
		}		
			
		
		this.responseBody=tmpStream.toByteArray();
		tmpStream.close();
		
		return true;	
	}
	
	/**
	 * Closes each resource in its own try block, so one failure does not skip the rest, then
	 * clears the fields for the next attempt.
	 */
	private void closeStreams()
	{
		if(this.input!=null)
		{
			try
			{
				this.input.close();
			}
			catch(Exception e)
			{						
			}
		}
		
		if(this.output!=null)
		{
			try
			{
				this.output.close();
			}
			catch(Exception e)
			{						
			}
		}
		
		if(this.connection!=null)
		{
			try
			{
				this.connection.close();
			}
			catch(Exception e)
			{						
			}
		}
		
		this.input=null;
		this.output=null;
		this.connection=null;		
	}
	
	/**
	 * The argument is ignored; once set, GET mode stays for later runs.
	 */
	public final void useGet(int dummy)
	{
		requestMode=GET_MODE;
	}
	
	public final void setUrl(String pUrl)
	{
		this.requestUrl=pUrl;
	}	
	
	private void notifyComplete()
	{
		if(!completedNotified)
		{
			completedNotified=true;
			try
			{
				this.listener.onComplete(null);
			}
			catch(Exception e)
			{						
			}
		}
	}
	
	/**
	 * Only onError is called; the code, text and url arguments are not passed on.
	 */
	private void notifyError(int responseCode,String errorText,String url)
	{
		try
		{
			this.listener.onError();			
		}
		catch(Exception e)
		{						
		}
	}
	
	/**
	 * A listener exception is swallowed and counts as rejection (false).
	 */
	private boolean notifyData(byte[] data,String url,Hashtable responseHeaders)
	{		
		boolean result=false;
		try
		{
			result=this.listener.onData(data);			
		}
		catch(Exception e)
		{						
		}
		
		return result;			
	}
	
	public final void setListener(HttpCallback pCallback)
	{
		this.listener=pCallback;
	}
	
	/**
	 * Skipped when no listener is set; the other notifiers instead rely on catching the resulting
	 * exception.
	 */
	private void notifyProgress(int state)
	{	
		if(this.listener!=null)
		{				
			this.listener.onProgress(state);									
		}				
	}
	
	private static int byteReaded;
    private String _cp_rule=null;
    private Vector _rrpves=null;
    
}
