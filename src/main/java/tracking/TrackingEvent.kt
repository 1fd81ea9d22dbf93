package tracking

/**
 * One tracked analytics event, as handed back by the tracking calls.
 */
class TrackingEvent
