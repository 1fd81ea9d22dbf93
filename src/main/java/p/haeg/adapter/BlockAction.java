/*
 * The five actions a block-list match can yield, declared with VERIFIED first.
 */
package p.haeg.adapter;

/**
 * What a block-list match asks for: block or only report, each with or without sending the
 * report; or nothing, for a verified ad.
 */
public enum BlockAction {
    VERIFIED,
    BLOCK_AND_SEND,
    BLOCK_ONLY,
    REPORT_AND_SEND,
    REPORT_ONLY
}
