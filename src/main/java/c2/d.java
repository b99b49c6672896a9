package c2;

/**
 * Adds no members of its own; it only carries a_2 under this name.
 */
public interface d<V> extends a_2<V> {}
