package decorator

import api.ApiService

/** Wraps the backend client in a layer that adds to what its calls do. */
interface ServiceDecoratorFactory {

    fun decorate(service: ApiService): ApiService
}
