package orchestra.stream.framing;

import ch.dradetix.stream.api.InputStreamFraming;
import ch.dradetix.stream.api.OutputStreamFraming;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for the creation of framing abstraction, for both
 * input and output streams.
 * 
 * Include a default no-arg (parameterless) constructor!
 * (I.e. omit any constructor or add an empty parameterless one.)
 */
public abstract class FramingConnectionFactory {
    
    /**
     * Called right after instantiation with an instance of the inheriting config bean. 
     * 
     * @param config Concrete configuration bean given to this instance.
     */
    public abstract void init (FramingConfig config);

    /**
     * For creation of the output channel
     */
    public abstract OutputStreamFraming getOutputFraming () throws IOException;
    
    /**
     * For creation of the input channel and connection type
     */
    public abstract InputStreamFraming getInputFraming (InputStream forStream) throws IOException;
}
