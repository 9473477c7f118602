// Stand-in (stubs/) for an open report of the report service; it is also its prompting engine
// (IPromptEngine).
package com.dranetor.sdk.occa.report.reportsource;

public interface IReportSource {
}
