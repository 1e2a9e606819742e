// Stands in for JNLua's LuaType (com.naef.jnlua): the Lua value types, in Lua's own order
// (the ordinal is the type number LuaJ reports).
package com.naef.jnlua;

public enum LuaType {
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
