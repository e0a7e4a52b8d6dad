package com.prirera.interact

import android.annotation.SuppressLint
import android.content.Context
import com.prirera.interact.exceptions.ServiceLocatorException

/**
 * @brief Service Locator
 *
 * Usage:
 *
 *   // Retrieve an implementation registered for the interface
 *   val logger = ServiceLocator.Instance.require(ILogger::class.java)
 *
 *   // ... or ..
 *   ServiceLocator.Instance.getService(ILogger::class.java)
 */
class ServiceLocator(private val context: Context) {
  /**
   * @brief lazily create the requested service
   * @return the requested Service or null if no match found
   */
  fun <T> getService(clazz: Class<T>): T? {
    // Services are keyed by the fully qualified class name. Pass the same interface class that was
    // given to register or registerInstance.
    val name = clazz.name
    @Suppress("UNCHECKED_CAST")
    return createService(name, context) as? T
  }

  fun <T> require(serviceClass: Class<T>): T {
    // Unlike getService, a missing registration throws here. Construction failures still surface
    // as IllegalArgumentException from createService.
    return getService(serviceClass) ?: throw ServiceLocatorException(
      "Concrete implementation of $serviceClass not found"
    )
  }

  @Throws(ServiceLocatorException::class)
  fun register(implementationClass: Class<*>, interfaceClass: Class<*>) {
    synchronized(lock) {
      val key = interfaceClass.name

      // Each interface name can be bound only once, to either a class or an instance. A second
      // binding throws instead of replacing the first.
      ensureKeyAvailable(key).run {
        implementationsMap[key] = implementationClass
      }
    }
  }

  @Throws(ServiceLocatorException::class)
  fun registerInstance(implementation: Any, interfaceClass: Class<*>) {
    synchronized(lock) {
      val key = interfaceClass.name

      ensureKeyAvailable(key).run {
        serviceMap[key] = implementation
      }
    }
  }

  @Throws(ServiceLocatorException::class)
  private fun ensureKeyAvailable(key: String) {
    synchronized(lock) {
      if (implementationsMap.containsKey(key) || serviceMap.containsKey(key)) {
        throw ServiceLocatorException("ServiceLocator key '$key' already exists")
      }
    }
  }

  /**
   * Each key is created at most once and then cached. The lookup and the creation run under the
   * lock, so concurrent callers receive the same instance.
   */
  private fun createService(key: String, context: Context): Any? = synchronized(lock) {
    // first check if a service has been registered already
    serviceMap[key]?.let { return it }

    return try {
      // ensure it's registered before attempting to create it
      if (implementationsMap.containsKey(key)) {
        val clazz = implementationsMap[key]
        // A constructor taking a single Context is preferred and receives the stored application
        // context. Otherwise the no-argument constructor is used.
        val serviceInstance = try {
          // If the service needs a context it should declare it in the constructor
          clazz!!.getConstructor(Context::class.java).newInstance(context)
        } catch (e: NoSuchMethodException) {
          // there is not c'tor with a Context as a unique parameter
          clazz!!.getConstructor().newInstance() // we go with default one
        }
        serviceMap[key] = serviceInstance
        serviceInstance
      } else {
        null
      }
    } catch (e: Exception) {
      // Any reflection or constructor failure, including a missing no-argument constructor, is
      // rethrown with the key attached.
      throw IllegalArgumentException("Cannot initialize requested request: $key", e)
    }
  }

  // Contains service instances
  private val serviceMap = hashMapOf<String, Any>()

  // Contains service implementations' classes
  private val implementationsMap = hashMapOf<String, Class<*>>()

  companion object {
    @SuppressLint("StaticFieldLeak")
    lateinit var Instance: ServiceLocator

    @JvmStatic
    fun init(context: Context) {
      // Later calls are ignored, so the first initialisation wins. Only the application context is
      // kept, so no Activity is held.
      if (!::Instance.isInitialized) {
        Instance = ServiceLocator(context.applicationContext)
      }
    }

    // This single lock guards both maps for every ServiceLocator instance.
    private val lock = Any()
  }
}
