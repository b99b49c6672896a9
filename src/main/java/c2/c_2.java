package c2;

/**
 * Adds no members of its own; it only carries a_2 under this name.
 */
public interface c_2<R> extends a_2<R> {}
