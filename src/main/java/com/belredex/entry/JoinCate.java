/*
 * Serializable join category: id, display name and its JoinField list.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.List;

public class JoinCate implements Serializable {
	public long CateId;
	public String DisplayName;

	public List<JoinField> JoinFields;

}
