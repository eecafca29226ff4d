/*
 * Exposes the bootstrap service as the app's one listed dependency.
 */
package bootstrap

interface AppDependencies {

    fun bootstrapService(): BootstrapService
}
