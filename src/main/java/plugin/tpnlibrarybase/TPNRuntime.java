package plugin.tpnlibrarybase;

/**
 * The engine's Lua runtime, handed in by the engine.
 */
public interface TPNRuntime {
}
