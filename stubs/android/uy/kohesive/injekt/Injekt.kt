// Stand-in for Injekt's injectLazy: the app keeps one registry (app.registry), so the lookup goes there.
package uy.kohesive.injekt

import app.registry.AppHolder

/** The registry's T, looked up on first use. */
inline fun <reified T : Any> injectLazy(): Lazy<T> = lazy { AppHolder.getRegistry().resolve<T>(T::class.java) }
