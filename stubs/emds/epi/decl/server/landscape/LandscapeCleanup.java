// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.landscape;

/** A connection factory that the host releases when it drops it. */
public interface LandscapeCleanup {
	void releaseAll();
}
