package reactive

/**
 * The untyped RxJava stream the cast start-up retry works on.
 */
typealias TaskRunner = io.reactivex.Observable<Any?>
