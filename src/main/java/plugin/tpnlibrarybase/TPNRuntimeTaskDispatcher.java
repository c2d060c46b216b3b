/*
 * Until one is set, dispatchTask logs an error under the TPLibrary tag and the task is not kept.
 */
package plugin.tpnlibrarybase;

/**
 * Hands tasks to the engine's runtime. The engine sets it through setRuntimeTaskDispatcher.
 */
public interface TPNRuntimeTaskDispatcher {
    void send(TPNRuntimeTask task);
}
