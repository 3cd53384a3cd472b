/*
 * Callbacks a request uses to deliver body bytes, completion, errors and progress.
 */
package unnamed;

public interface HttpCallback
{
	public boolean onData(byte buffer[]);
	public void onComplete(String pErrorText);
	public void onError();
	public void onProgress(int nState);
}
