// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.context.RuntimeContextHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands a channel's events to the process assigned to the channel's name, and waits for the answers of synchronous ones. */
public class ProcessStandardhandler {
	private static final Map<String, EventPublisher> publishers = new ConcurrentHashMap<>();
	private final String channelName;
	private final Map<String, SignalContainer> answers = new HashMap<>();
	private long nextContext;

	public ProcessStandardhandler(String channelName, boolean inbound) {
		this.channelName = channelName;
	}

	public void assignEventPublisher(EventPublisher publisher) {
		publishers.put(channelName, publisher);
	}

	public void signalStopOfInboundChannels() {
	}

	public SignalContainer signalSynchronousMessage(RuntimeContextHandle handle, FiredEvent event, long waitForResponseMillis,
			ChannelQOSLevel qos) throws InterruptedException {
		String contextId;
		synchronized (answers) {
			contextId = channelName + "#" + (++nextContext);
			answers.put(contextId, null);
		}
		try {
			publish(event, contextId);
			long end = System.currentTimeMillis() + waitForResponseMillis;
			synchronized (answers) {
				long left;
				while (answers.get(contextId) == null && (left = end - System.currentTimeMillis()) > 0) {
					answers.wait(left);
				}
				SignalContainer answer = answers.remove(contextId);
				return answer != null ? answer : new SignalContainer(ProcessSignal.ERROR, null);
			}
		} finally {
			handle.close();
		}
	}

	public void signalAsynchronousMessage(RuntimeContextHandle handle, FiredEvent event, ChannelQOSLevel qos) {
		publish(event, null);
	}

	private void publish(FiredEvent event, String contextId) {
		EventPublisher publisher = publishers.get(channelName);
		if (publisher != null) {
			publisher.publishEvent(event, contextId);
		}
	}

	public void signalReceivedData(ProcessSignal signal, String contextId, VariableContainer data) {
		synchronized (answers) {
			if (answers.containsKey(contextId)) {
				answers.put(contextId, new SignalContainer(signal, data));
				answers.notifyAll();
			}
		}
	}
}
