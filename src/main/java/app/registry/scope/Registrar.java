/*
 * Joins binding and resolving into the single type that Container implements and wraps.
 */
package app.registry.scope;

public interface Registrar extends FactoryRegistrar, Resolver {

}
