/*
 * A quantile summary that answers one or many quantile lookups and can be turned into bytes.
 */
package valvadex.agent.proxy;

public interface IQuantile {
	double getQuantile(double p);
	
	double[] getQuantiles(double... ps);
	
	byte[] getBytes();
	
	
}
