/*
 * Checks how BlockListMatch turns its inputs into a BlockAction, an AdStateResult and a block
 * reason. A match built with the rule "1.4#1" and true blocks with the force-close reason. One
 * built with "0.9" and false only reports and carries no reason. A non-match verifies.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockListMatchTest {

    @Test
    public void aBlockingRuleBlocksTheCreativeAndCarriesItsReason() {
        BlockListMatch match = new BlockListMatch(true, "https://ads.example.test/c.js", "ads.example.test", "1.4#1", true);

        assertEquals(BlockAction.BLOCK_AND_SEND, match.getStatus());
        assertEquals(AdStateResult.BLOCKED, match.getStateResult());
        assertEquals(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD, match.getBlockReason());
        // Passing true to resolveStatus yields REPORT_AND_SEND for the same match whose getStatus
        // is BLOCK_AND_SEND.
        assertEquals(BlockAction.REPORT_AND_SEND, match.resolveStatus(true));
    }

    @Test
    public void aReportRuleOrNoMatchDoesNotBlock() {
        BlockListMatch report = new BlockListMatch(true, "https://ads.example.test/c.js", "ads.example.test", "0.9", false);
        assertEquals(BlockAction.REPORT_ONLY, report.getStatus());
        assertEquals(AdStateResult.REPORTED, report.getStateResult());
        assertNull(report.getBlockReason());

        // The one-argument form carries no URL, domain or rule. With false, both the status and
        // the state are VERIFIED.
        BlockListMatch none = new BlockListMatch(false);
        assertEquals(BlockAction.VERIFIED, none.getStatus());
        assertEquals(AdStateResult.VERIFIED, none.getStateResult());
    }
}
