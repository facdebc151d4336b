// Stand-in for the IPC framework's annotation naming the interface an implementation serves.
package tv.athena.ipc.api.annotation

annotation class ClassId(val value: String)
