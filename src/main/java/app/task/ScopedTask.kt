package app.task

/**
 * XXX暂时可以狭义的理解为协程代码
 */
interface ScopedTask {
    /**
     * 协程task
     */
    suspend fun execute(owner: Any?): Result<Unit>

    /**
     * 取消协程task
     */
    fun cancel(owner: Any?)
}
