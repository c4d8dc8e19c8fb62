/*
 * Single-method callback that receives one message as a String.
 */
package amip.api.wrapper.callbacks;

public interface MessageCallback
{
	public void process(String message);
}
