/*
 * Both actions are singletons, so a receiver can match them in a when over this sealed class
 * without an else branch.
 */
package app.pageactions

/**
 * What the favourites and recents pages are asked to do: [Reset] lays the lists out again (the
 * listing type changed), [Clear] reloads them (the user's selection changed).
 */
sealed class PageAction {
    object Reset : PageAction()

    object Clear : PageAction()
}
