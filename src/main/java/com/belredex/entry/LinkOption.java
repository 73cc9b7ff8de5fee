package com.belredex.entry;

import java.util.List;

/**
 * Node in a tree of selectable options, where Children holds the next level.
 */
public class LinkOption
{
    public int Level;
    public String Name;
    public String Value;
    // 该选项是否被多次扫码选择
    public boolean IsSelected;
    // 是否有子选项
    public boolean IsContainChildren;
    public List<LinkOption> Children;

    /**
     * String conversion yields Value, not Name; a null Value returns null.
     */
    @Override
    public String toString()
    {
        return Value;
    }
}
