/*
 * Wizard page that edits a TcpServerSocketConfig: the reuse-address socket option and the framing,
 * while a TCPIPEndpointsPanelDescriptor for the endpoints is initialised, activated and
 * deactivated alongside it. init must run before the panel is built or activated, since it sets
 * protoConfig and creates the framing sub-panel from the class the framing config names.
 * onActivate loads the widgets from the config, onDeactivate writes them back, and getEntry builds
 * a separate config from the current values.
 */
package orchestra.channel.tcp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.epi.impl.landscapedirectory.tcp.TCPIPEndpointsPanelDescriptor;

import java.awt.Component;

import javax.swing.JCheckBox;

import orchestra.stream.framing.FramingConfig;
import orchestra.stream.framing.FramingPanelDescriptor;

public class TcpServerConfigEditor extends EntryPanelDescriptor {

    /**
     * Starts selected and is overwritten from the config on each activation.
     */
    private JCheckBox reuseAddress;
    private TCPIPEndpointsPanelDescriptor addressConfig;
    private TcpServerSocketConfig protoConfig;
    /**
     * Created reflectively in init; null until then.
     */
    private FramingPanelDescriptor framingPanelDescriptor; 
    
    public TcpServerConfigEditor(){
        super("TcpServerConfigEditor");
        createComponents();
    }
    
    protected void createComponents() {
        reuseAddress = new JCheckBox();
        reuseAddress.setSelected(true);
        addressConfig = new TCPIPEndpointsPanelDescriptor("TcpServerConfigEditor.Address");
    }
    
    public String getTitle() {
        return "Passive Stream Server";
    }
    
    public String getTaskDescription() {
        return "Configure re-connect properties";
    }
    
    @Override
    public Component getPanelComponent() {
        FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow",""); 
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append("Socket Option \"Reuse Address\"", reuseAddress);
        // The endpoints descriptor is not appended here; only the checkbox and the framing
        // sub-panel are.
        builder.append("Framing", framingPanelDescriptor.getPanelComponent());
        return builder.getPanel();
    }

    @Override
    public void onActivate() {
        reuseAddress.setSelected(protoConfig.isReuseAddress());
        addressConfig.onActivate();
        framingPanelDescriptor.onActivate();
    } 



    @Override
    public void onDeactivate() {
        addressConfig.onDeactivate();
        protoConfig.setReuseAddress(reuseAddress.isSelected());
        framingPanelDescriptor.onDeactivate();
        // The framing config is taken from the panel after its onDeactivate and stored on the
        // edited config.
        protoConfig.setFramingConfig(framingPanelDescriptor.getConfig());
    }
    
    
    @Override
    public boolean checkInputFields(){
        // Only framing is validated here; a null result means the framing config passed.
        String msg = framingPanelDescriptor.getConfig().validate();
        if (msg != null){
            showError("configure endpoint", "validate frame characters", msg);
            return false;
        }
        return super.checkInputFields(); 
        
    }

    
    
    /**
     * Chains this page after prev and binds it to entry, which must be a TcpServerSocketConfig or
     * the cast fails.
     */
    public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario) {
        setPrev(prev);
        if (prev != null)
            prev.setNext(this);
        protoConfig = (TcpServerSocketConfig) entry;
        addressConfig.init(this, protoConfig.getTcpConfig(), scenario);
        
        //Extract existing framing descriptor
        FramingConfig framingConfig = protoConfig.getFramingConfig();
        Class<? extends FramingPanelDescriptor> framePanelCls = framingConfig.getPanelDescriptorClass();
        try {
            // On any reflection or init failure the stack trace is printed and
            // framingPanelDescriptor keeps its previous value.
            framingPanelDescriptor = framePanelCls.newInstance();
            framingPanelDescriptor.init(framingConfig);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }




    public boolean areCredentialsRequired() {
        return protoConfig.isAuthenticated();
    }



    @Override
    public TcpServerSocketConfig getEntry() {
        // Placeholder scenario "x" and ID 0; endpoint values come from the endpoints panel, and a
        // failed copy is logged and yields null.
        TcpServerSocketConfig entry = new TcpServerSocketConfig("x",0);
        try {
            addressConfig.getEntry().copyState(entry.getTcpConfig());
        } catch (EpiBaseException eb){
            logger.error("Failed to create an entry to test");
            return null;
        }
        // The entry type name is taken from the edited config so the test entry has the same type.
        entry.setEntryTypeName(protoConfig.getEntryTypeName());
        entry.setReuseAddress(reuseAddress.isSelected());
        
        FramingConfig framingConfig = framingPanelDescriptor.getConfig();
        entry.setFramingConfig(framingConfig);
        return entry;
    }
    
    public boolean isTestable() {
        return true;
    }
}
