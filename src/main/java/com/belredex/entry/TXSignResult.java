package com.belredex.entry;

import java.util.List;

/**
 * Wraps an ApiResponse carrying a list of face candidates.
 */
public class TXSignResult {

    public ApiResponse<List<CandidatesBean>> body;
}
