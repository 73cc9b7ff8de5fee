/*
 * Named EventUser result group; sumCount is stored, not computed from lsResult.
 */
package com.belredex.entry;

import java.util.List;

public class JoinAndType {
	public String typeName;
	public String ids;
	public int sumCount;
	public List<EventUser> lsResult;
}
