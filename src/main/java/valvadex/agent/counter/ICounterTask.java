/*
 * One step of building a counter pack: process writes its own fields into the pack it is given.
 */
package valvadex.agent.counter;

import valvadex.lang.pack.CounterPack1;

public interface ICounterTask {
	void process(CounterPack1 p);
}
