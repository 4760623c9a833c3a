/*
 * Checks the stream channel configs against a process scenario. onCreation adds one service
 * interface per channel: the inbound one as request-response with preceding and sender input
 * parameters, and the outbound one as request with a recipient in-out parameter. copyState carries
 * the server, synchronous and wait settings over to another channel.
 */
package orchestra.stream.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.util.Duration;
import emds.util.ServiceInterfaceUtil.ServiceInterface;

import org.junit.jupiter.api.Test;

class StreamChannelConfigTest {

	static String parameters(ServiceInterface serviceInterface) {
		StringBuilder result = new StringBuilder();
		// Each parameter becomes "NAME USAGE;", so the whole list compares as one string in
		// declaration order.
		serviceInterface.parameters.forEach(parameter -> result.append(parameter.getName()).append(' ').append(parameter.getUsage()).append(';'));
		return result.toString();
	}

	@Test
	void onCreationDeclaresTheDefaultServiceInterface() throws Exception {
		ProcessScenario scenario = new ProcessScenario("s");
		InboundStreamChannelConfig inbound = new InboundStreamChannelConfig("s", 1);
		inbound.onCreation(scenario);
		new OutboundStreamChannelConfig("s", 2).onCreation(scenario);

		// The interfaces are listed in creation order, so index 0 belongs to the inbound channel
		// and index 1 to the outbound one.
		ServiceInterface in = scenario.getServiceInterfaces().get(0);
		assertEquals(inbound, in.channel);
		assertEquals(ServiceExchangePattern.REQUEST_RESPONSE, in.pattern);
		assertEquals("PRECEDING INPUT;SENDER INPUT;", parameters(in));
		ServiceInterface out = scenario.getServiceInterfaces().get(1);
		assertEquals(ServiceExchangePattern.REQUEST, out.pattern);
		assertEquals("RECIPIENT IN_OUT;", parameters(out));
	}

	@Test
	void copyKeepsTheChannelSettings() throws Exception {
		InboundStreamChannelConfig channel = new InboundStreamChannelConfig("s", 1);
		channel.setServer(true);
		channel.setSynchronous(true);
		channel.setWaitForResponse(Duration.fromMillis(3000));
		InboundStreamChannelConfig copy = new InboundStreamChannelConfig("s", 2);
		channel.copyState(new ProcessScenario("s"), copy);
		// The three values are joined into one string so a failure shows all of them; the wait is
		// printed in the Duration's text form.
		assertEquals("true true 3000ms", copy.isServer() + " " + copy.isSynchronous() + " " + copy.getWaitForResponse());
	}
}
