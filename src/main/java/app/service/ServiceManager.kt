/*
 * Declares an abstract registry that maps names to Binder objects and exposes one shared instance
 * through default. That instance is created on first access by loading a class by name and calling
 * its static getDefault().
 */
package app.service

import app.service.binder.Binder

abstract class ServiceManager {

    // Binder management
    abstract fun find(name: String): Binder?
    abstract fun store(name: String, service: Binder)
    abstract fun delete(service: Binder)
    abstract fun contains(name: String): Boolean
    abstract fun keyOf(service: Binder): String
    abstract fun names(): MutableList<String>

    companion object {
        // SYNCHRONIZED lets only one thread run the factory. If the factory throws, the value
        // stays unset and the next access tries again.
        private val instance: ServiceManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DefaultServiceFactory)

        @JvmStatic
        val default: ServiceManager
            get() = instance

        // Loads the implementation reflectively through its static getDefault()
        private object DefaultServiceFactory : Function0<ServiceManager> {
            override fun invoke(): ServiceManager {
                val clazz = Class.forName("tiny.root.rt.impl.RtServiceManagerImpl")
                val m = clazz.getMethod("getDefault")
                m.isAccessible = true
                // The static method is invoked with a null receiver. A result that is not a
                // ServiceManager throws ClassCastException.
                return m.invoke(null) as ServiceManager
            }
        }
    }
}
