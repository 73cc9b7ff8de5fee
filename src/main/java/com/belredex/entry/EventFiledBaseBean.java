/*
 * A named registration field option with selected and required flags.
 */
package com.belredex.entry;

import java.io.Serializable;

public class EventFiledBaseBean implements Serializable {
    public String Name;
    public boolean IsSelect;
    public boolean IsMust;

    /**
     * Equality rests on Name alone; a null Name throws when compared with another bean, and other
     * types fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof EventFiledBaseBean) {
            EventFiledBaseBean temp = (EventFiledBaseBean) o;
            return Name.equals(temp.Name);
        }
        return super.equals(o);
    }
}
