// Stand-in for Orchestra's designer (not the real product): one window with the plug-in's editors, OK and Test.
package emds.runner;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.ServiceInterfaceUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import orchestra.channel.tcp.TcpClientConfigEditor;
import orchestra.channel.tcp.TcpClientConnectionFactory;
import orchestra.channel.tcp.TcpClientSocketConfig;
import orchestra.channel.tcp.TcpClientSocketValidator;
import orchestra.channel.tcp.TcpServerConfigEditor;
import orchestra.channel.tcp.TcpServerConnectionFactory;
import orchestra.channel.tcp.TcpServerSocketConfig;
import orchestra.channel.tcp.TcpServerSocketValidator;
import orchestra.stream.config.InboundStreamChannelConfig;
import orchestra.stream.config.OutboundStreamChannelConfig;
import orchestra.stream.config.OutboundStreamChannelEditor;
import orchestra.stream.config.StreamChannelConfig;
import orchestra.stream.config.StreamChannelEditor;
import orchestra.stream.connections.StreamConnectionFactory;
import orchestra.stream.framing.BlockFramingConfig;
import orchestra.stream.framing.CharacterFramingConfig;

/** Shows a client and a server connection entry and an inbound and an outbound channel, as the designer would. */
public class Designer {
	private final Host host;
	private final JTextArea output = new JTextArea(10, 80);

	Designer(Host host) {
		this.host = host;
	}

	static void show(Host host) {
		SwingUtilities.invokeLater(() -> new Designer(host).open());
	}

	private void open() {
		TcpClientSocketConfig client = new TcpClientSocketConfig(Runner.SCENARIO, 1);
		client.setName("client");
		client.setFramingConfig(new CharacterFramingConfig());
		host.addEntry(client, TcpClientConnectionFactory.class);
		TcpServerSocketConfig server = new TcpServerSocketConfig(Runner.SCENARIO, 2);
		server.setName("server");
		server.setFramingConfig(new BlockFramingConfig());
		host.addEntry(server, TcpServerConnectionFactory.class);
		InboundStreamChannelConfig inbound = new InboundStreamChannelConfig(Runner.SCENARIO, 3);
		inbound.setName("inbound");
		OutboundStreamChannelConfig outbound = new OutboundStreamChannelConfig(Runner.SCENARIO, 4);
		outbound.setName("outbound");

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Client connection", entryPage(new TcpClientConfigEditor(), client, new TcpClientSocketValidator()));
		tabs.addTab("Server connection", entryPage(new TcpServerConfigEditor(), server, new TcpServerSocketValidator()));
		tabs.addTab("Inbound channel", channelPage(new StreamChannelEditor(), inbound));
		tabs.addTab("Outbound channel", channelPage(new OutboundStreamChannelEditor(), outbound));
		JFrame frame = new JFrame("Stream channels - designer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(tabs, BorderLayout.CENTER);
		output.setEditable(false);
		frame.add(new JScrollPane(output), BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
	}

	/** The editor's page and the pages linked after it, with OK and, where the entry is testable, Test. */
	private JComponent entryPage(EntryPanelDescriptor editor, EnvironmentEntry entry, EnvironmentEntryValidator validator) {
		editor.init(null, entry, host.getScenario());
		JPanel pages = new JPanel();
		pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
		for (LinkedPanelDescriptor page = editor; page != null; page = page.getNext()) {
			JComponent component = (JComponent) page.getPanelComponent();
			component.setBorder(BorderFactory.createTitledBorder(page.getTitle()));
			pages.add(component);
		}
		editor.onActivate();
		JButton test = new JButton("Test");
		test.setEnabled(editor.isTestable());
		test.addActionListener(e -> run(() -> message(Runner.test((StreamConnectionFactory) host.newFactory(editor.getEntry())))));
		return page(pages, () -> {
			for (LinkedPanelDescriptor page = editor; page != null; page = page.getNext()) {
				if (!page.checkInputFields()) {
					return;
				}
			}
			editor.onDeactivate();
			List<LandscapeEntryValue> properties = new ArrayList<>();
			entry.intAddProperties(properties);
			ValidationResult result = new ValidationResult();
			validator.validateEnvironmentEntry(entry, result);
			print(entry.getName() + " properties:");
			properties.forEach(property -> print("  " + property));
			print(result.getMessages().isEmpty() ? "  valid" : "  validation: " + result.getMessages());
		}, test);
	}

	/** The channel's form, with OK writing it back and making the channel's service interface. */
	private JComponent channelPage(StreamChannelEditor editor, StreamChannelConfig channel) {
		return page(editor.init(channel, host.getScenario()), () -> {
			editor.save();
			channel.onCreation(host.getScenario());
			List<ServiceInterfaceUtil.ServiceInterface> interfaces = host.getScenario().getServiceInterfaces();
			print(channel.getQualifiedName().getLocalPart() + ": server " + channel.isServer() + ", connection " + channel.getStreamConfig()
					+ ", synchronous " + channel.isSynchronous() + ", wait " + channel.getWaitForResponse());
			print("  service interface " + interfaces.get(interfaces.size() - 1));
		});
	}

	interface Action {
		void run() throws EpiBaseException;
	}

	private JComponent page(JComponent form, Action ok, JButton... more) {
		JPanel page = new JPanel(new BorderLayout());
		page.add(form, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> run(ok));
		buttons.add(okButton);
		for (JButton button : more) {
			buttons.add(button);
		}
		page.add(buttons, BorderLayout.SOUTH);
		return page;
	}

	private void run(Action action) {
		try {
			action.run();
		} catch (EpiBaseException e) {
			message("error: " + e.getMessage());
		}
	}

	private void message(String text) {
		print(text);
		JOptionPane.showMessageDialog(output, text);
	}

	private void print(String line) {
		System.out.println(line);
		output.append(line + "\n");
	}
}
