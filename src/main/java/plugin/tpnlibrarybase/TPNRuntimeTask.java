package plugin.tpnlibrarybase;

/**
 * Work to be run by the engine's runtime.
 */
public interface TPNRuntimeTask {
}
