package orchestra.stream.framing;

import emds.epi.graph.dialogs.LinkedPanelDescriptor;

/**
 * Base class for the description of dialog pane for the configuration of a
 * concrete stream framing algorithm which can be used optionally within a stream connection.
 */
public abstract class FramingPanelDescriptor extends LinkedPanelDescriptor {
 
    /**
     * Both panels here pass the id "FramingConfigPanel". Their getConfig builds a fresh bean from
     * the fields instead of returning the one given to init.
     */
    public FramingPanelDescriptor (String myId) {
        super (myId);
    }

    /**
     * Called before startup of the dialog with a copy of the bean to be edited.
     * 
     * @param config The copy of the bean to be edited.
     */
    public abstract void init (FramingConfig config);
    
    /**
     * Called after finish of the dialog to integrate config changes with the
     * original bean.
     * 
     * @return The bean holding the changed values.
     */
    public abstract FramingConfig getConfig ();

}
