// Stands in for JNLua's JavaFunction (com.naef.jnlua), the Lua binding of the Corona runtime:
// a Java function callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState luaState);
}
