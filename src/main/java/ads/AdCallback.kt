package ads

/**
 * Marks the object that the ads code calls back into (the application).
 */
interface AdCallback
