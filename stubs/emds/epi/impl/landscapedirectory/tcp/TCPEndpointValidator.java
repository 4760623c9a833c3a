// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.landscapedirectory.tcp;

/** Checks host and port of a TCP endpoint. */
public class TCPEndpointValidator extends TCPIPValidator {
}
