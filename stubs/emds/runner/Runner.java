// Stand-in for the Orchestra server (not the real product): builds a landscape entry and channels and plays a small process.
package emds.runner;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import orchestra.channel.tcp.TcpClientConnectionFactory;
import orchestra.channel.tcp.TcpClientSocketConfig;
import orchestra.channel.tcp.TcpServerConnectionFactory;
import orchestra.channel.tcp.TcpServerSocketConfig;
import orchestra.stream.channel.InboundStreamChannel;
import orchestra.stream.channel.OutboundStreamChannel;
import orchestra.stream.config.InboundStreamChannelConfig;
import orchestra.stream.config.OutboundStreamChannelConfig;
import orchestra.stream.config.StreamChannelConfig;
import orchestra.stream.connections.StreamConnectionConfig;
import orchestra.stream.connections.StreamConnectionFactory;
import orchestra.stream.framing.BlockFramingConfig;
import orchestra.stream.framing.CharacterFramingConfig;
import orchestra.stream.framing.FramingConfig;

/**
 * Usage:
 *   server PORT [--async] [--secure [--auth] [--signer ALIAS]]
 *   client HOST PORT [--attempts N] [--delay MS]
 *   test-server PORT | test-client HOST PORT
 *   designer
 * framing: [--start S] [--end E] [--skip K] (escaped; default &lt; &gt; \r\n), or --block N [--fill] [--cut] [--skip K]
 */
public class Runner {
	static final String SCENARIO = "runner";
	static final long ENTRY_ID = 1;

	final Host host = new Host(new ProcessScenario(SCENARIO));
	final InboundStreamChannel in = new InboundStreamChannel();
	final OutboundStreamChannel out = new OutboundStreamChannel();
	final InboundStreamChannelConfig inConfig = new InboundStreamChannelConfig(SCENARIO, 2);
	final OutboundStreamChannelConfig outConfig = new OutboundStreamChannelConfig(SCENARIO, 3);
	private final PrintStream log;

	Runner(PrintStream log) {
		this.log = log;
	}

