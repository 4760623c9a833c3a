/*
 * Exercises the TCP client and server entry configs without sockets. It covers properties written
 * by intAddProperties and read back by intSetProperties, copies made by copyState, the two
 * validators' messages, and the client editor's Swing form. The client and server helpers build
 * fully set entries, the client with character framing and reconnect settings and the server with
 * block framing, so each test changes only what it checks. field finds an editor text field by the
 * text of the label bound to it, so the tests type into the form as a user would.
 */
package orchestra.channel.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.epi.decl.validation.ValidationResult;
import emds.util.Duration;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import orchestra.stream.framing.BlockFramingConfig;
import orchestra.stream.framing.CharacterFramingConfig;

/** Client and server entries: properties, copies, validation and the client's editor. */
class TcpEntriesTest {

	static TcpClientSocketConfig client(String host, int port, String start, String end) {
		TcpClientSocketConfig entry = new TcpClientSocketConfig("s", 1);
		entry.setName("client");
		entry.getTcpConfig().setHost(host);
		entry.getTcpConfig().setPort(port);
		entry.setReconnectAttempts(3);
		entry.setReconnectAfter(Duration.fromMillis(500));
		CharacterFramingConfig framing = new CharacterFramingConfig();
		framing.setStartFrameCharacters(start);
		framing.setEndFrameCharacters(end);
		// Framing characters are given in escaped text form; "\\r\\n" here is four characters, not
		// a line break.
		framing.setSkipCharacters("\\r\\n");
		entry.setFramingConfig(framing);
		return entry;
	}

	static TcpServerSocketConfig server(String host, int port, int blockSize, String skip) {
		TcpServerSocketConfig entry = new TcpServerSocketConfig("s", 2);
		entry.setName("server");
		entry.getTcpConfig().setHost(host);
		entry.getTcpConfig().setPort(port);
		entry.setReuseAddress(true);
		BlockFramingConfig framing = new BlockFramingConfig();
		framing.setBlockSize(blockSize);
		framing.setFillBlocks(true);
		framing.setSkipCharacters(skip);
		entry.setFramingConfig(framing);
		return entry;
	}

	static String properties(EnvironmentEntry entry) throws Exception {
		List<LandscapeEntryValue> properties = new ArrayList<>();
		entry.intAddProperties(properties);
		// The list's toString gives one comparable string, so two entries count as having the same
		// settings when these strings are equal.
		return properties.toString();
	}

	/** Properties written by entry and read by a fresh entry, and a copy by copyState, give the same settings. */
	static <T extends EnvironmentEntry> T assertSameSettings(T entry, T fresh, T copy) throws Exception {
		List<LandscapeEntryValue> properties = new ArrayList<>();
		entry.intAddProperties(properties);
		fresh.intSetProperties(properties, 0);
		assertEquals(properties(entry), properties(fresh));
		// copyState copies from the receiver into the argument, so copy must then list the same
		// properties as entry.
		entry.copyState(copy);
		assertEquals(properties(entry), properties(copy));
		return copy;
	}

	@Test
	void propertiesAndCopiesKeepTheSettings() throws Exception {
		TcpClientSocketConfig client = client("localhost", 7000, "<", ">");
		// The reconnect delay is written in the Duration's text form, 500 ms as "500ms".
		assertTrue(properties(client).contains("ReconnectAfter=500ms"));
		TcpClientSocketConfig clientCopy = assertSameSettings(client, new TcpClientSocketConfig("s", 1), new TcpClientSocketConfig("s", 9));
		// The copy must get its own framing config rather than share the original's, so editing
		// one never changes the other.
		assertNotSame(client.getFramingConfig(), clientCopy.getFramingConfig());
		assertEquals(">", ((CharacterFramingConfig) clientCopy.getFramingConfig()).getEndFrameCharacters());
		client.setReconnectAfter(null); // unset stays unset
		// A null delay must come back as null rather than turn into a default value or zero.
		assertNull(assertSameSettings(client, new TcpClientSocketConfig("s", 1), new TcpClientSocketConfig("s", 9)).getReconnectAfter());

		TcpServerSocketConfig serverCopy = assertSameSettings(server("localhost", 7001, 4, "\\r\\n"), new TcpServerSocketConfig("s", 2),
				new TcpServerSocketConfig("s", 9));
		assertEquals(4, ((BlockFramingConfig) serverCopy.getFramingConfig()).getBlockSize());
	}

