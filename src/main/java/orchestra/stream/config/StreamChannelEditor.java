/*
 * A Swing form that edits a StreamChannelConfig. createComponents builds the widgets, and
 * layoutComponents places them according to the inbound and outbound serialization flags.
 * readChannelState fills the widgets from the config, and writeChannelState writes them back.
 * Toggling the server checkbox switches which connection config class the address panel offers. In
 * both directions a zero reply wait forces the synchronous flag off.
 */
package orchestra.stream.config;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.stream.SerializerConfigComponent2;
import emds.util.JTimingPanel;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JEnvironmentPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import orchestra.stream.connections.StreamClientConnectionConfig;
import orchestra.stream.connections.StreamConnectionConfig;
import orchestra.stream.connections.StreamServerConnectionConfig;

public class StreamChannelEditor extends FormChannelEditor implements ActionListener {

   private JCheckBox isServer;
   private JCheckBox isSynchronous;
   private JTimingPanel waitForResponsePanel;

   protected JEnvironmentPanel<StreamConnectionConfig> addressPanel;

   private SerializerConfigComponent2 outboundConfigComponent;
   private SerializerConfigComponent2 inboundConfigComponent;

   /**
    * Transient flags that subclass constructors set before layout; setting inbound to false also
    * hides the whole reply-wait section.
    */
   protected transient boolean inboundSerEnabled = true;
   protected transient boolean outboundSerEnabled = true;

   @Override
   protected void layoutComponents() {
       super.layoutComponents();
       appendComponent("Server Mode", isServer);
       appendComponent("Endpoint Configuration", addressPanel);
       appendSeparator("Serialization/Deserialization");
       if (outboundSerEnabled)
           appendComponent(LocalizedStringRepository.get("description.serialization"), outboundConfigComponent);
       if (inboundSerEnabled)
           appendComponent(LocalizedStringRepository.get("description.deserializer"), inboundConfigComponent);
       // The wait and synchronous controls appear only together with the deserializer.
       if (inboundSerEnabled) {
           appendSeparator("Wait for replies");
           appendComponent(LocalizedStringRepository.get("description.wait_timeout"), waitForResponsePanel);
           appendComponent(LocalizedStringRepository.get("description.synchronous_response"), isSynchronous);
       }
   }

   @Override
   protected void createComponents() {
       super.createComponents();
       addressPanel = new JEnvironmentPanel<StreamConnectionConfig>(StreamConnectionConfig.class);
       // Defaults the address panel to client connection configs; it needs addressPanel, so it
       // must follow that panel's creation.
       setServer(false);

       isSynchronous = new JCheckBox();

       isServer = new JCheckBox();
       // The editor is its own listener, so a click on the checkbox reaches actionPerformed and
       // switches the offered class.
       isServer.addActionListener(this);
       
       outboundConfigComponent = new SerializerConfigComponent2(SerializerMode.OUTGOING,null);
       inboundConfigComponent = new SerializerConfigComponent2(SerializerMode.INGOING,null);
       waitForResponsePanel = new JTimingPanel();

   }

   @Override
   protected void readChannelState(boolean onInit) {
       super.readChannelState(onInit);
       StreamChannelConfig channelConfig = (StreamChannelConfig) channel;
       // Both branches initialize the panel and then set the served class, so the selection below
       // is made after the right class is chosen.
       if (channelConfig.isServer()){
           isServer.setSelected(true);
           addressPanel.initialize(scenario);
           setServer(true);
       }else{
           isServer.setSelected(false);
           addressPanel.initialize(scenario);
           setServer(false);
       }
       addressPanel.selectByReference(channelConfig.getStreamConfig());
       outboundConfigComponent.initialize(scenario);
       outboundConfigComponent.setConfig(channelConfig.getSerializationConfig(SerializerMode.OUTGOING),
            channelConfig.getStreamSteps(SerializerMode.OUTGOING)

       );

       inboundConfigComponent.initialize(scenario);
       inboundConfigComponent.setConfig(channelConfig.getSerializationConfig(SerializerMode.INGOING),
            channelConfig.getStreamSteps(SerializerMode.INGOING)

       );

       waitForResponsePanel.setDuration(channelConfig.getWaitForResponse(),1);
       // A zero wait always shows synchronous unchecked, whatever flag is stored.
       if (waitForResponsePanel.getDuration().getMillis()==0) {
           isSynchronous.setSelected(false);
       }
       else {
           isSynchronous.setSelected(channelConfig.isSynchronous());
       }

   }

   @Override
   protected void writeChannelState() throws EpiBaseException  {
       super.writeChannelState();
       StreamChannelConfig channelConfig = (StreamChannelConfig) channel;

       channelConfig.setServer(isServer.isSelected());
       channelConfig.setStreamConfig(addressPanel.getSelectedReference());
       // Both serializer configs are always written, even when a component is hidden; hidden ones
       // keep the values loaded in readChannelState.
       channelConfig.setSerializationConfig(outboundConfigComponent.getConfig(), SerializerMode.OUTGOING);
       channelConfig.setStreamSteps(outboundConfigComponent.getFilterSteps(), SerializerMode.OUTGOING);

       channelConfig.setSerializationConfig(inboundConfigComponent.getConfig(), SerializerMode.INGOING);
       channelConfig.setStreamSteps(inboundConfigComponent.getFilterSteps(), SerializerMode.INGOING);
       channelConfig.setWaitForResponse(waitForResponsePanel.getDuration());
       // Example: a 0 ms wait with the synchronous box checked is saved as not synchronous.
       if (waitForResponsePanel.getDuration().getMillis()==0) {
           channelConfig.setSynchronous(false);
       }else{
           channelConfig.setSynchronous(isSynchronous.isSelected());
       }

   }

   @Override
   public void actionPerformed(ActionEvent e){
       setServer(isServer.isSelected());
   }

   /**
    * true offers StreamServerConnectionConfig entries, false offers StreamClientConnectionConfig
    * entries.
    */
   protected void setServer(boolean server){
       if(server)
           addressPanel.setServedClass(StreamServerConnectionConfig.class);
       else
           addressPanel.setServedClass(StreamClientConnectionConfig.class);

   }

}
