// Stand-in for JNLua (see README): a Java function with the name a module table gives it.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
