/*
 * Single-method callback that receives one integer event value.
 */
package amip.api.wrapper.callbacks;

public interface EventCallback
{
	public void process(int event);
}
