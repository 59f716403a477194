package app.util

import java.lang.reflect.Method

abstract class SuppressedExceptionHelper {

  companion object {

    /** Throwable.addSuppressed(Throwable), or null when the runtime does not have it. */
    @JvmField
    val addSuppressedMethod : Method?

    init {
      // Looked up by reflection so this class loads on runtimes without addSuppressed; the field
      // is then null.
      val methods = Throwable::class.java.methods
      addSuppressedMethod = methods.firstOrNull {
        it.name == "addSuppressed"
          && it.parameterTypes.size == 1
          && it.parameterTypes[0] == Throwable::class.java
      }

      // getSuppressed is looked up as well; the result is not kept.
      methods.firstOrNull {
        it.name == "getSuppressed"
      }
    }
  }
}
