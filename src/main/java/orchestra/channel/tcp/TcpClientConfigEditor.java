/*
 * Wizard page that edits a TcpClientSocketConfig: reconnect attempts, reconnect delay and framing,
 * while a separate TCPIPPanelDescriptor for the address is initialised, activated and deactivated
 * alongside it. init must run before the panel is built or activated, because it sets protoConfig
 * and creates the framing sub-panel. onActivate copies the config into the widgets, onDeactivate
 * writes them back into that same config object, and checkInputFields validates them. getEntry
 * builds a separate config from the current widget values without touching protoConfig.
 */
package orchestra.channel.tcp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.epi.impl.landscapedirectory.tcp.TCPIPPanelDescriptor;
import emds.util.JTimingPanel;
import emds.util.swing.JDefaultExtField;

import java.awt.Component;

import orchestra.stream.framing.FramingConfig;
import orchestra.stream.framing.FramingPanelDescriptor;

public class TcpClientConfigEditor extends EntryPanelDescriptor {
    
	/**
	 * Free-text field, so its content is parsed as an int wherever it is read.
	 */
	private JDefaultExtField reconnectAttemptsPanel;
    private JTimingPanel reconnectAfterPanel;
    private TCPIPPanelDescriptor addressConfig;
    /**
     * Config being edited; set by init and written back by onDeactivate.
     */
    private TcpClientSocketConfig protoConfig;
    /**
     * Its concrete type is chosen in init from the class the framing config names.
     */
    private FramingPanelDescriptor framingPanelDescriptor; 
    
    public TcpClientConfigEditor(){
        super("TcpClientConfigEditor");
        createComponents();
    }
    
    /**
     * The framing panel is not created here because its class is only known once init has the
     * config.
     */
    protected void createComponents() {
        reconnectAfterPanel = new JTimingPanel();
        reconnectAttemptsPanel = new JDefaultExtField(5, "0");
        addressConfig = new TCPIPPanelDescriptor("TcpClientConfigEditor.Address");
    }
    
    public String getTitle() {
        return "Active Stream Client";
    }
    
    public String getTaskDescription() {
        return "Configure re-connect properties";
    }
    
    @Override
    public Component getPanelComponent() {
        FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow",""); 
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append("Reconnection Attempts", reconnectAttemptsPanel);
        builder.append("Reconnection Delay", reconnectAfterPanel);
        // Only the framing sub-panel is embedded; the address descriptor is not appended to this
        // form.
        builder.append("Framing", framingPanelDescriptor.getPanelComponent());
        return builder.getPanel();
    }

    @Override
    public void onActivate() {
        reconnectAttemptsPanel.setText(""+protoConfig.getReconnectAttempts());
        reconnectAfterPanel.setDuration(protoConfig.getReconnectAfter());
        addressConfig.onActivate();
        framingPanelDescriptor.onActivate();
    } 



    @Override
    public void onDeactivate() {
        addressConfig.onDeactivate();
        protoConfig.setReconnectAfter(reconnectAfterPanel.getDuration());
        // A non-numeric attempts value is stored as -1 instead of blocking the page change.
        try {
            protoConfig.setReconnectAttempts(Integer.parseInt(reconnectAttemptsPanel.getText()));
        } catch (NumberFormatException nfe){
            protoConfig.setReconnectAttempts(-1);
        }
        framingPanelDescriptor.onDeactivate();
        // The framing config is read only after the framing panel's onDeactivate has run.
        protoConfig.setFramingConfig(framingPanelDescriptor.getConfig());
    }
    
    
    @Override
    public boolean checkInputFields(){
        // check (re)connection attempts
        try {
            // Only checks that the text parses as an int, so negative values pass.
            Integer.parseInt(reconnectAttemptsPanel.getText());
        }  catch (NumberFormatException nfe){
            String msg = "Invalid value for reconnection attempts: " 
                + reconnectAttemptsPanel.getText() + ": needs to be a number.";
            showError("configure connection", "validate frame characters", msg);
            return false;
        }
        // check framing values
        String msg = framingPanelDescriptor.getConfig().validate();
        if (msg != null){
            showError("configure connection", "validate frame characters", msg);
            return false;
        }
        // The superclass checks run only when both own checks pass.
        return super.checkInputFields(); 
        
    }

    
    
    /**
     * Links this page after prev in the wizard chain and binds it to entry, which must be a
     * TcpClientSocketConfig or the cast fails.
     */
    public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario) {
        setPrev(prev);
        if (prev != null)
            prev.setNext(this);
        protoConfig = (TcpClientSocketConfig) entry;
        addressConfig.init(this, protoConfig.getTcpConfig(), scenario);
        
        //Extract existing framing descriptor
        FramingConfig framingConfig = protoConfig.getFramingConfig();
        Class<? extends FramingPanelDescriptor> framePanelCls = framingConfig.getPanelDescriptorClass();
        try {
            // Reflective no-arg construction; on any failure the stack trace is printed and
            // framingPanelDescriptor keeps its previous value.
            framingPanelDescriptor = framePanelCls.newInstance();
            framingPanelDescriptor.init(framingConfig);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }




    public boolean areCredentialsRequired() {
        return protoConfig.isAuthenticateUser();
    }



    @Override
    public TcpClientSocketConfig getEntry() {
        // Placeholder scenario "x" and ID 0: this entry only carries the current settings for a
        // test.
        TcpClientSocketConfig entry = new TcpClientSocketConfig("x",0);
        try {
            // Address values come from the address panel's own entry; if copying fails the error
            // is logged and null is returned.
            addressConfig.getEntry().copyState(entry.getTcpConfig());
        } catch (EpiBaseException eb){
            logger.error("Failed to create an entry to test");
            return null;
        }
        entry.setEntryTypeName(protoConfig.getEntryTypeName());
        entry.setReconnectAfter(reconnectAfterPanel.getDuration());
        
        try {
            entry.setReconnectAttempts(Integer.parseInt(reconnectAttemptsPanel.getText()));
        } catch (NumberFormatException nfe){
            logger.error("Invalid value for reconnection attempts: " + reconnectAttemptsPanel.getText()+  ": needs to be a number.");
            // Same -1 fallback as onDeactivate for a non-numeric attempts value.
            entry.setReconnectAttempts(-1);
        }
        FramingConfig framingConfig = framingPanelDescriptor.getConfig();
        entry.setFramingConfig(framingConfig);
        return entry;
    }
    
    public boolean isTestable() {
        return true;
    }
}
