// Stands in for JNLua's NamedJavaFunction (com.naef.jnlua): a Java function with the name
// LuaState.register gives it in the module table.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
