// Stand-in for the Bukkit API's ChatColor: the colours the plug-in uses, each written as '§' and its code.
package org.bukkit;

public enum ChatColor
{
    DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), AQUA('b'), RED('c');

    private final char code;

    ChatColor(char code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "\u00a7" + code;
    }
}
