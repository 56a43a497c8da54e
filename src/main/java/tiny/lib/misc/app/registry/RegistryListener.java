/*
 * Interface with no members, taken by ListenerRegistry.addListener.
 */
package tiny.lib.misc.app.registry;

public interface RegistryListener {

}
