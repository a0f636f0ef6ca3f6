package engine;

/**
 * Stand-in only: reads the state that the engine stand-in (stubs/engine/btr.c) keeps, as
 * "initialised=1 gl=1 paused=0 killed=0 adFree=0 flames=0 ticks=3 touches=1 accels=0".
 * The library is loaded by BTRLib; construct a BTRLib before calling these.
 */
public final class EngineState
{
	public static native String state();
	public static native void reset();
}
