// Stand-in for the engine's JNLua (see README): the Lua runs in LuaJ. Each call of a Java function
// gets a stack of its own, with its arguments from index 1; check* raise Lua errors that pcall
// catches; require "plugin.x" calls plugin.x.LuaLoader as the engine does.
package com.naef.jnlua;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    private final Globals globals = JsePlatform.standardGlobals();
    private List<LuaValue> stack = new ArrayList<>();

    public LuaState() {
        LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
        searchers.insert(searchers.length() + 1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    // Loaded as the project's own classes are, inside the test sandbox too.
                    Class<?> loader = Class.forName(name.tojstring() + ".LuaLoader", true, LuaState.class.getClassLoader());
                    return toFunction((JavaFunction) loader.getDeclaredConstructor().newInstance());
                } catch (ClassNotFoundException e) {
                    return valueOf("\n\tno class '" + name + ".LuaLoader'");
                } catch (ReflectiveOperationException e) {
                    throw new LuaError(e);
                }
            }
        });
    }

    /** Lua's form of a Java function: it runs on a stack of its own, holding its arguments. */
    private LuaValue toFunction(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        stack.add(args.arg(i));
                    }
                    int results = function.invoke(LuaState.this);
                    return varargsOf(stack.subList(stack.size() - results, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    stack = caller;
                }
            }
        };
    }

    /** The plain Lua form of nil, booleans, numbers and strings; anything else is userdata. */
    public static LuaValue valueOf(Object object) {
        if (object == null) {
            return LuaValue.NIL;
        } else if (object instanceof Boolean) {
            return LuaValue.valueOf((Boolean) object);
        } else if (object instanceof Integer || object instanceof Short || object instanceof Byte) {
            return LuaValue.valueOf(((Number) object).intValue());
        } else if (object instanceof Number) {
            return LuaValue.valueOf(((Number) object).doubleValue());
        } else if (object instanceof String) {
            return LuaValue.valueOf((String) object);
        }
        return LuaValue.userdataOf(object);
    }

    /** The value at a stack index: 1 up from the bottom, negative from the top; nil past the top. */
    public LuaValue value(int index) {
        int position = index > 0 ? index - 1 : stack.size() + index;
        return position >= 0 && position < stack.size() ? stack.get(position) : LuaValue.NIL;
    }

    public int getTop() {
        return stack.size();
    }

    public void setTop(int index) {
        while (stack.size() < index) {
            stack.add(LuaValue.NIL);
        }
        while (stack.size() > index) {
            stack.remove(stack.size() - 1);
        }
    }

    public LuaType type(int index) {
        return LuaType.values()[value(index).type()];
    }

    private LuaError argumentError(int index, String expected) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + value(index).typename() + ")");
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argumentError(index, type.displayText());
        }
    }

    public String checkString(int index) {
        if (!value(index).isstring()) {
            throw argumentError(index, "string");
        }
        return value(index).tojstring();
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return value(index).toboolean();
    }

    /** A table as a Bundle: booleans, numbers (as doubles), strings and nested tables. */
    public Bundle checkBundle(int index) {
        checkType(index, LuaType.TABLE);
        return toBundle(value(index));
    }

    private static Bundle toBundle(LuaValue table) {
        Bundle bundle = new Bundle();
        for (Varargs entry = table.next(LuaValue.NIL); !entry.arg1().isnil(); entry = table.next(entry.arg1())) {
            String key = entry.arg1().tojstring();
            LuaValue value = entry.arg(2);
            if (value.isboolean()) {
                bundle.putBoolean(key, value.toboolean());
            } else if (value.isnumber()) {
                bundle.putDouble(key, value.todouble());
            } else if (value.isstring()) {
                bundle.putString(key, value.tojstring());
            } else if (value.istable()) {
                bundle.putBundle(key, toBundle(value));
            }
        }
        return bundle;
    }

    public void pushBoolean(boolean value) {
        stack.add(LuaValue.valueOf(value));
    }

    public void pushJavaObject(Object object) {
        stack.add(valueOf(object));
    }

    private LuaTable moduleTable(NamedJavaFunction[] functions) {
        LuaTable table = new LuaTable();
        for (NamedJavaFunction function : functions) {
            table.set(function.getName(), toFunction(function));
        }
        return table;
    }

    /** Makes the module table, global and in package.loaded, and pushes it. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = moduleTable(functions);
        globals.set(moduleName, module);
        globals.get("package").get("loaded").set(moduleName, module);
        stack.add(module);
    }

    public int pushModuleTable(ModuleFunction[] functions) {
        stack.add(moduleTable(functions));
        return 1;
    }

    /** Pushes the chunk as a function. */
    public void load(String chunk, String chunkName) {
        // Syntax errors surface as LuaJ's LuaError, not as JNLua's LuaSyntaxException.
        stack.add(globals.load(chunk, chunkName));
    }

    /** Calls the function below the nargs arguments at the top, and leaves nresults results. */
    public void call(int nargs, int nresults) {
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        // Lua errors leave as LuaJ's LuaError rather than JNLua's LuaRuntimeException, and a
        // negative nresults keeps no results, whereas JNLua's MULTRET keeps them all.
        Varargs results = function.invoke(LuaValue.varargsOf(stack.subList(base + 1, stack.size()).toArray(new LuaValue[0])));
        setTop(base);
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }

    public void close() {
        // Only empties the stack, so the globals stay usable, whereas JNLua's close shuts the
        // state and later calls throw.
        stack.clear();
    }
}
