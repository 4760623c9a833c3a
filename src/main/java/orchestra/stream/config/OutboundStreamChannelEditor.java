/*
 * Channel editor variant that hides the deserializer and reply-wait settings.
 */
package orchestra.stream.config;

public class OutboundStreamChannelEditor extends StreamChannelEditor{

    public OutboundStreamChannelEditor() {
        inboundSerEnabled = false;
    }
}