	static List<String> validate(EnvironmentEntry entry) {
		// Each validator adds messages to the result in the order its checks run, which the
		// index-based assertions below rely on.
		ValidationResult result = new ValidationResult();
		if (entry instanceof TcpClientSocketConfig) {
			new TcpClientSocketValidator().validateEnvironmentEntry(entry, result);
		} else {
			new TcpServerSocketValidator().validateEnvironmentEntry(entry, result);
		}
		return result.getMessages();
	}

	@Test
	void validatorsReportAddressAndFramingRules() {
		assertEquals(List.of(), validate(client("localhost", 7000, "", "\\r\\n")));
		// Empty host, port 0 and no frame characters give three messages; the third is the rule
		// that a start or end frame is needed.
		List<String> clientMessages = validate(client("", 0, "", ""));
		assertEquals(3, clientMessages.size(), clientMessages.toString());
		assertTrue(clientMessages.get(2).contains("Start Frame Characters oder End Frame Characters"));

		assertEquals(List.of(), validate(server("localhost", 7001, 4, "\\r\\n")));
		// Port 70000 is above 65535, the block size is 0 and the skip characters are empty; index
		// 1 is the block-size message and index 2 the skip message.
		List<String> serverMessages = validate(server("localhost", 70000, 0, ""));
		assertEquals(3, serverMessages.size(), serverMessages.toString());
		assertTrue(serverMessages.get(1).startsWith("server: Block-Grösse muss positiv sein"));
		assertTrue(serverMessages.get(2).contains("Skip Characters dürfen nicht leer sein"));
	}

	static JTextField field(Container root, String label) {
		// The search is depth-first over the component tree, and the first label with exactly this
		// text wins.
		for (Component component : root.getComponents()) {
			if (component instanceof JLabel && label.equals(((JLabel) component).getText())) {
				Component field = ((JLabel) component).getLabelFor();
				// A label may point at a wrapper container instead of the field itself; its first
				// child is then taken as the field.
				return field instanceof JTextField ? (JTextField) field : (JTextField) ((Container) field).getComponent(0);
			}
			if (component instanceof Container) {
				JTextField found = field((Container) component, label);
				if (found != null) {
					return found;
				}
			}
		}
		// null means no label in this subtree matched, so the caller keeps searching the sibling
		// components.
		return null;
	}

	@Test
	void clientEditorChecksInputAndMakesTheEntryToTest() {
		TcpClientConfigEditor editor = new TcpClientConfigEditor();
		// The address fields sit on the editor's next page, so that page's panel is searched
		// separately.
		editor.init(null, client("localhost", 7000, "<", ">"), new ProcessScenario("s"));
		Container form = (Container) editor.getPanelComponent();
		Container address = (Container) editor.getNext().getPanelComponent();
		// After onActivate, the delay field shows the 500 ms delay as "500".
		editor.onActivate();
		assertEquals("500", field(form, "Reconnection Delay").getText());

		// Text that is not a number in a numeric field fails the check.
		field(form, "Reconnection Attempts").setText("abc");
		assertFalse(editor.checkInputFields());
		field(form, "Reconnection Attempts").setText("5");
		field(form, "End Frame Characters").setText("");
		field(form, "Start Frame Characters").setText("");
		// Both frame fields empty also fails, matching the rule the client validator reports.
		assertFalse(editor.checkInputFields());

		field(form, "End Frame Characters").setText("\\r\\n");
		field(address, "Port").setText("7002");
		assertTrue(editor.checkInputFields());
		// getEntry returns the entry built from both pages, including the port typed on the
		// address page.
		TcpClientSocketConfig entry = editor.getEntry();
		assertEquals("localhost:7002", entry.getAddressInfo());
		assertEquals(5, entry.getReconnectAttempts());
		assertEquals("\\r\\n", ((CharacterFramingConfig) entry.getFramingConfig()).getEndFrameCharacters());
	}
}
