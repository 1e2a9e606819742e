// Stands in for JNLua's LuaState (com.naef.jnlua), the Lua binding of the Corona runtime. The Lua
// work is handed on to LuaJ: each Java function call gets its own stack frame holding its
// arguments (index 1 the first, negative indexes count from the top), and require "plugin.x"
// creates plugin.x.LuaLoader and calls its invoke with the module name as argument 1.
package com.naef.jnlua;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private final Deque<List<LuaValue>> frames = new ArrayDeque<List<LuaValue>>();

	public LuaState() {
		frames.push(new ArrayList<LuaValue>());
		// Searched before LuaJ's own searchers: a Java plugin package answers with its LuaLoader.
		globals.get("package").get("searchers").checktable().insert(1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> c = Class.forName(name.checkjstring() + ".LuaLoader", true, LuaState.class.getClassLoader());
					return function((JavaFunction) c.getDeclaredConstructor().newInstance());
				} catch (ClassNotFoundException e) {
					return valueOf("\n\tno class '" + name + ".LuaLoader'");
				} catch (ReflectiveOperationException e) {
					throw new LuaError(e);
				}
			}
		});
	}

	private LuaFunction function(final JavaFunction f) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				List<LuaValue> frame = new ArrayList<LuaValue>();
				for (int i = 1; i <= args.narg(); i++) frame.add(args.arg(i));
				frames.push(frame);
				try {
					int n = f.invoke(LuaState.this);
					return varargsOf(frame.subList(frame.size() - n, frame.size()).toArray(new LuaValue[n]));
				} finally {
					frames.pop();
				}
			}
		};
	}

	private List<LuaValue> stack() {
		return frames.peek();
	}

	private int absolute(int index) {
		return index < 0 && index != REGISTRYINDEX ? stack().size() + index + 1 : index;
	}

	private LuaValue value(int index) {
		if (index == REGISTRYINDEX) return registry;
		int i = absolute(index);
		return i >= 1 && i <= stack().size() ? stack().get(i - 1) : LuaValue.NONE;
	}

	private void push(LuaValue v) {
		stack().add(v);
	}

	private LuaValue popValue() {
		return stack().remove(stack().size() - 1);
	}

	public void load(String chunk, String chunkName) {
		push(globals.load(chunk, chunkName));
	}

	/**
	 * A Lua error leaves this stub as LuaJ's LuaError, where JNLua's call throws a
	 * LuaRuntimeException.
	 */
	public void call(int argCount, int returnCount) {
		LuaValue[] args = new LuaValue[argCount];
		for (int i = argCount - 1; i >= 0; i--) args[i] = popValue();
		Varargs results = popValue().invoke(args);
		int n = returnCount < 0 ? results.narg() : returnCount;
		for (int i = 1; i <= n; i++) push(results.arg(i));
	}

	/**
	 * Only package.loaded gets the module table in this stub; JNLua's register, like
	 * luaL_register, also sets a global named moduleName to it.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue loaded = globals.get("package").get("loaded");
		LuaValue module = loaded.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			loaded.set(moduleName, module);
		}
		for (NamedJavaFunction f : functions) module.set(f.getName(), function(f));
		push(module);
	}

	public void unref(int index, int reference) {
		if (reference >= 0) value(index).rawset(reference, LuaValue.NIL);
	}

	public LuaType type(int index) {
		LuaValue v = value(index);
		return v == LuaValue.NONE ? null : LuaType.values()[v.type()];
	}

	public boolean isBoolean(int index) {
		return value(index).isboolean();
	}

	public boolean isNumber(int index) {
		return value(index).isnumber();
	}

	public double toNumber(int index) {
		return value(index).todouble();
	}

	public String toString(int index) {
		LuaValue v = value(index);
		return v.isstring() ? v.tojstring() : null;
	}

	public boolean checkBoolean(int index) {
		return value(index).checkboolean();
	}

	public double checkNumber(int index) {
		return value(index).checkdouble();
	}

	public int checkInteger(int index) {
		return value(index).checkint();
	}

	public String checkString(int index) {
		return value(index).checkjstring();
	}

	public String checkString(int index, String defaultValue) {
		return value(index).isnil() ? defaultValue : checkString(index);
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushString(String s) {
		push(LuaValue.valueOf(s));
	}

	public void pushValue(int index) {
		push(value(index));
	}

	public void pushJavaFunction(JavaFunction f) {
		push(function(f));
	}

	public void newTable() {
		push(new LuaTable());
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = value(index);
		table.set(key, popValue());
	}

	public boolean next(int index) {
		LuaValue table = value(index);
		Varargs pair = table.next(popValue());
		if (pair.arg1().isnil()) return false;
		push(pair.arg1());
		push(pair.arg(2));
		return true;
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) popValue();
	}
}
