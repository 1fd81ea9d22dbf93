/*
 * For each verifiable URL, looks up its host in the configured domains, then each shorter parent
 * in turn, and stops at the first one listed.
 */
package p.haeg.adapter

import android.net.Uri

/**
 * Checks an ad's URLs against the block list's domains (a domain and each of its parent domains,
 * mapped to the rule's version): every URL on a listed domain gives one [BlockListMatch].
 */
class RuleEvaluator {

    fun evaluate(values: Collection<String>): MutableSet<BlockListMatch> {
        val domains = AHConfig.blockListConfig.domains
        val matches = HashSet<BlockListMatch>()
        if (domains.length() == 0) return matches
        for (value in values) {
            if (!ClassChecker.isVerifiableUrl(value)) continue
            var host = Uri.parse(value).host ?: continue
            while (true) {
                val version = domains.optString(host)
                if (version.isNotEmpty()) {
                    matches.add(BlockListMatch(true, value, host, version, true))
                    break
                }
                val dot = host.indexOf('.')
                // The loop ends after a host with a single dot has been checked: for a.b.c.d it
                // tries a.b.c.d, b.c.d and c.d, never the single label d.
                if (dot < 0 || host.indexOf('.', dot + 1) < 0) break
                host = host.substring(dot + 1)
            }
        }
        return matches
    }
}
