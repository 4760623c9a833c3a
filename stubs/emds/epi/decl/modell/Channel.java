// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.modell;

/** A channel of a process scenario, as the designer stores it. */
public abstract class Channel {
}
