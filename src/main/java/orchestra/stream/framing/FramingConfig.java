/*
 * Defines what every framing config supplies: a copy, its factory and panel classes, and two forms
 * of validation.
 */
package orchestra.stream.framing;

import emds.epi.decl.validation.ValidationResult;

import orchestra.stream.connections.StreamConnectionConfig;

public interface FramingConfig {
	
	FramingConfig clone();
	
	Class<? extends FramingConnectionFactory> getFactoryClass();
	
    void validate (StreamConnectionConfig entryConfig, ValidationResult result);

    String validate();
    
    Class<? extends FramingPanelDescriptor> getPanelDescriptorClass();

}
