// Stand-in for the Criteo publisher SDK's LogMessage (the Criteo SDK is not served here): one log
// line's text.
package com.criteo.publisher.logging

class LogMessage(val message: String)
