package com.belredex.entry;

import java.io.Serializable;

/** A row of the local CodeLog table; SynCount -1 = not yet uploaded. */
public class CodeLog implements Serializable {
    public long Id;
    public long EventId;
    public long SpotId;
    public int SynCount;
    public String SignInCode;
    public String AddTime;
}
