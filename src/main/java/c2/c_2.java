package c2;

import kotlin.reflect.KCallable;

/**
 * Adds no members of its own; it only carries KCallable under this name.
 */
public interface c_2<R> extends KCallable<R> {}
