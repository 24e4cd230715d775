// Stand-in for the app's backend, for tests and local runs; not the real server.
// This file: the launcher. From the project root:  java ... backend.BackendMainKt [seedPath] [port] [--https]
// It starts StubBackend on 127.0.0.1, prints "backend listening at <baseUrl>" and runs until killed.
package backend

fun main(args: Array<String>) {
    val seed = args.firstOrNull { it.endsWith(".json") } ?: "stubs/backend/seed.json"
    val port = args.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
    val backend = StubBackend(seed).apply { logRequests = true }.start(port, https = "--https" in args)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("backend listening at ${backend.baseUrl}")
    backend.httpsBaseUrl?.let { println("backend https at $it") }
    Thread.currentThread().join()
}
