package valvadex.agent.proxy;

/**
 * Takes int samples and returns quantile summaries, either with a reset or without one, and can
 * make new collectors.
 */
public interface IQuantileMain {
	void put(int a);

	IQuantile getAndReset();

	IQuantile get();

	IQuantileMain create();
	
	boolean isSampling();
	

}
