package app.background

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import okhttp3.Dns

class AddressResolver(
    private val family: AddressFamilyPolicy,
    private val includeFallback: Boolean = false
) : Dns {
    private fun applyPolicy(addresses: List<InetAddress>) = when (family) {
        AddressFamilyPolicy.UnfilteredPolicy -> addresses
        AddressFamilyPolicy.Ipv6OnlyPolicy -> addresses.filterIsInstance<Inet6Address>()
        AddressFamilyPolicy.Ipv4OnlyPolicy -> addresses.filterIsInstance<Inet4Address>()
        // sortedWith is stable, so each family keeps its resolver order, e.g. [v4a, v6a, v4b]
        // becomes [v6a, v4a, v4b].
        AddressFamilyPolicy.Ipv6FirstPolicy -> addresses.sortedWith(Ipv6FirstComparator())
        AddressFamilyPolicy.Ipv4FirstPolicy -> addresses.sortedWith(Ipv4FirstComparator())
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val systemAddresses = Dns.SYSTEM.lookup(hostname)
        val primaryResults = applyPolicy(systemAddresses).toMutableList()
        // Empty for the unfiltered and sorting policies. Only the two "Only" policies can leave
        // addresses here.
        val removedResults = systemAddresses.minus(primaryResults)

        // With fallback, a family filter that removes everything returns the other family instead
        // of an empty list. For example, Ipv6OnlyPolicy on an IPv4-only host returns its IPv4
        // addresses.
        if (includeFallback && primaryResults.isEmpty()) primaryResults += removedResults

        return primaryResults
    }

    /**
     * true compares above false, so swapping the operands sorts IPv6 addresses ahead.
     */
    private class Ipv6FirstComparator : Comparator<InetAddress> {
        override fun compare(first: InetAddress, second: InetAddress) =
            ((second is Inet6Address) compareTo (first is Inet6Address))
    }

    private class Ipv4FirstComparator : Comparator<InetAddress> {
        override fun compare(first: InetAddress, second: InetAddress) =
            ((second is Inet4Address) compareTo (first is Inet4Address))
    }

    sealed class AddressFamilyPolicy {
        /** Do not apply any filtering to the addresses. */
        object UnfilteredPolicy : AddressFamilyPolicy()

        /** Restricts resolution to IPv4 addresses only. */
        object Ipv4OnlyPolicy : AddressFamilyPolicy()

        /** Restricts resolution to IPv6 addresses only. */
        object Ipv6OnlyPolicy : AddressFamilyPolicy()

        /** Prioritises resolution of IPv4 addresses and secondarily IPv6 addresses. */
        object Ipv4FirstPolicy : AddressFamilyPolicy()

        /** Prioritises resolution of IPv6 addresses and secondarily IPv4 addresses. */
        object Ipv6FirstPolicy : AddressFamilyPolicy()
    }
}
