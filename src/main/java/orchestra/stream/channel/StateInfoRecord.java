/*
 * Request, success and error counters plus last error, for channel state.
 */
package orchestra.stream.channel;

public class StateInfoRecord {
	public volatile int requests;
	public volatile int successes;
	public volatile int errors;
	public volatile String lastError;
}
