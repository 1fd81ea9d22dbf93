/*
 * Holds the result of checking an ad against a block list and turns it into a decision. A version
 * string starting with '0' means report and one starting with '1' means block, with needToSend
 * choosing the variants that also send. A "digits#number" segment in the version gives the
 * AdBlockReason. The full constructor parses the reason through setVersion, then computeState
 * stores the matching AdStateResult once. Later changes to version or to the public fields do not
 * update stateResult until computeState is called again.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockListMatch {

    /**
     * Boxed, yet every constructor passes through the full one, which unboxes it and so rejects
     * null.
     */
    public final Boolean match;
    public final String domain;
    public String version;
    public String bidderId;
    public Integer renderType;
    public final String originalUrl;
    public AdBlockReason blockReason;
    /**
     * Null only through the single-argument constructor. That constructor also leaves version
     * null, so resolveStatus returns before it unboxes this.
     */
    public final Boolean needToSend;
    public AdStateResult stateResult;

    public BlockListMatch(Boolean match) {
        this(match, null, null, null,
                null, null, null);
    }

    /**
     * The primitive needToSend is autoboxed into the full constructor.
     */
    public BlockListMatch(Boolean match, String originalUrl, String domain, String version, boolean needToSend) {
        this(match, originalUrl, domain, version,
                null, null, needToSend);
    }

    public BlockListMatch(Boolean match, String originalUrl, String domain, String version, String bidderId, boolean needToSend) {
        this(match, originalUrl, domain, version,
                bidderId, null, needToSend);
    }

    public BlockListMatch(Boolean match, String originalUrl, String domain, String version, String bidderId, Integer renderType, Boolean needToSend) {
        this.match = match;
        this.originalUrl = originalUrl;
        this.domain = domain;
        // setVersion ignores a null or empty string, which leaves version null and blockReason
        // unset.
        setVersion(version);
        this.bidderId = bidderId;
        this.renderType = renderType;
        this.needToSend = needToSend;
        // Fails fast on a null match
        match.booleanValue();
        computeState();
    }

    public BlockAction getStatus() {
        return resolveStatus(false);
    }

    /**
     * Example: match true, version "1.2#5", needToSend false gives BLOCK_ONLY, or REPORT_ONLY when
     * ignoreBlocking is set. ignoreBlocking only changes the '1' results, turning a block into a
     * report. A non-match, a missing version or any other first character gives VERIFIED.
     */
    public BlockAction resolveStatus(boolean ignoreBlocking) {
        if (match == null || !match || version == null || version.isEmpty()) {
            return BlockAction.VERIFIED;
        }

        char status = version.charAt(0);
        if (status == '0') {
            // Unboxes needToSend; this line is reached only with a true match and a non-empty
            // version.
            return needToSend ? BlockAction.REPORT_AND_SEND : BlockAction.REPORT_ONLY;
        } else if (status == '1') {
            if (needToSend) {
                return ignoreBlocking ? BlockAction.REPORT_AND_SEND : BlockAction.BLOCK_AND_SEND;
            } else {
                return ignoreBlocking ? BlockAction.REPORT_ONLY : BlockAction.BLOCK_ONLY;
            }
        }

        return BlockAction.VERIFIED;
    }


    public AdStateResult getStateResult() {
        return stateResult;
    }

    /**
     * Reverses the text character by character, so "a.bc" becomes "cb.a"; a null domain makes
     * StringBuilder throw.
     */
    public String getReversedDomain() {
        return new StringBuilder(domain).reverse().toString();
    }

    @Nullable
    public AdBlockReason getBlockReason() {
        return blockReason;
    }

    public boolean isMatch() {
        return match != null ? match : false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockListMatch that = (BlockListMatch) o;
        // needToSend and stateResult are left out, the same fields hashCode leaves out.
        return Objects.equals(match, that.match) && Objects.equals(domain, that.domain) && Objects.equals(version, that.version) && Objects.equals(bidderId, that.bidderId) && Objects.equals(renderType, that.renderType) && Objects.equals(originalUrl, that.originalUrl) && blockReason == that.blockReason;
    }

    /**
     * A non-match gives VERIFIED without calling resolveStatus. Otherwise BLOCK_* maps to BLOCKED,
     * REPORT_* maps to REPORTED, and anything else maps to VERIFIED.
     */
    public final void computeState() {
        if (!isMatch()) {
            stateResult = AdStateResult.VERIFIED;
        } else {
            switch (resolveStatus(false)) {
                case BLOCK_AND_SEND:
                case BLOCK_ONLY:
                    stateResult = AdStateResult.BLOCKED;
                    break;
                case REPORT_AND_SEND:
                case REPORT_ONLY:
                    stateResult = AdStateResult.REPORTED;
                    break;
                default:
                    stateResult = AdStateResult.VERIFIED;
            }
        }
    }

    public final void setVersion(@Nullable String version) {
        if (TextUtils.isEmpty(version)) return;
        this.version = version;
        parseBlockReason();
    }

    public final void parseBlockReason() {
        // Finds the first run of digits and dots followed by '#' and digits. For "3.1#7" the group
        // is "3.1#7" and the part after '#' is 7, which is passed to AdBlockReason.valueOf. With
        // no match, blockReason keeps its previous value; a number too large for an int makes
        // parseInt throw.
        Pattern pattern = Pattern.compile("([0-9]|\\.)+#\\d+");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            String versionAndReason = matcher.group(0);
            if (versionAndReason != null)
                blockReason = AdBlockReason.valueOf(Integer.parseInt(versionAndReason.split("#")[1]));
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return Objects.hash(match, domain, version, bidderId, renderType, originalUrl, blockReason);
    }

    @Override
    public String toString() {
        return "BLMatch{" +
                "match=" + match +
                ", bdmn='" + domain + '\'' +
                ", ver='" + version + '\'' +
                ", bcid='" + bidderId + '\'' +
                ", rdType=" + renderType +
                ", needToSend=" + needToSend +
                ", originalCheckedUrl='" + originalUrl + '\'' +
                ", reason=" + blockReason +
                '}';
    }
}
