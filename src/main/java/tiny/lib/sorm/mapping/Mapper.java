package tiny.lib.sorm.mapping;

/**
 * Marker interface for mappers.
 */
public interface Mapper<T> { }
