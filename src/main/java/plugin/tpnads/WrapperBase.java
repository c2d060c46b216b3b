/*
 * Lets one network module be assembled from several groups, each appending its functions to a
 * single shared list.
 */
package plugin.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * A group of Lua functions that a network adds to its module. discardReferences drops the Lua
 * callbacks the group holds.
 */
public interface WrapperBase {
    void addFunctions(ArrayList<NamedJavaFunction> functions);

    void discardReferences();
}
