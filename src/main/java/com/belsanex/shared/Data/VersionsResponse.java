/*
 * Service response with version, platform and package details plus text and HTML messages.
 */
package com.belsanex.shared.Data;

public class VersionsResponse extends ServiceResponse
{
	public String Version;
	public int VersionCode;
	public String FriendlyName;
	public String Sport;
	public String Platform;
	public String PackageName;
	public String LinkUrl;
	public String TextMessage;
	public String HtmlMessage;
}