	public static void main(String[] args) throws Exception {
		List<String> arguments = new ArrayList<>(List.of(args));
		String command = arguments.isEmpty() ? "" : arguments.remove(0);
		Runner runner = new Runner(System.out);
		switch (command) {
		case "server":
		case "client":
			boolean server = command.equals("server");
			runner.start(server ? serverEntry(arguments.get(0), arguments) : clientEntry(arguments.get(0), arguments.get(1), arguments), server, server && !arguments.contains("--async"));
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = stdin.readLine()) != null;) {
				boolean addressed = line.startsWith("@") && line.contains(" ");
				runner.send(addressed ? line.substring(1, line.indexOf(' ')) : null, addressed ? line.substring(line.indexOf(' ') + 1) : line);
			}
			runner.stop();
			break;
		case "test-server":
			System.out.println(test(new TcpServerConnectionFactory(serverEntry(arguments.get(0), arguments))));
			break;
		case "test-client":
			System.out.println(test(new TcpClientConnectionFactory(clientEntry(arguments.get(0), arguments.get(1), arguments))));
			break;
		case "designer":
			Designer.show(runner.host);
			return;
		default:
			System.err.println("usage: server PORT [--async] | client HOST PORT [--attempts N] [--delay MS]"
					+ " | test-server PORT | test-client HOST PORT | designer; framing: --start S --end E --skip K | --block N [--fill] [--cut]");
		}
		System.exit(0);
	}

	static TcpServerSocketConfig serverEntry(String port, List<String> arguments) throws EpiBaseException {
		TcpServerSocketConfig entry = new TcpServerSocketConfig(SCENARIO, ENTRY_ID);
		entry.setName("server " + port);
		entry.intSetProperties(properties("Host", "localhost", "Port", port, "ReuseAddress", "true", "Secure", "" + arguments.contains("--secure"),
				"Authenticated", "" + arguments.contains("--auth"), "TrustedSigner", option(arguments, "--signer", "")), 0);
		entry.setFramingConfig(framing(arguments));
		return entry;
	}

	static TcpClientSocketConfig clientEntry(String host, String port, List<String> arguments) throws EpiBaseException {
		TcpClientSocketConfig entry = new TcpClientSocketConfig(SCENARIO, ENTRY_ID);
		entry.setName("client " + host + ":" + port);
		entry.intSetProperties(properties("Host", host, "Port", port, "ReconnectAttempts", option(arguments, "--attempts", "-1"),
				"ReconnectAfter", option(arguments, "--delay", "1000") + "ms"), 0);
		entry.setFramingConfig(framing(arguments));
		return entry;
	}

	static FramingConfig framing(List<String> arguments) {
		if (arguments.contains("--block")) {
			BlockFramingConfig config = new BlockFramingConfig();
			config.setBlockSize(Integer.parseInt(option(arguments, "--block", null)));
			config.setFillBlocks(arguments.contains("--fill"));
			config.setCutBlocks(arguments.contains("--cut"));
			config.setSkipCharacters(option(arguments, "--skip", "\\r\\n"));
			return config;
		}
		CharacterFramingConfig config = new CharacterFramingConfig();
		config.setStartFrameCharacters(option(arguments, "--start", "<"));
		config.setEndFrameCharacters(option(arguments, "--end", ">"));
		config.setSkipCharacters(option(arguments, "--skip", "\\r\\n"));
		return config;
	}

	static String option(List<String> arguments, String name, String defaultValue) {
		int i = arguments.indexOf(name);
		return i >= 0 && i + 1 < arguments.size() ? arguments.get(i + 1) : defaultValue;
	}

	static List<LandscapeEntryValue> properties(String... namesAndValues) throws EpiBaseException {
		List<LandscapeEntryValue> result = new ArrayList<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			result.add(new LandscapeEntryValue(namesAndValues[i], namesAndValues[i + 1], null, 0, false));
		}
		return result;
	}

	/** Registers the entry, creates an inbound and an outbound channel on it, and starts them. */
	void start(StreamConnectionConfig entry, boolean server, boolean synchronous) throws EpiBaseException {
		host.addEntry(entry, server ? TcpServerConnectionFactory.class : TcpClientConnectionFactory.class);
		inConfig.setSynchronous(synchronous);
		for (StreamChannelConfig config : List.of(inConfig, outConfig)) {
			config.setServer(server);
			config.setStreamConfig(new Reference<StreamConnectionConfig>(SCENARIO, ENTRY_ID));
		}
		inConfig.setName("inbound");
		outConfig.setName("outbound");
		in.setName(new QName(SCENARIO, "inbound"));
		out.setName(new QName(SCENARIO, "outbound"));
		in.init(inConfig);
		out.init(outConfig);
		in.assignEventPublisher((event, context) -> process(event, context, server));
		in.start();
		out.start();
		log.println("started " + entry.getName() + (synchronous ? " (synchronous)" : ""));
	}

	/** The process: prints each message; a server answers "ACK text", synchronously or through the outbound channel. */
	private void process(FiredEvent event, Serializable context, boolean server) {
		VariableContainer vars = event.getEventProperties();
		String text = new String(((Message) vars.getVariable("MSG")).getBytes());
		String sender = (String) vars.getVariable("SENDER");
		Object preceding = vars.getVariable("PRECEDING");
		log.println("received from " + sender + (preceding == null ? "" : " after [" + preceding + "]") + ": " + text);
		if (server && context != null) {
			VariableContainer reply = new VariableContainer();
			reply.setVariable("MSG", new Message(("ACK " + text).getBytes()));
			in.onResponseMessage(ProcessSignal.SUCCESS, reply, context);
		} else if (server) {
			send(sender, "ACK " + text);
		}
	}

	/** Sends a message through the outbound channel; a null recipient means the DEFAULT connection. */
	String send(String recipient, String text) {
		Map<String, Object> props = new HashMap<>();
		props.put("MSG", new Message(text.getBytes()));
		props.put("RECIPIENT", recipient);
		try {
			String used = (String) out.serveMethod(props, false).get("RECIPIENT");
			log.println("sent to " + used + ": " + text);
			return used;
		} catch (EpiBaseException e) {
			log.println("error: " + e.getMessage());
			return null;
		}
	}

	/** Prints each channel's state, stops the channels and releases the connection factories. */
	void stop() throws EpiBaseException {
		printState(in.getName(), in.getState());
		printState(out.getName(), out.getState());
		in.stop();
		out.stop();
		host.releaseAll();
	}

	private void printState(QName name, AdapterState state) {
		log.println(name.getLocalPart() + ": " + state.getDetailInfo() + (state.getLastError() == null ? "" : ", last error: " + state.getLastError()));
	}

	/** Runs a connection factory's testEntry, then releases the factory: "OK" or the error. */
	static String test(StreamConnectionFactory factory) {
		try {
			if (factory instanceof TcpServerConnectionFactory) {
				((TcpServerConnectionFactory) factory).testEntry();
			} else {
				((TcpClientConnectionFactory) factory).testEntry();
			}
			return "OK";
		} catch (EpiBaseException e) {
			return "error: " + e.getMessage();
		} finally {
			factory.releaseAll();
		}
	}
}
