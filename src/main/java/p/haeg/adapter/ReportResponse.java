package p.haeg.adapter;

/**
 * Answer to a report POST; its body is not read.
 */
public class ReportResponse {
}
